/*
 * Plain record of a free-reading request for a book: the requester, book and app ids, status,
 * number of free days and the time window, all held as Strings.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class FreeReadFeedback {

    public String id;
    public String user_id;
    public String app_id;
    public String book_id;
    public String version_name;
    public String jump_url;
    public String suggest_id;
    public String  free_days;
    public String is_read;
    public String apply_status;
    public String start_time;
    public String end_time;
    public String edit_time;


}
