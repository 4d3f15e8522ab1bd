/*
 * Groups stateless string helpers: fastjson encoding and decoding, turning text into
 * primitive-like values, Android Base64 round-trips, first-match regex extraction and looking up a
 * query value in a URL. isSimpleProperty and stringToObject pair up: the first decides whether a
 * type can be filled from plain text, the second performs that conversion.
 */
package com.soldavex.app.myidchannel2.utils

import android.util.Base64

import com.alibaba.fastjson.JSON

import java.sql.Date
import java.util.regex.Pattern

object StringUtil {
    // 使用fastjson实现json反序列化
    fun <T : Any> simpleJSONDecode(obj: T, json: String): T? {
        return try {
            // obj is used only for its runtime class, so the result has the same concrete type; a
            // parse failure yields null.
            JSON.parseObject(json, obj::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    // 使用fastjson实现json序列化
    fun <T> simpleJSONEncode(any: T): String = JSON.toJSONString(any)

    // 是否为基础类型
    // isPrimitive:基础类型
    // isEnum:枚举类型
    fun isSimpleProperty(propType: Class<*>): Boolean = propType.isPrimitive || propType.isEnum || propType == String::class.java || propType == Date::class.java

    // 转换成指定类型
    fun stringToObject(type: Class<*>, str: String): Any? {
        try {
            when (type) {
                // Int::class.java is the primitive int class, so boxed java.lang.Integer falls
                // through to null; e.g. Int with "12" gives 12, while "1.5" throws
                // NumberFormatException, which is swallowed, and null is returned.
                Int::class.java -> return str.toInt()
                Long::class.java -> return str.toLong()
                Double::class.java -> return str.toDouble()
                Float::class.java -> return str.toFloat()
                Byte::class.java -> return str.toByte()
                Short::class.java -> return str.toShort()
                // toBoolean never throws; any text other than "true" in any letter case yields
                // false.
                Boolean::class.java -> return str.toBoolean()
                Date::class.java -> return DateUtil.ConvertToDate("yyyy-MM-dd HH:mm:ss", str)
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * string类型转换为Base64编码
     */
    fun Base64Encode(str: String): String {
        val bytes: ByteArray = str.toByteArray()
        // DEFAULT inserts line breaks in long output and ends with a newline; bytes use the
        // platform default charset.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    /**
     * Base64解码
     */
    fun Base64Decode(str: String): String {
        // Malformed input throws from decode and is not caught here.
        val bytes: ByteArray = Base64.decode(str, Base64.DEFAULT)
        return String(bytes)
    }

    /**
     * @param regex 正则表达式
     * @param str 输入一个字符串
     * @return string
     * 利用正则表达式分解出需要的字符串
     */
    fun match(regex: String, str: String): String {
        // 编译模式
        val pattern = Pattern.compile(regex)
        // 验证input字符串
        val matcher = pattern.matcher(str)
        return if (matcher.find())
            matcher.group()
        else
            ""
    }

    /**
     * @param regex 正则表达式字符串
     * @param str 要匹配的字符串
     * @return list 包含str中第一个匹配regex的子串,没有匹配时为空列表
     */
    fun matches(regex: String, str: String): List<String> {
        val s = ArrayList<String>()
        val p = Pattern.compile(regex);
        val m = p.matcher(str)
        if (m.find()) {
            s.add(m.group())
        }
        return s
    }

    /**
     * @param url 完整的Url地址
     * @param name 需要的值的从前面传过来的key
     * @return string
     * 从url中取出name对应的参数值
     */
    fun getUrlParam(url: String, name: String): String {
        if (url.length > name.length) {
            var value = StringBuilder()
            try {
                if (url.indexOf(name) >= 0) {
                    // Uses the first occurrence of name anywhere in url and skips one separator;
                    // for "a.com?id=42&x=1" and "id", sIndex is 6+2+1=9, collecting '4' and '2'
                    // until '&' at 11, giving "42".
                    val sIndex = url.indexOf(name) + name.length + 1
                    val indexList = ArrayList<Int>()
                    for (i in sIndex..(url.length - 1)) {
                        if ('&' == url[i] || '/' == url[i]) {
                            break
                        }
                        indexList.add(i)
                    }
                    for (i in indexList) {
                        value.append(url[i])
                    }
                    return value.toString().trim { it <= ' ' }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return ""
    }

    fun isNullOrEmpty(str: String?): Boolean {
        // Whitespace-only strings count as empty.
        return str == null || str.trim { it <= ' ' } == ""
    }
}
