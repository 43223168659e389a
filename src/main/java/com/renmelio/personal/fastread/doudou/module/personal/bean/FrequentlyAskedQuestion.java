package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * One question of app/question/lists.
 */
public class FrequentlyAskedQuestion {
}
