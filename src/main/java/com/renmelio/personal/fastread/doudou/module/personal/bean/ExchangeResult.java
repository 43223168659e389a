package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Result of app/bonuspools/exchange: the amount got (fen) and the beans spent.
 */
public class ExchangeResult {
    public String amount;
    public int beans;
}
