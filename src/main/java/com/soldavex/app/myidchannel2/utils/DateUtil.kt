/*
 * Parses a date string with a caller-given SimpleDateFormat pattern into a java.sql.Date.
 */
package com.soldavex.app.myidchannel2.utils

import java.sql.Date
import java.text.SimpleDateFormat

object DateUtil {
    // 按format解析日期字符串, 无法解析时抛出ParseException
    fun ConvertToDate(format: String, str: String): Date = Date(SimpleDateFormat(format).parse(str).time)
}
