/*
 * Declares a single-method callback that passes one integer type code.
 */
package com.renmelio.personal.fastread.doudou.module.personal.utils

interface MyCallBack {
    fun onCallBack(type:Int)
}
