/*
 * Regex helpers that pass the pattern first and the receiver as the text to StringUtil.
 */
package com.soldavex.app.myidchannel2.utils.ext

import com.soldavex.app.myidchannel2.utils.StringUtil

/**
 * 字符串匹配
 * match(regex).replace("\"", "") 可以去掉双引号
 */
fun String.match(regex: String): String {
    return StringUtil.match(regex, this)
}
/**
 * 字符串多个匹配
 */
fun String.matches(regex: String): List<String> {
    return StringUtil.matches(regex, this)
}
