/*
 * Adds a shared set of device, user, app and login parameters to GET query strings and to POST
 * bodies that are missing, empty or form-encoded, and signs them with an app_token. intercept
 * looks at the method and moves requests carrying book_source=1 to the buy_host resource. It then
 * passes the URL or form to a baseRequestParams overload. Both overloads start from the map built
 * by the no-argument baseRequestParams and let the caller's own values override it. They then
 * compute the token with encryptAppToken over the merged map and write everything back except
 * app_secret. Other HTTP methods pass through unchanged.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit

import android.text.TextUtils
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.util.MD5Util
import com.renmelio.common.fastread.doudou.common.util.Utils
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.security.SecureRandom
import java.util.HashMap

class CommonRequestParamsInterceptor : Interceptor {
    /**
     * These four names are the keys that encryptAppToken leaves out of the hashed string; they are
     * still sent with the request.
     */
    val APP_KEY = "app_key"
    val APP_TOKEN = "app_token"
    val FLUSH_CACHE = "__flush_cache"
    val POST_CHANGE_GET = "post_change_get"
    /**
     * Supplies the random suffix appended to req_time.
     */
    private val random = SecureRandom()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        if (request.method() == "GET") {
            var url: HttpUrl = request.url()
            val bookSource: String? = url.queryParameter("book_source")
            // TextUtils.equals returns false when the parameter is absent, so only an explicit
            // book_source=1 switches the host.
            if (TextUtils.equals("1", bookSource)) {
                url = request.url().newBuilder().host(MainApplication.getAppContext()
                        .getString(R.string.buy_host)).build()
            }
            request = request.newBuilder().url(baseRequestParams(url)).build()
        } else if (request.method() == "POST") {
            val bookSource: String? = request.url().queryParameter("book_source")
            // book_source 为 1 时改用 buy_host
            if (TextUtils.equals("1", bookSource)) {
                request = request.newBuilder().url(request.url().newBuilder().
                        host(MainApplication.getAppContext().getString(R.string.buy_host)).build()).build()
            }
            val body: RequestBody? = request.body()
            // Only missing, zero-length or form bodies are rewritten. A missing or zero-length
            // non-form body becomes an empty FormBody that then receives the shared parameters.
            // Other bodies, such as JSON, are sent without them.
            if (body == null || body is FormBody || body.contentLength() == 0L) {
                request = request.newBuilder().post(baseRequestParams(body as? FormBody ?: FormBody.Builder().build())).build()
            }
        }
        return chain.proceed(request)
    }

    private fun baseRequestParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["device_id"] = UserUtils.getDeviceId()
        // This is the millisecond time followed by a four-digit suffix in 1000..9998, since
        // nextInt(8999) yields 0..8998; for example, millis 1234 and a draw of 42 give "12341042".
        params["req_time"] = System.currentTimeMillis().toString() + (random.nextInt(8999) + 1000)
        params["app_key"] = MainApplication.getAppContext().resources.getString(R.string.app_key)
        // app_secret takes part in the token hash but is skipped when the parameters are written
        // out.
        params["app_secret"] = MainApplication.getAppContext().resources.getString(R.string.app_secret)
        params["user_id"] = UserUtils.getUserId()
        params["app_id"] = MainApplication.getAppContext().getString(R.string.app_id)
        params["version"] = MainApplication.getAppContext().getString(R.string.version)
        params["site"] = MMKVUserManager.getInstance().loginSex
        params["channel_id"] = UserUtils.getChannelId()
        params["is_free_version"] = MMKVDefaultManager.getInstance().isFreeVersion.toString()
        params["__flush_cache"] = if (MMKVDefaultManager.getInstance().isClearCache) "1" else "0"
        params["version_name"] = Utils.getVersionName(MainApplication.getAppContext())
        params["islogin"] = if (MMKVUserManager.getInstance().isUserLogin) "1" else "0"
        params["getui_giuid"] = UserUtils.getGiuid()
        params["push_giuid"] = UserUtils.getPushGuid()
        return params
    }

    private fun baseRequestParams(url: HttpUrl): HttpUrl {
        val newParams = baseRequestParams()
        // 设置新参数, 并删除旧的参数,保证请求参数中没有重复参数
        for (i in 0 until url.querySize()) {
            newParams.remove(url.queryParameterName(i))
        }
        // If a name repeats in the query, only its last value survives, because each assignment
        // overwrites the one before.
        for (i in 0 until url.querySize()) {
            val key = url.queryParameterName(i)
            val value = url.queryParameterValue(i)
            newParams[key] = value
        }
        // The token is computed after the merge so it covers the caller's values, and before
        // app_secret is dropped below.
        newParams[APP_TOKEN] = encryptAppToken(newParams)
        // 新的参数
        val newHttpUrlBuilder = url.newBuilder().query(null) // 原有参数已在 newParams 中
        // HashMap iteration gives no fixed parameter order; the token does not depend on that
        // order because encryptAppToken sorts by key.
        for ((key, value) in newParams) {
            if (TextUtils.equals(key, "app_secret")) {
                continue
            }
            newHttpUrlBuilder.addQueryParameter(key, value as String?)
        }
        return newHttpUrlBuilder.build()
    }

    private fun baseRequestParams(body: FormBody): FormBody {
        val oldParams = baseRequestParams()
        val newFormBody = FormBody.Builder()
        if (body is FormBody) {
            // 只支持FormBody类型的参数
            // 设置新参数, 并删除旧的参数,保证请求参数中没有重复参数
            for (i in 0 until body.size()) {
                oldParams.remove(body.name(i))
            }
            for (i in 0 until body.size()) {
                val key = body.name(i)
                // FormBody.value returns the decoded value, and FormBody.Builder.add encodes it
                // again when the new body is built.
                val value: String = body.value(i)
                oldParams[key] = value
            }
            //设置后台验证参数值
            oldParams[APP_TOKEN] = encryptAppToken(oldParams)
        }

        // 新的参数
        for ((key, value) in oldParams) {
            if (TextUtils.equals(key, "app_secret")) {
                continue
            }
            newFormBody.add(key, value as String?)
        }
        return newFormBody.build()
    }

    /**
     * app_token = md5(按 key 排序后以 & 连接的 key=value)，
     * 不含 app_key、app_token、__flush_cache、post_change_get
     */
    private fun encryptAppToken(params: Map<String, String>): String {
        val paramsAndToken: MutableList<Map.Entry<String, String>> = ArrayList()
        for (entry in params.entries) {
            if (!(TextUtils.equals(entry.key, APP_KEY)
                            || TextUtils.equals(entry.key, APP_TOKEN)
                            || TextUtils.equals(entry.key, FLUSH_CACHE)
                            || TextUtils.equals(entry.key, POST_CHANGE_GET))) {
                paramsAndToken.add(entry)
            }
        }
        // For example, {user_id=7, app_key=k, device_id=d} becomes device_id=d&user_id=7, and that
        // string is what MD5Util.md5 receives.
        Collections.sort(paramsAndToken, ParamsComparator())
        val stringBuilder = StringBuilder()
        for (entry in paramsAndToken) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("&")
            }
            stringBuilder.append(entry.key)
            stringBuilder.append("=")
            stringBuilder.append(entry.value)
        }
        return MD5Util.md5(stringBuilder.toString())
    }

    class ParamsComparator : Comparator<Map.Entry<String, String>> {
        override fun compare(o1: Map.Entry<String, String>, o2: Map.Entry<String, String>): Int {
            // String.compareTo orders keys by UTF-16 code units, so uppercase keys sort before
            // lowercase ones and locale rules play no part.
            return (o1.key as String).compareTo(o2.key)
        }
    }
}
