/*
 * Stores app-wide settings and per-user or per-book flags in key-value stores that expose the
 * SharedPreferences interface, backed either by MMKV or by platform SharedPreferences. One lazily
 * created instance holds the default store, which is picked once at construction, plus an LRU
 * cache of per-book and per-user stores and a lazily opened general store. Most accessors read or
 * write a fixed key in the default store, and some keys are scoped by a user id or book id.
 * Day/night mode is also published through LiveData and pushed to the book business service when
 * one is registered. The clear-cache flag, HTTP log switch and upload timeout live only in fields
 * and are not persisted.
 */
package com.renmelio.common.fastread.doudou.common.business.manager;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService;
import com.renmelio.common.fastread.doudou.common.business.utils.ARouterServices;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MMKVDefaultManager {
    /**
     * Key prefix for the last chapter-list refresh time in milliseconds; the full key is this
     * prefix plus the book id.
     */
    private static final String MMKV_CHAPTER = "all_simple_chapters@";

    private SharedPreferences mMMKV;
    private static volatile MMKVDefaultManager sManager;
    /**
     * Keyed by store name. LruCache counts entries here, so at most eight stores are held; an
     * evicted store is simply reopened by name on the next request.
     */
    private LruCache<String, SharedPreferences> mMMKVCache;
    private SharedPreferences mGeneralMMKV;

    private boolean mIsClearCache;
    private boolean mHttpLogSwitch;//是否打印http网络请求的log
    private int mHttpTimeoutUpload;//http上传超时时间
    private MutableLiveData<Integer> nightMode;//是否为日间或夜间
    public MutableLiveData<Boolean> recreate = new MutableLiveData<>();
    public MutableLiveData<Boolean> shouldShowRecentlyRead = new MutableLiveData<>();

    /**
     * 所有阅读器的相关内存数据都存放在这里
     */
    public static String BOOK_READER_PREFIX = "book_reader_";
    public static String USER_BOOK_PREFIX = "#user_";
    public static String STORAGE = "general_storage";

    /**
     * The default store is chosen here through getDataStorage(""), so the
     * MMKV-or-SharedPreferences decision for mMMKV is fixed for the life of the singleton.
     */
    private MMKVDefaultManager() {
        mMMKV = getDataStorage("");
        mMMKVCache = new LruCache(8);
    }

    @NonNull
    public static MMKVDefaultManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads before the unsynchronized read returns it.
        if (sManager == null) {
            synchronized (MMKVDefaultManager.class) {
                if (sManager == null) {
                    sManager = new MMKVDefaultManager();
                }
            }
        }
        return sManager;
    }

    public boolean isNeedUpdateChapterList(String bookId) {
        // With no saved time the value is 0, so any current time exceeds the 4-hour limit of
        // 14,400,000 ms and a refresh is reported as needed.
        long startTime = mMMKV.getLong(MMKV_CHAPTER + bookId, 0);
        return (System.currentTimeMillis() - startTime) > (1000 * 60 * 60 * 4);
    }

    public void setUpdateChapterListTime(String bookId) {
        mMMKV.edit().putLong(MMKV_CHAPTER + bookId, System.currentTimeMillis()).apply();
    }

    //保存切换账号前的用户id
    public void setDeviceUserId(String userId) {
        // commit writes synchronously, unlike the apply calls used elsewhere, and its boolean
        // result is ignored.
        mMMKV.edit().putString("device_userid", userId).commit();
    }

    //获取切换账号前的用户id
    public String getDeviceUserId() {
        // Falls back to the current user id when nothing is saved, which makes getBookPrefix
        // return an empty prefix in that case.
        return mMMKV.getString("device_userid", UserUtils.getUserId());
    }

    public void setOfflineUserId(String userId) {
        mMMKV.edit().putString("offline_userid", userId).commit();
    }

    public String getOfflineUserId() {
        return mMMKV.getString("offline_userid", "");
    }

    public void setBookAttribute(String bookId, String process, String writing) {
        // Both parts are joined into one string with "#"; getBookAttribute returns that joined
        // string, or null if it was never set.
        mMMKV.edit().putString("@book_writing_process" + bookId, process + "#" + writing).apply();
    }

    public String getBookAttribute(String bookId) {
        return mMMKV.getString("@book_writing_process" + bookId, null);
    }

    /**
     * Opens the store named "book_reader_" plus the book id, or reuses the cached one.
     */
    public SharedPreferences getBookMMKV(String bookId) {
        String bookName = BOOK_READER_PREFIX + bookId;
        SharedPreferences sharedPreferences = mMMKVCache.get(bookName);
        if  (sharedPreferences != null) {
            return sharedPreferences;
        }
        sharedPreferences = getDataStorage(bookName);
        mMMKVCache.put(bookName, sharedPreferences);
        return sharedPreferences;
    }

    public SharedPreferences getUserMMKV() {
        // The name is built from the user id at call time, so after a user switch a different
        // store is opened and cached.
        String userName = USER_BOOK_PREFIX + UserUtils.getUserId();
        SharedPreferences sharedPreferences = mMMKVCache.get(userName);
        if  (sharedPreferences != null) {
            return sharedPreferences;
        }
        sharedPreferences = getDataStorage(userName);
        mMMKVCache.put(userName, sharedPreferences);
        return sharedPreferences;
    }

    public SharedPreferences getDefaultMMKV() {
        return mMMKV;
    }

    public SharedPreferences getGeneralStorageMMKV() {
        // Opened lazily on first use, without synchronization.
        if  (mGeneralMMKV == null) {
            mGeneralMMKV = getDataStorage(STORAGE);
        }
        return mGeneralMMKV;
    }


    public void saveEveryDayDialogTime(long time) {
        mMMKV.edit().putLong("every_day_dialog_time", time).apply();
    }

    /**
     * Compares calendar dates in the default time zone rather than a 24-hour gap. For example, a
     * last show at 23:59 and a check at 00:01 give different date strings, so it returns true. A
     * true result also saves the current time, so a second call on the same day returns false.
     */
    public boolean needShowEveryDayDialog() {
        boolean needShow = false;
        long lastTime = mMMKV.getLong("every_day_dialog_time", 0);
        long currentTime = System.currentTimeMillis();
        if (lastTime != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(currentTime);
            Date lastDate = new Date(lastTime);
            if (!format.format(date).equals(format.format(lastDate))) {  //跨天
                needShow = true;
            }
        } else {
            needShow = true;
        }
        if (needShow) {
            saveEveryDayDialogTime(currentTime);
        }
        return needShow;
    }

    public String getPayInfo() {
        return mMMKV.getString("pay_info", "");
    }

    //保存支付记录
    public void savePayInfo(String content) {
        mMMKV.edit().putString("pay_info", content).apply();
    }

    //保存用户支付途径
    public void savePayBusinessType(int type) {
        mMMKV.edit().putInt("savePayBusinessType", type).apply();
    }

    public int getPayBusinessType() {
        return mMMKV.getInt("savePayBusinessType", -1);
    }

    /**
     * 获取是否是免费版本
     */
    public int isFreeVersion() {
        return mMMKV.getInt("is_free_version", 0);
    }

    //设置免费版本的开关
    public void setIsFreeVersion(int state) {
        mMMKV.edit().putInt("is_free_version", state).apply();
    }

    //设置每日赚豆奖励数量
    public void setDailyCoinReward(int count) {
        mMMKV.edit().putInt("daily_coin_reward", count).apply();
    }

    public int  getDailyCoinReward() {
        return mMMKV.getInt("daily_coin_reward", 1);
    }

    //赚豆书币版是否开放
    public boolean isEnableMakeMoneyModule() {
        return mMMKV.getBoolean("enable_make_money", true);
    }

    public void  setEnableMakeMoneyModule(boolean enable) {
        mMMKV.edit().putBoolean("enable_make_money", enable).apply();
    }

    //客服qq
    public String getCustomerServiceQQ() {
        return mMMKV.getString("csqq", "");
    }

    public void setCustomerServiceQQ(String customerServiceQQ){
        mMMKV.edit().putString("csqq", customerServiceQQ).apply();
    }

    public int getPatchVersion() {
        return mMMKV.getInt("patch_version", 0);
    }

    public void setPatchVersion(int version) {
        mMMKV.edit().putInt("patch_version", version).apply();
    }
    /**
     *保存服务器的阅读时间time
     */
    public void saveServerReadTime(String time) {
        mMMKV.edit().putString("server_read_time", time).apply();
    }

    /**
     * 获取保存的服务器时间time
     */
    public String getServerReadTime() {
        return mMMKV.getString("server_read_time", "");
    }

    public boolean isClearCache() {
        return mIsClearCache;
    }

    public void setClearCache(boolean clearCache) {
        mIsClearCache = clearCache;
    }

    public boolean isHttpLogSwitch() {
        return mHttpLogSwitch;
    }

    public void setHttpLogSwitch(boolean httpLogSwitch) {
        mHttpLogSwitch = httpLogSwitch;
    }

    public void setHttpTimeoutUpload(int httpTimeoutUpload) {
        mHttpTimeoutUpload = httpTimeoutUpload;
    }

    public int getHttpTimeoutUpload() {
        // Zero means the timeout was never set, so it falls back to 4; passing 0 to the setter
        // therefore also yields 4.
        if (mHttpTimeoutUpload == 0) {
            mHttpTimeoutUpload = 4;
        }
        return mHttpTimeoutUpload;
    }

    public int getNotchHeight() {
        return mMMKV.getInt("notch_height", 0);
    }

    public void setNotchHeight(int height) {
        mMMKV.edit().putInt("notch_height", height).apply();
    }

    public boolean isFirstShowLuoMi() {
        return mMMKV.getBoolean("is_first_show_luomi", true);
    }

    public void setFirstShowLuoMi(boolean isFirst) {
        mMMKV.edit().putBoolean("is_first_show_luomi", isFirst).apply();
    }

    public void saveReadTime(long time) {
        mMMKV.edit().putLong(getBookPrefix() + "read_time", time).apply();
    }
    public long  getReadTime() {
        return mMMKV.getLong(getBookPrefix() + "read_time", 0);
    }
    /**
     * Returns "" when the current user equals the device user, and "userId_" otherwise. For
     * example, device user "100" and current user "200" make saveReadTime use the key
     * "200_read_time".
     */
    public static String getBookPrefix(){
        String userId = UserUtils.getUserId();
        return TextUtils.equals(userId, getInstance().getDeviceUserId()) ? "" : userId + "_";
    }

    /**
     *当前是否夜间模式
     * @return 2:夜间模式 1:日间模式
     */
    @NonNull
    public LiveData<Integer> getDayNightMode() {
        // Created on first call with the stored mode, 1 by default. Off the main thread the value
        // is posted, so getValue can still be null right after this returns, which is why
        // switchDayNightMode has a fallback.
        if (nightMode == null) {
            nightMode = new MutableLiveData<>();
            int night = mMMKV.getInt("DayNightMode", 1);
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                nightMode.setValue(night);
            }else {
                nightMode.postValue(night);
            }
        }
        return nightMode;
    }

    /**
     * 日间、夜间模式切换
     */
    public void switchDayNightMode() {
        Integer value = getDayNightMode().getValue();
        if (value == null) {
            value = mMMKV.getInt("DayNightMode", 1);
        }
        // An undelivered value falls back to the stored mode; any value other than 2 switches to 2;
        // only 2 switches back to 1.
        int night = value != null && value == 2 ? 1 : 2;
        // The new mode is persisted before the LiveData is updated; setValue is used on the main
        // thread and postValue on any other thread.
        mMMKV.edit().putInt("DayNightMode", night).apply();
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            nightMode.setValue(night);
        }else {
            nightMode.postValue(night);
        }
        // If no service implementation is found, the mode is still saved and published, but the
        // page style is not pushed.
        BookBussinessService service = ARouterServices.impl(BookBussinessService.class);
        if (service == null)
            return;
        service.setPageStyleNight(night == 2);
    }
    //保存未登录时处理用户阅读记录的本地字段
    public void saveNoLoginUserReadRecord(String bookId, boolean isAdd) {

        // The record is a comma-separated list of book ids. Both sides are wrapped in commas so
        // that only whole ids match; for example "12" does not match inside "123".
        String info = getNoLoginUserReadRecord();
        if (isAdd) {
            if (!("," + info + ",").contains("," + bookId + ",")) {
                // An empty list gets the bare id, so adding "5" to "" gives "5" with no leading
                // comma.
                if (info.length() == 0) {
                    info = info + bookId;
                } else {
                    info = info + "," + bookId;
                }
            }
        } else {
            if (("," + info + ",").contains("," + bookId + ",")) {
                // For example, removing "12" from "5,12,7" turns the middle match ",12," into ","
                // and gives "5,7". Removing "5" hits the startsWith branch and gives "12,7".
                if (info.contains("," + bookId + ",")) {
                    info = info.replace("," + bookId + ",", ",");
                } else if (info.startsWith(bookId + ",")) {
                    info = info.substring(bookId.length() + 1);
                } else if (info.endsWith("," + bookId)) {
                    info = info.substring(0, info.length() - bookId.length() - 1);
                } else {
                    // Reached only when the list holds just this id, so the result is "".
                    info = info.replace(bookId, "");
                }
            }
        }
        Log.d("UserReadRecord  ", "info:  " + info);
        mMMKV.edit().putString("nologin_user_readrecord_book", info).apply();
    }

    public void reSetNoLoginUserReadRecord(){

        mMMKV.edit().putString("nologin_user_readrecord_book", "").apply();
    }


    public String getNoLoginUserReadRecord() {
        return mMMKV.getString("nologin_user_readrecord_book", "");
    }

    public void setNewestAppVersion(int versonCode) {
        mMMKV.edit().putInt("newest_app_version_code", versonCode).apply();
    }

    public int getNewestAppVersion() {
        // With no saved value, 5 is the default that hasNewApp compares against the installed
        // version code.
        return mMMKV.getInt("newest_app_version_code", 5);
    }

    public boolean hasNewApp() {
        return  Utils.getVersionCode(MainApplication.getAppContext()) < getNewestAppVersion();
    }


    /**
     * 默认MMKV中是否已存有设备用户id
     * @return true:使用MMKV, false:使用SharedPreferences
     */
    private boolean isNeedMMKV(){
        // Chooses MMKV only when the MMKV default instance already holds a non-empty device user
        // id; otherwise platform SharedPreferences are used.
        String localUserId = MMKV.defaultMMKV().getString("device_userid", "");
        return !TextUtils.isEmpty(localUserId);
    }

    public SharedPreferences getDataStorage(String spName) {
        boolean needMMKV = isNeedMMKV();
        if (needMMKV) {
            // An empty name maps to MMKV's default instance and any other name to an instance with
            // that ID. The SharedPreferences fallback always uses the file name "data_config#"
            // plus the name.
            SharedPreferences storage = TextUtils.isEmpty(spName) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(spName);
            return storage;
        } else {
            return MainApplication.getAppContext().getSharedPreferences("data_config#" + spName, Context.MODE_PRIVATE);
        }
    }

    public void saveGiuid(String guid) {
        mMMKV.edit().putString("getui_giuid", guid).apply();
    }

    public String getGiuid() {
        return mMMKV.getString("getui_giuid", "");
    }

    /**
     * 保存当前用户某本书的免费状态
     */
    public void saveFreeState(String bookId,String state) {
        // The key is scoped by the current user id. getFreeState returns "-1" when nothing is
        // saved for that user and book.
        mMMKV.edit().putString(UserUtils.getUserId()+"_book_free_state_" + bookId, state).apply();
    }

    public String getFreeState(String bookId) {
        return mMMKV.getString(UserUtils.getUserId()+"_book_free_state_" + bookId, "-1");
    }

}
