package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One membership record of app/userfreead/li.
 */
public class MonthlyMembershipRecordInfo {
}
