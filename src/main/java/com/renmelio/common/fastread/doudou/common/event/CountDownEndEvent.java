/*
 * Event object that carries a single String, books, to its receivers.
 */
package com.renmelio.common.fastread.doudou.common.event;

public class CountDownEndEvent {

    public String books;

    public CountDownEndEvent(String books) {
        this.books = books;
    }
}
