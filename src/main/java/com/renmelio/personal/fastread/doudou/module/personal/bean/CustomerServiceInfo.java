/*
 * Read-only holder: nothing in the class assigns qq, and getQq returns it as is.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Customer-service contact (app/customerqq/customer).
 */
public class CustomerServiceInfo {
    private String qq;

    public String getQq() {
        return qq;
    }
}
