/*
 * Runs app update checks through the AllenVersionChecker library and supplies the dialogs it
 * shows. requestVersionUpdate builds a check URL from HostConfig.host and VersionUpdateParams. The
 * success callback parses a VersionInfoBean and compares upgrade_number with the installed version
 * code. When the server version is newer, that code is recorded in the library builder, MMKV, the
 * newestVersion LiveData and a RedPointEvent, and UIData is returned. The library then builds the
 * prompt and the download progress dialog from the two listener factories here.
 */
package com.renmelio.home.fastread.doudou.module.activity.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.allenliu.versionchecklib.v2.ui.VersionService;
import com.google.gson.Gson;
import com.renmelio.common.fastread.doudou.app.config.HostConfig;
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.BaseDialog;
import com.renmelio.home.fastread.doudou.R;
import com.renmelio.home.fastread.doudou.module.activity.retrofit.VersionInfoBean;
import com.renmelio.home.fastread.doudou.module.activity.retrofit.VersionUpdateParams;

import org.greenrobot.eventbus.EventBus;

public class VersionChecker {
    private static VersionChecker instance;
    public boolean upgrading = false;
    /**
     * Holds the newest version code found. postValue may be called from any thread, and observers
     * receive the value on the main thread.
     */
    private MutableLiveData<Integer> newestVersion = new MutableLiveData<>();

    public static VersionChecker getInstance() {
        if (instance == null) {
            instance = new VersionChecker();
        }
        return instance;
    }

    /**
     * Passes fromUser=false, so no toast appears when the app is already current.
     */
    public void checkVersion(Activity activity, boolean isSilent) {
        requestVersionUpdate(activity, isSilent, false);
    }

    public LiveData<Integer> getNewestVersion() {
        return newestVersion;
    }

