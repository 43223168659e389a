/*
 * Carries the list of fast barrage entries delivered as one event.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.event;

import com.renmelio.ksgb.fastread.doudou.module.book.bean.FastBarrageBean;

import java.util.List;

public class FastBarrageEvent {
    public List<FastBarrageBean> data;
}
