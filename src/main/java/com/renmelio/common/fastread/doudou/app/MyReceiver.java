/*
 * Switches the API host at runtime. For the "domain_receviver_action" action, it reads the
 * "domain" extra, clears RetrofitHelper, saves the domain to the preference that getConfig reads
 * as a MAIN_HOST override, updates the in-memory MAIN_HOST and shows the domain in a toast. Any
 * other action is ignored.
 */
package com.renmelio.common.fastread.doudou.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.equals(action, "domain_receviver_action")) {
            return;
        }
        String domain = intent.getStringExtra("domain");
        RetrofitHelper.getInstance().clear();
        StorageUtils.setPreference(context, "domain_config", "domain", domain);
        // Only the preference would affect a fresh config load, so this also updates the value
        // already held in memory.
        MainApplication.putConfig("MAIN_HOST", domain);
        ToastUtil.showMessage(domain);

    }
}
