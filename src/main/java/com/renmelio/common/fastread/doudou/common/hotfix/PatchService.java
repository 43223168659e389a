/*
 * Retrofit contract for the patch check. It returns a Call, so the caller chooses between execute
 * and enqueue; the body wraps PatchInfo in ResponseData.
 */
package com.renmelio.common.fastread.doudou.common.hotfix;

import com.renmelio.common.fastread.doudou.common.net.ResponseData;
import com.renmelio.common.fastread.doudou.common.net.retrofit.Obj;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PatchService {

    /**
     * 查询当前版本的补丁
     */
    @GET("app/patch/check")
    Call<ResponseData<PatchInfo>> checkPatchVersion(@Obj @Query("placeholder") TinkerRequestParams params);
}
