/*
 * Data holder with a single public integer field, is_extract.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

public class ExtractBean {
    public int is_extract;
}
