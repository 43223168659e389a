/*
 * Checks how BaseObserver routes a BaseResult. result builds the nested result, status and data
 * objects by hand. observe subscribes an anonymous observer that records each callback as a
 * string, so a test can compare the whole sequence of callbacks at once. Observable.just emits
 * synchronously, so calls is complete by the time subscribe returns.
 */
package com.renmelio.common.fastread.doudou.common.net.rx;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResultBean;
import com.renmelio.common.fastread.doudou.common.net.bean.StatusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    /**
     * Fills every level of the nesting. A BaseResult whose result is left null is the no-data case
     * used in the second test.
     */
    private static BaseResult<String> result(int code, String msg, String data) {
        BaseResult<String> result = new BaseResult<>();
        result.result = new BaseResultBean<>();
        result.result.status = new StatusBean();
        result.result.status.code = code;
        result.result.status.msg = msg;
        result.result.data = data;
        return result;
    }

    /** Feeds the result to a BaseObserver and lists the callbacks it made. */
    private static List<String> observe(BaseResult<String> result) {
        List<String> calls = new ArrayList<>();
        Observable.just(result).subscribe(new BaseObserver<String>() {
            @Override
            public void onResponse(BaseResult<String> baseResult, String data, Disposable disposable) {
                calls.add("response " + data);
            }

            @Override
            public void onError(int code, String msg) {
                calls.add("error " + code + " " + msg);
            }
        });
        return calls;
    }

    @Test
    public void statusZero_goesToOnResponseWithData() {
        assertEquals("[response book]", observe(result(0, "", "book")).toString());
    }

    @Test
    public void otherStatusOrNoResult_goesToOnError() {
        assertEquals("[error 21021 offline]", observe(result(21021, "offline", "book")).toString());
        // An empty BaseResult must reach onError with code -1 and "no data", and onResponse must
        // not be called.
        assertEquals("[error -1 no data]", observe(new BaseResult<>()).toString());
    }
}
