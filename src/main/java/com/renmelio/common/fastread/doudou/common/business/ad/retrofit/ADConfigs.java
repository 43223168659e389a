/*
 * Keeps the ad configurations in a static list and decides which configuration, if any, should
 * serve a given position. updateAdConfig downloads the list through ADsService, normalizes each
 * entry, and stores the list in memory and on disk under the key "adConfig". It can also post an
 * AdRefreshEvent. showAD reads the in-memory list and falls back to that disk copy when nothing
 * has been loaded yet in this process.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.DynamicSimpleRetrofit;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ADConfigs {

    /**
     * Null until upAdConfig runs or showAD reads the disk cache; upAdConfig replaces the list
     * reference rather than merging into it.
     */
    private static List<ADConfigBean> sConfigs;// 广告配置信息

    public static void upAdConfig(List<ADConfigBean> configs) {
        sConfigs = configs;
    }

    @Nullable
    public static ADConfigBean showAD(String position) {
        ADConfigBean retBean = null;
        // A failed disk read returns null at once; if the read yields null, the list stays null
        // and the next call tries the disk again.
        if (sConfigs == null) {
            try {
                sConfigs = (List<ADConfigBean>) DiskLruCacheUtils.get("adConfig", new TypeToken<ArrayList<ADConfigBean>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (sConfigs != null) {
            // Only the first matching entry counts. Take entries for position "36" of type "1",
            // then type "4" with is_close "1", then type "9": the first is skipped, the second
            // stops the loop with a null result, and the third is never reached.
            for (ADConfigBean bean : sConfigs) {
                // 跳过 ad_type 为 1 和 2 的配置
                if (TextUtils.equals(bean.ad_position, position) && !("1").equals(bean.ad_type) && !("2").equals(bean.ad_type)) {
                    Log.d("evan"," ad_position: "+bean.ad_position+"   is_close: "+bean.is_close);
                    if (!TextUtils.equals(bean.is_close, "1")) {
                        retBean = bean;
                    }
                    break;
                }
            }
        }
        return retBean;
    }


    public static void updateAdConfig() {
        updateAdConfig(false);
    }


    public static void updateAdConfig(boolean sendRefreshEvent) {
        ADsService simpleRetrofit = RetrofitHelper.getInstance().createService(DynamicSimpleRetrofit.class, ADsService.class);
        simpleRetrofit.getNewAdsConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<ADConfigBean>>() {
                    @Override
                    public void onResponse(BaseResult<List<ADConfigBean>> baseResult, List<ADConfigBean> adConfigBeans, Disposable d) {
                        //用 ad_type_lists 的第一项补齐 ad_type 和 ad_position_id
                        for (ADConfigBean bean : adConfigBeans) {
                            if (!Utils.isEmptyList(bean.ad_type_lists)) {
                                bean.ad_type = bean.ad_type_lists.get(0).ad_type;
                                bean.ad_position_id = bean.ad_type_lists.get(0).ad_position_id;
                            }
                        }
                        // Memory is updated before the event is posted, so listeners that call
                        // showAD see the new list.
                        ADConfigs.upAdConfig(adConfigBeans);
                        if (sendRefreshEvent) {
                            EventBus.getDefault().post(new AdRefreshEvent());
                        }
                        //缓存广告配置，下次用
                        DiskLruCacheUtils.put("adConfig", adConfigBeans);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Failures are only logged; the previous in-memory and disk configurations
                        // stay in use.
                        Log.i("AppAd", "err" + errorMessage);
                    }
                });
    }
}