    /**
     * Returns true only when the trimmed server value parses to a larger int than the installed
     * version code. Example: " 105" against installed 104 gives 105 > 104, so true, while "104"
     * gives false. Null or empty returns false. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static boolean isNewerVersion(Context context, String originUpgradeVersin) {
        if (TextUtils.isEmpty(originUpgradeVersin)) {
            return false;
        }
        int upgradeVersion = Integer.parseInt(originUpgradeVersin.trim());
        int currentVersion = Utils.getVersionCode(context);
        return currentVersion < upgradeVersion;
    }

    public void requestVersionUpdate(Context context, boolean isSilent, boolean fromUser) {

        // Silent checks run only on Wi-Fi; non-silent checks skip this gate.
        if (isSilent && !NetUtils.isWifiConnected(context)) {
            return;
        }

        // While the library's VersionService reports itself alive, a new check is refused with a
        // please-wait toast instead of starting a second mission.
        if (VersionService.isServiceAlive) {
            ToastUtil.showStaticMessage("正在处理更新,请稍后...");
            return;
        }

        // VersionUpdateParams is serialized to JSON, flattened to a string map and appended to the
        // check endpoint as query parameters.
        String url = Utils.linkUrl(HostConfig.host + "app/version/check", JsonUtils.jsonStrToMap(new VersionUpdateParams().toJsonStr()));

        // The request carries both dialog factories, downloads silently when isSilent is set and
        // shows a notification. executeMission starts it with the given context.
        AllenVersionChecker.getInstance()
                .requestVersion()
                .setRequestUrl(url)
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String s) {
                        // A Gson failure is swallowed and leaves bean null. The next check turns
                        // that into a null return, so malformed JSON produces no update UI.
                        VersionInfoBean bean = null;
                        try{
                            Gson gson = new Gson();
                            bean = gson.fromJson(s, VersionInfoBean.class);
                        }catch (Exception e){}
                        if (bean == null || bean.result == null || bean.result.data == null || TextUtils.isEmpty(bean.result.data.upgrade_number)) {
                            return null;
                        }
                        // Example: upgrade_number "104" with installed 104 is not newer. Only a
                        // user-triggered check then shows the up-to-date toast.
                        if (!isNewerVersion(context, bean.result.data.upgrade_number)) {
                            if (fromUser) {
                                ToastUtil.showStaticMessage("已经是最新版本了");
                            }
                            return null;
                        }
                        int newVersion = Integer.valueOf(bean.result.data.upgrade_number);

                        // The static builder may be null, so it gets the new code only when
                        // present.
                        if(VersionService.builder != null) {
                            VersionService.builder.setNewestVersionCode(newVersion);
                        }
                        // The code is persisted, published to LiveData and announced through
                        // RedPointEvent, all before the dialog data is returned.
                        MMKVDefaultManager.getInstance().setNewestAppVersion(newVersion);
                        newestVersion.postValue(newVersion);
                        //通知底部更新红点
                        EventBus.getDefault().post(new RedPointEvent());

                        // The content becomes the text of the desc view in createVersionDialog.
                        return UIData.create().setDownloadUrl(bean.result.data.upgrade_download_url).setTitle("版本升级").setContent(bean.result.data.upgrade_desc);
                    }

                    @Override
                    public void onRequestVersionFailure(String s) {
                    }
                })
                .setCustomVersionDialogListener(createVersionDialogListener())
                .setCustomDownloadingDialogListener(createDownloadingDialogListener())
                .setSilentDownload(isSilent)
                .setShowNotification(true)
                .executeMission(context);
    }

    private CustomVersionDialogListener createVersionDialogListener() {
        return (context, versionBundle) -> createVersionDialog(context, versionBundle);
    }

    /**
     * Touching outside the prompt or tapping close cancels it. The layout must contain desc and
     * close views, or findViewById returns null and the setters throw.
     */
    private static Dialog createVersionDialog(Context context, UIData versionBundle) {
        BaseDialog baseDialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_version_update_layout);
        TextView textView = baseDialog.findViewById(R.id.desc);
        textView.setText(versionBundle.getContent());
        baseDialog.setCanceledOnTouchOutside(true);
        View view = baseDialog.findViewById(R.id.close);
        view.setOnClickListener(v -> dismissDialog(baseDialog, v));
        return baseDialog;
    }

    /**
     * cancel fires any cancel listener before dismissing; the View argument is ignored.
     */
    private static void dismissDialog(BaseDialog baseDialog, View v) {
        baseDialog.cancel();
    }

    private CustomDownloadingDialogListener createDownloadingDialogListener() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {

                BaseDialog baseDialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_version_down_loading_layout);
                baseDialog.setCanceledOnTouchOutside(false);
                SeekBar seekBar = baseDialog.findViewById(R.id.sb);
                // Max 100 matches the percentage passed to updateUI. The bar is disabled so the
                // user cannot drag it.
                seekBar.setMax(100);
                seekBar.setClickable(false);
                seekBar.setEnabled(false);
                seekBar.setSelected(false);
                seekBar.setFocusable(false);
                View uiMask = baseDialog.findViewById(R.id.versionchecklib_loading_dialog_cancel);
                // The cancel view shows only when Wi-Fi is off at the moment the dialog is built.
                uiMask.setVisibility(NetUtils.isWifiConnected(context)? View.GONE:View.VISIBLE);
                return baseDialog;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                TextView tvPercentage = dialog.findViewById(R.id.tvPercentage);
                SeekBar seekBar = dialog.findViewById(R.id.sb);
                seekBar.setProgress(progress);
                tvPercentage.setText(progress + "%");
            }

            @Override
            public void onComplete(View view) {
                // The view passed in must be a SuperTextView or the cast throws. It gets an opaque
                // fill and white text.
                SuperTextView superTextView = (SuperTextView) view;
                superTextView.setSolid(0xFFFF6700);
                superTextView.setTextColor(0XFFFFFFFF);
            }
        };
    }


}
