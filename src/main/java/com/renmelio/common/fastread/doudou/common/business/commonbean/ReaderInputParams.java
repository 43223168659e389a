/*
 * Plain field holder for book identifiers and reading flags. book_source defaults to "0", and
 * every other field defaults to null or false.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

public class ReaderInputParams {
    public String book_id;
    public String book_source = "0";
    public String content_id;
    public String order;
    public String book_title;
    public String need_skip;
    public boolean continue_read;
    public boolean isFreeBook;
}
