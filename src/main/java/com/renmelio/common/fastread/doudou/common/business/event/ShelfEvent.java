/*
 * Carries a shelf action code and an optional payload. The code is one of the constants below and
 * is set through the constructor, while obj is assigned directly.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

public class ShelfEvent {

    public static final int SELECT_ALL = 0;
    public static final int CANCEL_ALL = 1;
    /**
     * Values 2 and 5 are unused, so codes run 0, 1, 3, 4 and 6 through 12.
     */
    public static final int DELETE_SHELF_BOOK = 3;
    public static final int DELETE_RECENT_BOOK = 4;
    public static final int UPDATE_BOOK_STATUS = 6;
    public static final int REFRESH_SHELF = 7;
    public static final int REFRESH_RECENT = 8;
    public static final int ADD_TO_SHELF_SUCCESS = 9;
    public static final int ADD_TO_SHELF_FAIL = 10;
    public static final int DEL_FROM_SHELF_SUCCESS = 11;
    public static final int DEL_FROM_SHELF_FAIL = 12;

    public int code;
    public Object obj;

    public ShelfEvent(int code){
        this.code = code;
    }
}
