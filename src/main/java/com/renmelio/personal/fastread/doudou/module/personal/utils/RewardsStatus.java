package com.renmelio.personal.fastread.doudou.module.personal.utils;

/**
 * Coin reward state of yd/appdoudougivecoin/isalreadygetcoin.
 */
public class RewardsStatus {
}
