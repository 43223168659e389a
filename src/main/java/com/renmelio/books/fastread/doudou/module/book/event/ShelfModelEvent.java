/*
 * Carries a shelf state change between fragments on the event bus: type holds one of the four
 * codes below, and a subscriber reads editable after the two-argument constructor, or count and
 * position after the three-argument one.
 */
package com.renmelio.books.fastread.doudou.module.book.event;

public class ShelfModelEvent {


    public static final int RECENT_EDITABLE = 1;
    public static final int MYCOLLECTION_EDITABLE = 2;
    public static final int SHELF_MODEL = 3;
    public static final int SHELF_HORIZONTAL_POSITION = 4;

    public int type;
    public int count;
    public int position;
    public boolean editable;


    public ShelfModelEvent(int type, boolean editable) {
        this.type = type;
        this.editable = editable;
    }



    public ShelfModelEvent(int type, int count, int position) {
        this.type = type;
        this.count = count;
        this.position = position;
    }
}
