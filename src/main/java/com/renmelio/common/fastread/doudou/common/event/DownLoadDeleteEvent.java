/*
 * Event object that carries one flag, noData, fixed at construction.
 */
package com.renmelio.common.fastread.doudou.common.event;

public class DownLoadDeleteEvent {

    public boolean noData;

    public DownLoadDeleteEvent(boolean noData) {
        this.noData = noData;
    }
}
