/*
 * Stores one user's received messages in an SQLite table named after that user, keeping each
 * message as a JSON copy beside separate id, time and read-state columns. The constructor ensures
 * the table exists, so any instance can be used at once. Each read or write opens its own database
 * through a new helper and closes it before returning. insertOrUpdate writes rows built by
 * toValues, and the query methods turn rows back into beans through toBeans.
 */
package com.renmelio.novel.fastread.doudou.module.message.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.app.db.RenmeLioDbHelper;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
    /**
     * For example, user id "42" gives the table message_42.
     */
    private String mTableName;
    public static final String IS_READ = "is_read";
    public static final String MESSAGE_ENTITY = "message_entity";
    public static final String EXTRAS = "extras";
    public static final String MESSAGE_ID = "message_id";
    public static final String TIME = "createtime";


    public static Uri getContentUri(String messageId) {
        String authority = Xutils.getContext().getPackageName();
        return Uri.parse("content://" + authority + "/message/" + messageId);
    }

    public MessageDao(String userId) {

        // The user id becomes part of the table name as it is, so it must be valid in an SQL
        // identifier.
        mTableName = "message_" + userId;
        createTable();
        updateTable();
    }

    private void updateTable() {
    }


    private void createTable() {
        RenmeLioDbHelper helper = new RenmeLioDbHelper(Xutils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // IF NOT EXISTS makes this a no-op for a user whose table already exists, so the
        // constructor can run on every access.
        db.execSQL(createTableSQL());
        db.close();
    }

    @NonNull
    public String createTableSQL() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(mTableName);
        builder.append("(");
        // An INTEGER PRIMARY KEY is SQLite's row id, filled in automatically because toValues
        // never sets _id.
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append(MESSAGE_ID + " TEXT,");
        builder.append(TIME + " TEXT,");
        builder.append(EXTRAS + " TEXT,");
        builder.append(IS_READ + " INTEGER,");
        builder.append(MESSAGE_ENTITY + " TEXT");
        builder.append(")");
        return builder.toString();
    }

    public void insertOrUpdate(MessageBean bean) {
        RenmeLioDbHelper renmeLioDbHelper = new RenmeLioDbHelper(Xutils.getContext());
        SQLiteDatabase db = renmeLioDbHelper.getWritableDatabase();
        // No column is declared unique, so an earlier row of the same message_id goes first and
        // the message is stored once.
        db.delete(mTableName, MESSAGE_ID + "=?", new String[]{bean.message_id + ""});
        // With no unique column besides _id, replace acts as a plain insert here, so a re-stored
        // message gets a new _id and moves to the end of the _id order.
        db.replace(mTableName, null, toValues(bean));
        notifyChange();
        db.close();
    }

    private ContentValues toValues(MessageBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_ID, bean.message_id);
        contentValues.put(MESSAGE_ENTITY, JsonUtils.bean2Json(bean));
        contentValues.put(TIME, bean.createtime + "");
        // The read flag lives in its own column as well as inside the JSON copy; toBeans takes it
        // from the column.
        contentValues.put(IS_READ, bean.is_read);

        return contentValues;
    }


    public List<MessageBean> queryByLimitOffset(int limit, int offset) {
        RenmeLioDbHelper renmeLioDbHelper = new RenmeLioDbHelper(Xutils.getContext());
        SQLiteDatabase db = renmeLioDbHelper.getReadableDatabase();
        // Rows come back oldest-inserted first; for example, limit 20 and offset 40 return the
        // 41st to 60th rows.
        Cursor cursor = db.rawQuery("select * from " + mTableName + " order by _id limit " + limit + " offset " + offset, null);
        List<MessageBean> messageBeans = toBeans(cursor);
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return messageBeans;
    }

    public int getMessageCount() {
        RenmeLioDbHelper renmeLioDbHelper = new RenmeLioDbHelper(Xutils.getContext());
        SQLiteDatabase db = renmeLioDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + mTableName, null);
        int count = 0;
        // Counts by stepping through every row, so the cost grows with the size of the table.
        while (cursor != null && cursor.moveToNext()) {
            count++;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return count;
    }

    public List<MessageBean> queryAll() {
        List<MessageBean> messageBeans = new ArrayList<>();
        RenmeLioDbHelper renmeLioDbHelper = new RenmeLioDbHelper(Xutils.getContext());
        SQLiteDatabase db = renmeLioDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + mTableName, null);
        messageBeans = toBeans(cursor);
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return messageBeans;
    }

    private List<MessageBean> toBeans(Cursor cursor) {
        List<MessageBean> messageBeans = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            // A row whose JSON fails to parse into a bean would make the next assignment throw,
            // since the result is used without a check.
            String messageString = cursor.getString(cursor.getColumnIndex(MESSAGE_ENTITY));
            int isRead = cursor.getInt(cursor.getColumnIndex(IS_READ));
            MessageBean messageBean = JsonUtils.json2Bean(messageString, MessageBean.class);
            // The column value overrides whatever read flag was saved inside the JSON copy.
            messageBean.is_read = isRead;
            messageBeans.add(messageBean);
        }
        return messageBeans;
    }

    public void deleteByMsgId(String msgId) {
        RenmeLioDbHelper renmeLioDbHelper = new RenmeLioDbHelper(Xutils.getContext());
        SQLiteDatabase db = renmeLioDbHelper.getWritableDatabase();
        // Removes every row with this message id; an unknown id changes nothing.
        db.delete(mTableName, MESSAGE_ID + "=?", new String[]{msgId});
        db.close();
    }

    private void notifyChange() {
    }


}
