/*
 * Serializable bookmark holding a title, description, chapter order and a list top position.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

import java.io.Serializable;

public class BookMark implements Serializable{
    public String title="";
    public String desc="";
    public int chapterOrder;
    public int mTopItemPos;
}
