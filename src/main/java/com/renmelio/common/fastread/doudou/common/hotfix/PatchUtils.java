/*
 * Checks the server for a hot patch, then either applies it or removes it. checkPatch sends the
 * device details from TinkerRequestParams and compares the server's patch version with the one
 * stored through MMKVDefaultManager. It acts only when the patch targets the running app's version
 * code: it uninstalls a disabled patch or hands a newer one to downLoadPatch. downLoadPatch
 * fetches the file on a ThreadPool worker and writes it to FileUtils.getPatchFile(). Only after a
 * complete write does it record the new version and ask TinkerHelper to load the patch.
 */
package com.renmelio.common.fastread.doudou.common.hotfix;

import android.text.TextUtils;
import android.util.Log;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.hotfix.tinker.TinkerHelper;
import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.SuperCallBack;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import retrofit2.Call;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PatchUtils {

    public static void checkPatch() {


        final TinkerRequestParams params = new TinkerRequestParams();
        RetrofitHelper.getInstance().createService(PatchService.class).checkPatchVersion(params)
                .enqueue(new SuperCallBack<PatchInfo>() {
                    @Override
                    public void onSuccess(Call<ResponseData<PatchInfo>> call, PatchInfo patchInfo) {


                        // A null response or an empty patch_version counts as remote version 0.
                        int remoteVersion = patchInfo == null || TextUtils.isEmpty(patchInfo.getPatch_version()) ? 0 : Integer.parseInt(patchInfo.getPatch_version());
                        int patchVersion = MMKVDefaultManager.getInstance().getPatchVersion();

                        Log.i("Tinker patch", "Server patch version: " + (patchInfo == null ? "none" : patchInfo.getPatch_version()) + "   App patch version:" + patchVersion);
                        // Both branches run only when the patch's version_code equals this
                        // install's version code, so a patch built for another app release is
                        // ignored.
                        if (patchInfo != null && Utils.getVersionCode(MainApplication.appContext) == Integer.parseInt(patchInfo.getVersion_code())) {
                            // A using_state of "2" marks the patch disabled. For example, stored
                            // 4, remote "4" and state "2" removes the installed patch and resets
                            // the stored version to 0, so any later patch with a version above 0
                            // qualifies for download.
                            if (patchVersion == remoteVersion && "2".equals(patchInfo.using_state)) {
                                Log.i("Tinker patch", "patch disabled, uninstall patch");
                                TinkerHelper.removePatch();
                                MMKVDefaultManager.getInstance().setPatchVersion(0);
                            } else if (patchVersion < remoteVersion && !"2".equals(patchInfo.using_state) && !TextUtils.isEmpty(patchInfo.getUpgrade_download_url())) {
                                // A download needs a strictly newer remote version, a state other
                                // than "2" and a non-empty URL. For example, stored 3, remote "4"
                                // and state "1" downloads, while stored 4 and remote "4" does
                                // nothing here.
                                Log.i("Tinker patch", "downloading patch...");
                                downLoadPatch(patchInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseData<PatchInfo>> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.i("Tinker patch", "get patch failed from server");
                    }
                });



    }

    public static void downLoadPatch(final PatchInfo patchInfo) {


        // The work runs through ThreadPool, so downLoadPatch returns at once and its outcome shows
        // only in the logs and the stored version.
        ThreadPool.submit(() -> {
            String downUrl = patchInfo.getUpgrade_download_url();
            try {
                URL url = new URL(downUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // These are 5000 ms limits for connecting and for each read; a timeout throws an
                // exception, which lands in the outer catch.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection.setRequestMethod("GET");
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                // Only HTTP 200 is accepted. Any other code returns early with the stored version
                // unchanged, and the finally below still closes the streams and disconnects.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = urlConnection.getInputStream();
                    if (inputStream != null) {
                        outputStream = new FileOutputStream(FileUtils.getPatchFile());
                        // Copies the body in 1024-byte chunks until read returns -1 at end of
                        // stream, replacing any earlier content of the patch file.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                    }
                } else {
                    return;
                }
                } finally {
                    // The nested finally closes the input stream and drops the connection even if
                    // closing the output stream throws.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        urlConnection.disconnect();
                    }
                }

            } catch (Exception e) {
                // Any failure in connecting, copying or closing ends the task here, so the version
                // below is not recorded after a failed download.
                e.printStackTrace();
                Log.i("Tinker patch", "download patch failed: " + e.getMessage());
                return;
            }

            // The version is stored before loading, so the next checkPatch sees equal versions and
            // does not fetch the same patch again.
            MMKVDefaultManager.getInstance().setPatchVersion(Integer.parseInt(patchInfo.getPatch_version()));
            TinkerHelper.loadPatch();
        });




    }
}
