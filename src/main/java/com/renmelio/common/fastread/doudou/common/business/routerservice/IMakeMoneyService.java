/*
 * ARouter provider contract for statistics and task work: activating and saving statistics,
 * uploading a task by integer type, counting unreceived tasks, and reporting read seconds with a
 * sleep time.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IMakeMoneyService extends IProvider {


    void activateStatisticsService();

    void uploadTask(int taskType);

    void saveStatisticsInfo();

    void getTaskListNoReceiveNum();

    void uploadReadTime(int readSeconds, int sleepTime);

}
