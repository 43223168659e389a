/*
 * isRead is true only for the exact string "1"; null gives false.
 */
package com.renmelio.common.fastread.doudou.common.bean;

public class ReadFeedbackBean {
    public String is_read;

    public boolean isRead() {
        return "1".equals(is_read);
    }
}
