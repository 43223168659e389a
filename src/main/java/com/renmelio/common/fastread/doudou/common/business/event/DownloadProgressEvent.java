/*
 * Carries a download progress notice for a book and one of its groups, with isGroupFinish marking
 * the group done.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

public class DownloadProgressEvent {

    public String bookId;

    public String groupId;

    public DownloadProgressEvent(String bookId, String groupId, boolean isGroupFinish) {
        this.bookId = bookId;
        this.groupId = groupId;
        this.isGroupFinish = isGroupFinish;
    }

    /**
     * The false initializer never shows on constructed events, because initializers run before the
     * constructor body assigns the field.
     */
    public boolean isGroupFinish = false;
}
