/*
 * Plain data holder for an ad window, with start and end times and a status code, plus four named
 * status values from 0 to 3.
 */
package com.renmelio.common.fastread.doudou.common.bean;

public class PersonalAd {

    public long ad_end_time;
    public long ad_start_time;
    public int ad_status;
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_WORKING_FOREVER = 3;
}
