package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One change record of app/userrmb/lists.
 */
public class CashRecordInfo {
}
