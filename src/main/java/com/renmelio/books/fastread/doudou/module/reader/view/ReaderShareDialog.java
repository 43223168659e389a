/*
 * Runs the reader's share flow in three steps. show asks BookListPresenter for the chapter's
 * ShareBean, then showDialog offers four channel buttons at the bottom of the screen. Each button
 * hands the bean's title, content, url and image to the WeChat or QQ SDK. A share counted as done
 * shows a toast and reports the book, content id, share type and channel name through
 * ReadPresenter. The SHARE_TYPE constants also serve as indexes into CHANNELS and as the type sent
 * in that report.
 */
package com.renmelio.books.fastread.doudou.module.reader.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookListPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.presenter.ReadPresenter;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.share.ShareBean;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.view.BaseDialog;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 阅读页分享: 先取本章的分享信息, 再在底部弹出分享渠道 (微信好友、朋友圈、QQ、QQ空间), 分享成功后上报 (app/statisticssharedetail/add)
 */
public class ReaderShareDialog {
    public static final int SHARE_TYPE_WECHAT = 1;
    public static final int SHARE_TYPE_MOMENTS = 2;
    public static final int SHARE_TYPE_QQ = 3;
    public static final int SHARE_TYPE_QZONE = 4;
    /**
     * Indexed by share type, so it must stay aligned with the constants; SHARE_TYPE_QQ is 3, which
     * reports "qq".
     */
    private static final String[] CHANNELS = {"", "wechat", "moments", "qq", "qzone"};

    public static void show(Activity activity, String bookId, String contentId) {
        ChapterRequestParams params = new ChapterRequestParams();
        params.book_id = bookId;
        params.content_id = contentId;
        new BookListPresenter(null).getChapterShareInfo(params, new INetCommCallback<ShareBean>() {
            @Override
            public void onResponse(ShareBean bean) {
                // The request is asynchronous; a null bean or a finishing activity means no dialog
                // is shown and nothing is reported.
                if (bean == null || activity.isFinishing()) {
                    return;
                }
                showDialog(activity, bookId, contentId, bean);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showMessage("获取分享信息失败");
            }
        });
    }

    private static void showDialog(Activity activity, String bookId, String contentId, ShareBean bean) {
        BaseDialog dialog = new BaseDialog(activity, R.style.dialog_style, R.layout.dialog_reader_share);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Makes the dialog a full-width sheet, as tall as its content, anchored to the bottom
            // edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.findViewById(R.id.share_wechat).setOnClickListener(v -> {
            // Each channel button starts the share and then dismisses the dialog; the lambdas
            // capture the activity and the bean.
            shareToWeChat(activity, bookId, contentId, bean, SHARE_TYPE_WECHAT);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_moments).setOnClickListener(v -> {
            shareToWeChat(activity, bookId, contentId, bean, SHARE_TYPE_MOMENTS);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_qq).setOnClickListener(v -> {
            shareToQQ(activity, bookId, contentId, bean, SHARE_TYPE_QQ);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_qzone).setOnClickListener(v -> {
            shareToQQ(activity, bookId, contentId, bean, SHARE_TYPE_QZONE);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.share_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private static void shareToWeChat(Activity activity, String bookId, String contentId, ShareBean bean, int shareType) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(bean.url));
        message.title = bean.title;
        message.description = bean.content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Any type other than SHARE_TYPE_WECHAT goes to the timeline, so SHARE_TYPE_MOMENTS posts
        // to moments.
        req.scene = shareType == SHARE_TYPE_WECHAT ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Success here means sendReq accepted the request, so the report is sent at hand-off
        // rather than from a later WeChat result callback.
        if (WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id)).sendReq(req)) {
            shared(bookId, contentId, shareType);
        } else {
            ToastUtil.showMessage("分享失败");
        }
    }

    private static void shared(String bookId, String contentId, int shareType) {
        ToastUtil.showMessage("分享成功");
        // shareType must be 1 to 4 to index CHANNELS.
        new ReadPresenter("1", null).statisticsShareDetail(bookId, contentId, shareType, CHANNELS[shareType]);
    }

    private static void shareToQQ(Activity activity, String bookId, String contentId, ShareBean bean, int shareType) {
        Bundle params = new Bundle();
        // The default type is a link card with a title, a summary, a target url and an image url.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, bean.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bean.content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, bean.url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bean.img_url);
        if (shareType == SHARE_TYPE_QZONE) {
            // Only for QZONE, this flag asks the QQ client to open the QZone share panel
            // automatically.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        // A new Tencent instance is created for each share; the report is sent only from
        // onComplete, while an error shows a toast and a cancel does nothing.
        Tencent.createInstance(activity.getString(R.string.qq_app_id), activity).shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                shared(bookId, contentId, shareType);
            }

            @Override
            public void onError(UiError error) {
                ToastUtil.showMessage("分享失败");
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
