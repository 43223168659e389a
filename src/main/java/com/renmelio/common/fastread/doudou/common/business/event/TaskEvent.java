/*
 * Carries a task type taken from the constants below, a count of unclaimed rewards, and the tasks
 * awaiting reward.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

import com.renmelio.common.fastread.doudou.common.bean.TaskEntity;

import java.util.List;

public class TaskEvent {


    /**
     * Equal to type's -1 default, so an event built with the no-argument constructor reads as
     * ALL_TASK.
     */
    public static final int ALL_TASK = -1;
    public static final int BIND_PHONE = 0;
    public static final int SIGN_IN = 1;
    public static final int SHARE_BOOK = 2;
    public static final int COMMENT = 3;
    public static final int VALIDE_READ_30_MINS = 4;
    public static final int VALIDE_READ_90_MINS = 5;
    public static final int WATCH_VIDEOS = 6;


    public static final int SUPPLEMENT_SIGN_IN = 7;


    public int type = -1;

    /**
     * Stays -1 until a count is assigned.
     */
    public int noReceiveNum = -1;

    public List<TaskEntity> toBeRewardedTask;//未领取任务

    public TaskEvent(){

    }

    /**
     * @param type 任务类型
     */
    public TaskEvent(int type){
        this.type = type;
    }
}
