package com.renmelio.common.fastread.doudou.common.urlrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.business.utils.ARouterServices;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the screen an in-app link names. "client://renmelio/&lt;page&gt;?query" links (from push,
 * banners, server configs) name a page: splash (the launcher), main (the tab host), reader,
 * book_detail, comm_url (the H5 page); the query goes to that screen as String extras. An
 * http(s) link opens in the H5 page as its "url" extra. Other links are ignored.
 */
public class UrlRouter {

    private static final String H5_PATH = "/common/h5";

    private final Context mContext;

    private UrlRouter(Context context) {
        mContext = context;
    }

    public static UrlRouter from(Context context) {
        return new UrlRouter(context);
    }

    public void jump(String url) {
        if (TextUtils.isEmpty(url) || mContext == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        String page = clientPage(uri);
        if (TextUtils.equals(page, mContext.getString(R.string.reader))) {
            startReader(uri);
        } else if (TextUtils.equals(page, "splash")) {
            startLauncher();
        } else {
            String path = routePath(uri);
            if (path != null) {
                Postcard postcard = ARouter.getInstance().build(path);
                for (Map.Entry<String, String> entry : extras(uri).entrySet()) {
                    postcard.withString(entry.getKey(), entry.getValue());
                }
                postcard.navigation(mContext);
            }
        }
    }

    /**
     * The ARouter page of a link: main, book_detail and comm_url links and http(s) links; null for
     * the reader, the splash and unknown links.
     */
    String routePath(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return H5_PATH;
        }
        String page = clientPage(uri);
        if (page == null) {
            return null;
        }
        if (page.equals(mContext.getString(R.string.main))) {
            return "/home/page";
        } else if (page.equals(mContext.getString(R.string.book_detail))) {
            return "/book/detail";
        } else if (page.equals(mContext.getString(R.string.comm_url))) {
            return H5_PATH;
        }
        return null;
    }

    /**
     * The extras for the page: the query of a client link, {url=link} for an http(s) link.
     */
    Map<String, String> extras(Uri uri) {
        Map<String, String> extras = new LinkedHashMap<>();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            extras.put("url", uri.toString());
            return extras;
        }
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                extras.put(name, uri.getQueryParameter(name));
            }
        }
        return extras;
    }

    /**
     * "main" for "client://renmelio/main?tab_index=0": the page of a link under base_jump_url,
     * null for any other link.
     */
    private String clientPage(Uri uri) {
        Uri base = Uri.parse(mContext.getString(R.string.base_jump_url));
        if (!TextUtils.equals(base.getScheme(), uri.getScheme()) || !TextUtils.equals(base.getHost(), uri.getHost())) {
            return null;
        }
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * The query fields (book_id, content_id, order, book_source, ...) become the reader's input.
     */
    private void startReader(Uri uri) {
        ReaderInputParams params = JsonUtils.json2Bean(JsonUtils.bean2Json(extras(uri)), ReaderInputParams.class);
        BookBussinessService service = ARouterServices.impl(BookBussinessService.class);
        if (service != null) {
            service.startReaderActivity(mContext, params);
        }
    }

    private void startLauncher() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (intent == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
