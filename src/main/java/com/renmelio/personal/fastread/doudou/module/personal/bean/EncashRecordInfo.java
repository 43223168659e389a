package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One withdrawal record of app/extract/applists.
 */
public class EncashRecordInfo {
}
