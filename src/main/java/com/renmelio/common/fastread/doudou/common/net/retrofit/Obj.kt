/*
 * Marks a Retrofit parameter, kept at runtime, for FormObjConverterFactory's form and query-string
 * conversion.
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Obj
