/*
 * Keeps per-user settings and download bookkeeping in one store named "config_" plus the user id
 * captured when the singleton was built; reSetMMKV rebuilds it so that later calls use the user id
 * current at that point. Failed download groups and chapters are kept as hand-built JSON-like
 * array strings that start as "[]" and are matched by exact substring. Per-group chapter counts
 * and lock times are kept as "groupId:value--" pieces joined into one string per book. Removing
 * the last failed chapter of a group also removes that group from the failed-group list. The valid
 * read time and reader source type are stored instead in MMKVDefaultManager's per-user store.
 */
package com.renmelio.common.fastread.doudou.common.business.manager;

import android.content.SharedPreferences;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;

public class MMKVUserManager {
    private static volatile MMKVUserManager sManager;
    private SharedPreferences mMMKV;
    private String KEY_USER_MMKV = "config_";
    private MMKVUserManager() {
        // The backend, MMKV or SharedPreferences, follows the same rule as
        // MMKVDefaultManager.getDataStorage.
        mMMKV = MMKVDefaultManager.getInstance().getDataStorage(KEY_USER_MMKV + UserUtils.getUserId());
    }

    public static MMKVUserManager getInstance() {
        if (sManager == null) {
            synchronized (MMKVUserManager.class) {
                if (sManager == null) {
                    sManager = new MMKVUserManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Drops the instance and builds a new one, so the store is reopened under the user id current
     * at this moment.
     */
    public static void reSetMMKV(){
        sManager = null;
        getInstance();
    }

    public void setLoginState(int state) {
        mMMKV.edit().putInt("login_state", state).apply();
    }

    public int getLoginState() {
        return mMMKV.getInt("login_state", 0);
    }

    public boolean isUserLogin() {
        // Only state 200 counts as logged in; the default 0 and every other value do not.
        return getLoginState() == 200;
    }

    public void setLoginToken(String token) {
        mMMKV.edit().putString("login_token", token).apply();
    }

    public String getLoginToken() {
        return mMMKV.getString("login_token", "");
    }

    public void setLoginSex(String sex) {
        mMMKV.edit().putString("login_sex", sex).apply();
    }

    public String getLoginSex() {
        return mMMKV.getString("login_sex", "1");
    }

    public void setLoginBeans(String beans) {
        mMMKV.edit().putString("login_beans", beans).apply();
    }

    public String getLoginBeans() {
        return mMMKV.getString("login_beans", "0");
    }

    public void  saveDownLoadFailBecause(String bookId , String result){

        mMMKV.edit().putString("download_fail_because_" + bookId, result).apply();
    }
    public String  getDownLoadFailBecause(String bookId ){

        // This message is returned when no failure reason has been saved for the book.
        return  mMMKV.getString("download_fail_because_" + bookId,"网络中断，下载失败，请重新下载");
    }

    public void  saveDownLoadFailGroupId(String bookId ,String groupId ,String groupCount){

        String failGroup = getDownLoadFailGroupId(bookId);
        // The group's chapter count is stored in the "book_title" field of the entry.
        String info = "{\"id\": \"" + groupId + "\",\"book_title\": \""+groupCount+"\"}";
        // Appends only when this exact entry is absent. The trailing "]" is cut off and a comma is
        // added only if an entry already exists. For example, "[]" becomes "[", which is shorter
        // than 4, so the result is "[" + info + "]".
        if (!failGroup.contains(info)) {
            failGroup = failGroup.substring(0, failGroup.length() - 1);
            failGroup = failGroup  + (failGroup.length() < 4 ? "" : ",") +  info + "]";
            mMMKV.edit().putString("download_fail_group_" + bookId, failGroup).apply ();
        }

    }
    public void  downLoadSuccDeleteGroupId(String bookId ,String groupId ,String groupCount){

        String failGroup = getDownLoadFailGroupId(bookId);
        String info = "{\"id\": \"" + groupId + "\",\"book_title\": \""+groupCount+"\"}";
        if (failGroup.contains(info)) {
            // A list shorter than info plus 4 can hold only this entry, since "[" + info + "]" is
            // info plus 2, so removing the entry leaves "[]". Otherwise a first or middle entry is
            // removed together with its trailing comma, and a last entry with its leading comma.
            // For example, in "[A,B]" removing A gives "[B]", and removing B gives "[A]".
            if(failGroup.length() < ( 4 + info.length())){
                failGroup = failGroup.replace(info,"");
            }else{
                if(failGroup.contains(info + ",") || failGroup.startsWith("["+ info)){
                    failGroup = failGroup.replace(info + ",","");
                }else if( failGroup.contains("," + info)){
                    failGroup = failGroup.replace("," + info,"");
                }
            }
            Log.d("downLoad  ",failGroup);
            mMMKV.edit().putString("download_fail_group_" + bookId, failGroup).apply ();
        }

    }
    public void  downLoadSuccDeleteChapter(String bookId ,String groupId,String groupCount ,String chapterId,int  order){

        String failChapter = getDownLoadFailChapter(bookId, groupId);
        // The format must match saveDownLoadFailChapter exactly, including the spacing and the
        // unquoted order, or contains will not find the entry.
        String info = "{\"book_id\": \"" + bookId + "\",\"content_id\": \"" + chapterId + "\",\"order\": " + order + "}";
        if (failChapter.contains(info)) {
            if(failChapter.length() < ( 4 + info.length())){
                failChapter = failChapter.replace(info,"");
                // Removing the group's only failed chapter also removes the group from the
                // failed-group list.
                downLoadSuccDeleteGroupId(bookId,groupId,groupCount);
            }else{
                if(failChapter.contains(info + ",") || failChapter.startsWith("["+ info)){
                    failChapter = failChapter.replace(info + ",","");
                }else if( failChapter.contains("," + info)){
                    failChapter = failChapter.replace("," + info,"");
                }
            }

            Log.d("downLoad  ",failChapter);
            mMMKV.edit().putString("download_fail_"+bookId+"_" + groupId, failChapter).apply ();
        }
    }

    public void reSetDownLoadFailGroupId(String bookId){

        mMMKV.edit().putString("download_fail_group_" + bookId,"[]").apply ();
    }
    public String  getDownLoadFailGroupId(String bookId ){

        return mMMKV.getString("download_fail_group_" + bookId, "[]");
    }

    public void  saveDownLoadFailChapter(String bookId ,String groupId  ,String chapterId,int  order){

        String failChapter = getDownLoadFailChapter(bookId, groupId);
        String info = "{\"book_id\": \"" + bookId + "\",\"content_id\": \"" + chapterId + "\",\"order\": " + order + "}";
        if (!failChapter.contains(info)) {
            failChapter = failChapter.substring(0, failChapter.length() - 1);
            failChapter = failChapter  + (failChapter.length() < 4 ? "" : ",") +  info + "]";
            mMMKV.edit().putString("download_fail_"+bookId+"_" + groupId, failChapter).apply ();
        }

    }

    /**
     * Removes the group from the failed-group list before emptying its chapter list to "[]".
     */
    public void reSetDownLoadFailChapter(String bookId ,String groupId  ,String groupCount){
        downLoadSuccDeleteGroupId(bookId,groupId,groupCount);
        mMMKV.edit().putString("download_fail_"+bookId+"_" + groupId,"[]").apply ();
    }
    public String  getDownLoadFailChapter(String bookId ,String groupId){

        return  mMMKV.getString("download_fail_"+bookId+"_" + groupId, "[]");
    }

    public void saveBookDownloadChapterCount(String bookId , int count){

        mMMKV.edit().putInt("download_chapter_count_" + bookId, count).apply ();
    }
    public int  getBookDownloadChapterCount(String bookId ){

        return mMMKV.getInt("download_chapter_count_" + bookId, 0);
    }

    public void  saveDownLoadGroupChapterCount(String bookId ,String groupId ,int chaptersCount){

        String allGroupChapterCount = getDownLoadGroupChapterCount(bookId);

        Log.d("DownLoad",allGroupChapterCount);
        String info = groupId + ":" + chaptersCount +"--";
        // Replaces an existing piece in place or appends a new one. For example, with
        // "3:10--5:20--" and group 5 at 25, the index is 6 and the end is 10, so "3:10--" +
        // "5:25--" + "" gives "3:10--5:25--".
        int preIndex = pieceIndex(allGroupChapterCount, groupId);
        if(preIndex >= 0){
            int end =  allGroupChapterCount.indexOf("--",preIndex);
            allGroupChapterCount =  allGroupChapterCount.substring(0,preIndex) + info + allGroupChapterCount.substring(end + 2);
        }else{
            allGroupChapterCount =  allGroupChapterCount + info;
        }
        mMMKV.edit().putString("download_group_chapter_count_" + bookId,allGroupChapterCount).apply ();

    }
    public void  reSetDownLoadGroupChapterCount(String bookId){

        mMMKV.edit().putString("download_group_chapter_count_" + bookId,"").apply ();
    }
    public int getDownLoadGroupChapterCount(String bookId ,String groupId){

        String allGroupChapterCount = getDownLoadGroupChapterCount(bookId);
        Log.d("DownLoad",allGroupChapterCount);

        int preIndex = pieceIndex(allGroupChapterCount, groupId);
        if(preIndex >= 0){
            // The count is the text between the first ":" and the "--" after the piece start;
            // Integer.valueOf throws if that text is not numeric.
            int start = allGroupChapterCount.indexOf(":", preIndex);
            int end =  allGroupChapterCount.indexOf("--",preIndex);
            return  Integer.valueOf(allGroupChapterCount.substring(start + 1,end));
        }
        return  0;
    }

    private String  getDownLoadGroupChapterCount(String bookId ){

        return mMMKV.getString("download_group_chapter_count_" + bookId, "");
    }

    /**
     * Index of the "groupId:" piece that starts the string or follows "--", or -1 when absent.
     */
    private static int pieceIndex(String all, String groupId){
        // The prepended "--" is two characters and the match begins with those two characters, so
        // the index found equals the position of groupId in the original string.
        return ("--" + all).indexOf("--" + groupId + ":");
    }

    public void  saveDownLoadLockTime(String bookId ,String groupId){

        String allGroupChapterCount = getDownLoadLockTime(bookId);

        Log.d("DownLoad",allGroupChapterCount);
        String info = groupId + ":" + System.currentTimeMillis() +"--";
        // Each call appends a new piece without replacing older ones; the reader uses the first
        // piece it finds for the group.
        allGroupChapterCount =  allGroupChapterCount+info;
        mMMKV.edit().putString("download_lock_time_" + bookId,allGroupChapterCount).apply ();

    }
    public void  reSetDownLoadLockTime(String bookId){

        mMMKV.edit().putString("download_lock_time_" + bookId,"").apply ();
    }


    public void  reSetUserDownLoadLockTime(String bookId){

        mMMKV.edit().putString("download_lock_time_" + bookId,"").apply ();
    }

    private String getDownLoadLockTime(String bookId ){

        return mMMKV.getString("download_lock_time_" + bookId, "");
    }
    /**
     * Returns true while the group's lock is younger than 24 hours. An expired piece is removed
     * and false is returned, and a missing piece also gives false.
     */
    public boolean  getDownLoadLockTime(String bookId ,String groupId){

        String allGroupChapterCount = getDownLoadLockTime(bookId);

        int start = pieceIndex(allGroupChapterCount, groupId);
        if(start >= 0){

            int st = allGroupChapterCount.indexOf(":", start);
            int end = allGroupChapterCount.indexOf("--", start);

            String time = allGroupChapterCount.substring(st + 1, end);
            long downLoadLockTime = Long.valueOf(time);
            long currentSystemTime = System.currentTimeMillis();
            // 86,400,000 ms fits in an int. For example, a lock saved at T and checked at T plus
            // 25 hours satisfies now minus a day > T, so the lock is treated as expired.
            long diffTime = 1000 * 60 * 60 * 24;
            if (currentSystemTime - diffTime > downLoadLockTime) {
                // String.replace removes every occurrence of this exact piece, including
                // duplicates that have the same timestamp.
                allGroupChapterCount = allGroupChapterCount.replace(groupId + ":" + time + "--", "");
                mMMKV.edit().putString("download_lock_time_" + bookId, allGroupChapterCount).apply ();
                return false;
            }else{
                return true;
            }

        }
        return false;

    }

    public boolean getIsShowShelfGuide(){
        // The guide flags default to false, and their save methods only ever set them to true.
        return mMMKV.getBoolean("show_shelf_guide", false);
    }

    public void saveIsShowShelfGuide(){
        mMMKV.edit().putBoolean("show_shelf_guide", true).apply();
    }

    public boolean getIsShowBookDetailGuide(){
        return mMMKV.getBoolean("show_book_detail_guide", false);
    }

    public void saveIsShowBookDetailGuide(){
        mMMKV.edit().putBoolean("show_book_detail_guide", true).apply();
    }

    /**
     * 获取书架操作模式的值
     *
     * @return 默认true
     */
    public boolean getShelfShowModel(String bookId) {
        return mMMKV.getBoolean("shelf_show_model_" + bookId, true);
    }

    /**
     * 存储书架操作模式的值
     */
    public void saveShelfShowModel(String bookId, boolean basic) {
        mMMKV.edit().putBoolean("shelf_show_model_" + bookId, basic).apply();
    }

    public boolean bookReaderGuideShown() {
        return mMMKV.getBoolean("show_book_reader_guide", false);
    }

    public void saveBookReaderGuideShown() {
        mMMKV.edit().putBoolean("show_book_reader_guide", true).apply();
    }

    //有效阅读时长
    public int getValidReadTime(){
        // Goes through MMKVDefaultManager's per-user store, which is keyed by the user id at call
        // time, not through this class's store.
        return MMKVDefaultManager.getInstance().getUserMMKV().getInt("valid_read_time", 0);
    }

    public void saveValidReadTime(int time){
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putInt("valid_read_time", time).apply();
    }


    public int getFromType(){
        return MMKVDefaultManager.getInstance().getUserMMKV().getInt("reader_from_type", 0);
    }

    public void saveFromType(int type){
        MMKVDefaultManager.getInstance().getUserMMKV().edit().putInt("reader_from_type", type).apply();
    }



}
