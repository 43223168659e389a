/*
 * Asks the server whether a newer app version exists and drives the version-check library's prompt
 * and download dialogs. checkVersionFromNet builds the request URL from the host config and the
 * serialized request params, and the library calls back with the response JSON. The callback
 * parses it with Gson and compares the server's upgrade number with the installed version code. It
 * returns dialog data, which makes the library show the custom version dialog, or null, which
 * shows nothing. When an update is found, the new number is also posted to a LiveData that callers
 * observe through getVersionUpdate.
 */
package com.renmelio.common.fastread.doudou.common.versioncheck;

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
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.config.HostConfig;
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.BaseDialog;

public class VersionUpdateManager {

    public boolean isChecked = false;
    private static VersionUpdateManager sVersionUpdateManager;

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static VersionUpdateManager getInstance() {
        if (sVersionUpdateManager == null) {
            sVersionUpdateManager = new VersionUpdateManager();
        }
        return sVersionUpdateManager;
    }

    public interface IVersionUpdate {
        void onCallBack(boolean uploadable);
    }

    /**
     * Holds the latest server version number found to be newer. postValue may be called from any
     * thread, and observers receive the value on the main thread.
     */
    private MutableLiveData<Integer> mIVersionUpdateReference = new MutableLiveData<>();

    /**
     * Passes tip as false, so no toast appears for "already latest" or for a parse failure.
     */
    public void checkVersion(final Activity context, boolean isSlient) {
        checkVersionFromNet(context,isSlient,false);
    }

    public LiveData<Integer> getVersionUpdate() {
        return mIVersionUpdateReference;
    }


    //是否是更高版本
    public static boolean isCanUpdateFromNet(Context context, String version) {
        // A null or empty version means no update. A non-numeric string makes parseInt throw
        // NumberFormatException. For example, installed code 12 and server "13" gives 12 < 13,
        // which is true, while " 12 " trims to 12 and gives false.
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        int serverVersion = Integer.parseInt(version.trim());
        int versionCode = Utils.getVersionCode(context);
        return versionCode < serverVersion;
    }

    //检查是否有最新版本
    public void checkVersionFromNet(Context activity, boolean isSlient, boolean tip) {
        // Silent checks run only on Wi-Fi; without it the method returns before any request is
        // made.
        if (isSlient && !NetUtils.isWifiConnected(activity)) {
            return;
        }

        // While the library's download service is alive, a toast reports that an update is in
        // progress and no new request is sent.
        if (VersionService.isServiceAlive) {
            ToastUtil.showStaticMessage("正在处理更新,请稍后...");
            return;
        }
        // The query string comes from turning the params object into JSON, then into a map, and
        // appending that map to the check URL.
        AllenVersionChecker.getInstance()
                .requestVersion()
                .setRequestUrl(Utils.linkUrl(HostConfig.host + "app/version/check", JsonUtils.jsonStrToMap(new VersionUpdateParams().toJsonStr())))
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String json) {
                        // A parse failure leaves the bean null, shows a toast only when tip is
                        // set, and falls through to return null.
                        VersionInfoBean versionInfoBean = null;
                        try {
                            versionInfoBean = new Gson().fromJson(json, VersionInfoBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (tip) {
                                ToastUtil.showStaticMessage("检查更新失败,请稍后重试");
                            }
                        }


                        // Every level of the nested result must be present and the upgrade number
                        // non-empty; otherwise null is returned without a toast.
                        if (versionInfoBean != null && versionInfoBean.result != null && versionInfoBean.result.data != null && !TextUtils.isEmpty(versionInfoBean.result.data.upgrade_number)) {
                            boolean canUpdate = isCanUpdateFromNet(activity, versionInfoBean.result.data.upgrade_number);
                            if (canUpdate) {
                                // The same string already passed parseInt above, so
                                // Integer.valueOf receives a numeric value here.
                                mIVersionUpdateReference.postValue(Integer.valueOf(versionInfoBean.result.data.upgrade_number));
                                // Returning non-null UIData makes the library show the version
                                // dialog, filled with the download URL and description from the
                                // response.
                                return UIData.create().setDownloadUrl(versionInfoBean.result.data.upgrade_download_url).setTitle("版本升级").setContent(versionInfoBean.result.data.upgrade_desc);
                            } else {
                                if(tip){
                                    ToastUtil.showStaticMessage("已经是最新版本了");
                                }
                            }
                        }
                        // Null tells the library there is nothing to show.
                        return null;
                    }

                    // Request failures are ignored, with no toast even when tip is set.
                    @Override
                    public void onRequestVersionFailure(String message) {
                    }
                })
                .setCustomVersionDialogListener(createVersionDialog())
                .setCustomDownloadingDialogListener(createDownLoadingDialog())
                .setSilentDownload(isSlient)
                .setShowNotification(true)
                .executeMission(activity);

    }

    private CustomVersionDialogListener createVersionDialog() {
        // The library calls this to build the prompt, which shows the UIData content. The close
        // button or a touch outside the dialog cancels it.
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_version_update_layout);
            TextView textView = (TextView) baseDialog.findViewById(R.id.desc);
            textView.setText(versionBundle.getContent());
            baseDialog.setCanceledOnTouchOutside(true);
            baseDialog.findViewById(R.id.close).setOnClickListener(v -> baseDialog.cancel());
            return baseDialog;
        };
    }

    private CustomDownloadingDialogListener createDownLoadingDialog() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                // Touches outside do not dismiss this dialog. The seek bar is disabled and
                // unfocusable, so it only displays progress on a 0 to 100 scale.
                BaseDialog baseDialog = new BaseDialog(context, R.style.dialog_style, R.layout.dialog_version_down_loading_layout);
                baseDialog.setCanceledOnTouchOutside(false);
                SeekBar progressBar = (SeekBar) baseDialog.findViewById(R.id.sb);
                progressBar.setMax(100);
                progressBar.setClickable(false);
                progressBar.setEnabled(false);
                progressBar.setSelected(false);
                progressBar.setFocusable(false);
                return baseDialog;
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                // Progress is treated as a percentage; 42 sets the bar to 42 of 100 and the label
                // to "42%".
                TextView textView = (TextView) dialog.findViewById(R.id.tvPercentage);
                SeekBar progressBar = (SeekBar) dialog.findViewById(R.id.sb);
                progressBar.setProgress(progress);
                textView.setText(progress + "%");
            }

            @Override
            public void onComplete(View view) {
                // The view is cast to SuperTextView, so any other view type throws
                // ClassCastException. Its fill and text colours change when the download
                // completes.
                SuperTextView textView = ((SuperTextView) view);
                textView.setSolid(0xFFFF6700);
                textView.setTextColor(0xFFFFFFFF);
            }
        };
    }
}
