/*
 * Carries a numeric code with an exception message, plus an optional cause or an extra result
 * value.
 */
package com.renmelio.common.flashverify

class FlashException : Exception {

    val code:Int

    /**
     * Stays 0 unless the constructor taking code, result and message sets it.
     */
    var result: Int = 0
        private set

    constructor(code: Int, msg: String, exception: Exception?) : super(msg, exception) {
        this.code = code
    }

    constructor(code: Int, msg: String) : super(msg) {
        this.code = code
    }

    constructor(code: Int, result: Int, msg: String) : super(msg) {
        this.code = code
        this.result = result
    }

    companion object
}
