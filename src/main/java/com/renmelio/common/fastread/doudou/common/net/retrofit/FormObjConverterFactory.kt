/*
 * Turns a service-method parameter marked with Obj into form data. Gson first builds a JSON tree
 * of the object, and buildKV flattens that tree into name/value pairs. For a request body the
 * pairs go into a FormBody; for a string parameter they are joined into one URL-encoded "k=v&k=v"
 * string. ObjConverterInterceptor then unpacks that string for GET requests when it sits under the
 * PLACEHOLDER query parameter, adding each pair as its own query parameter, so the converters and
 * the interceptor must agree on the separators and the encoding.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.net.URLDecoder
import java.net.URLEncoder

class FormObjConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Only the Obj annotation selects this converter. Returning null lets Retrofit try the
        // next registered factory.
        for (annotation in parameterAnnotations) {
            when (annotation) {
                is Obj -> {
                    return object : Converter<Any, RequestBody> {
                        override fun convert(value: Any?): RequestBody {
                            // An object such as {"a":1,"b":[2]} becomes the pairs ("a","1") and
                            // ("b","[2]").
                            val jsonElement = gson.toJsonTree(value)
                            val list = buildKV(jsonElement)
                            val formBuilder = FormBody.Builder()
                            list.forEach {
                                // FormBody.Builder.add encodes names and values itself, so the raw
                                // pairs are passed here.
                                formBuilder.add(it.first, it.second)
                            }
                            return formBuilder.build()
                        }

                    }
                }
            }
        }
        return null
    }

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {

        for (annotation in annotations) {
            when (annotation) {
                is Obj -> {
                    return object : Converter<Any, String> {
                        // Serializes the object as a URL-encoded "key=value&key=value" string
                        override fun convert(value: Any?): String {
                            val jsonElement = gson.toJsonTree(value)
                            val list = buildKV(jsonElement)
                            val request = StringBuilder()
                            list.forEach {
                                // Both sides are UTF-8 URL-encoded, so a '&' or '=' inside a value
                                // cannot split it. For example, a value "x y" gives "a=x+y&".
                                request.append("${it.first.encode()}=${it.second.encode()}&")
                            }
                            // Drops the trailing '&'. An object with no pairs gives an empty
                            // string, and the check avoids deleting from an empty builder.
                            if (request.isNotEmpty()) {
                                request.deleteCharAt(request.lastIndex)
                            }
                            return request.toString()
                        }

                    }
                }
            }
        }
        return null
    }

    /**
     * Flattens one level only. Arrays recurse into every element and share one list, so repeated
     * keys keep their order. Objects add one pair per entry, and a top-level primitive or null
     * adds nothing.
     */
    private fun buildKV(
        el: JsonElement,
        list: MutableList<Pair<String, String>> = mutableListOf()
    ): MutableList<Pair<String, String>> {
        when (el) {
            is JsonArray -> {
                el.forEach {
                    buildKV(it, list)
                }
            }
            is JsonObject -> {
                el.entrySet().forEach {
                    list.add(it.key to (it.value.getValue()))
                }
            }
        }
        return list
    }

    /**
     * A primitive gives its bare text, so "abc" has no quotes and 1 becomes "1". Objects, arrays
     * and JsonNull give their JSON text, such as {"x":1} or null.
     */
    private fun JsonElement.getValue(): String {
        return if (isJsonPrimitive) {
            asString
        } else {
            toString()
        }
    }

    /**
     * Expands the encoded form held in the placeholder query parameter of GET requests
     * into separate query parameters.
     */
    class ObjConverterInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // Requests with any other method pass through unchanged.
            if (request.method() == "GET") {
                val obj = request.url().queryParameter(PLACEHOLDER)
                if (obj != null) {
                    val urlBuilder = request.url().newBuilder()
                        .removeAllQueryParameters(PLACEHOLDER)
                    // Splitting on '&' is sound because encode turned every '&' inside a name or
                    // value into %26. Empty pieces are skipped.
                    val queryParas = obj.split("&").filter { it.isNotEmpty() }
                    queryParas.forEach {
                        val args = it.split("=")
                        // Each piece is decoded back to plain text, and addQueryParameter encodes
                        // it again for the URL.
                        urlBuilder.addQueryParameter(args[0].decode(), args[1].decode())
                    }
                    request =
                        request.newBuilder().url(urlBuilder.build()).build()
                }

            }
            return chain.proceed(request)
        }
    }

    companion object {
        /**
         * The Obj-annotated query parameter must use this name, or the interceptor will not expand
         * it.
         */
        const val PLACEHOLDER = "placeholder"

        @JvmStatic
        @JvmOverloads
        fun create(gson: Gson = Gson()): FormObjConverterFactory {
            return FormObjConverterFactory(gson)
        }
    }

}

/**
 * Decodes with UTF-8 form rules, where '+' means a space, matching encode below.
 */
private fun String.decode(): String = URLDecoder.decode(this, "utf-8")

private fun String.encode(): String = URLEncoder.encode(this, "utf-8")
