package app.ixtavex

import java.util.regex.Pattern
import kotlin.text.toRegex as toKotlinRegex

/**
 * 正则表达式扩展
 */

/**
 * 将Java 的[Pattern]转换为Kotlin的[Regex]
 */
fun Pattern.toRegex(): Regex = toKotlinRegex()
