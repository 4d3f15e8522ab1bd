/*
 * Tests StringUtil and the extension functions that mirror it. It covers JSON encoding of an
 * RNVersion and decoding it back, converting strings to typed values, Base64, regex matching, URL
 * parameters and blank checks.
 */
package com.soldavex.app.myidchannel2.utils

import com.soldavex.app.myidchannel2.HostTest
import com.soldavex.app.myidchannel2.MainApplication.RNVersion
import com.soldavex.app.myidchannel2.utils.ext.match
import com.soldavex.app.myidchannel2.utils.ext.matches
import com.soldavex.app.myidchannel2.utils.ext.toJSONObject
import java.sql.Date
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StringUtilTest : HostTest() {
    @Test
    fun jsonEncodeAndDecode() {
        val json = StringUtil.simpleJSONEncode(RNVersion().apply { versionCode = 3; versionName = "1.3" })
        val decoded = StringUtil.simpleJSONDecode(RNVersion(), json)!!
        assertEquals(3, decoded.versionCode)
        assertEquals("1.3", decoded.versionName)
        // Malformed JSON decodes to null instead of throwing.
        assertNull(StringUtil.simpleJSONDecode(RNVersion(), "{broken"))
        assertEquals(3, json.toJSONObject().getIntValue("versionCode"))
        assertEquals(1, hashMapOf<String, Any>("a" to 1).toJSONObject().getIntValue("a"))
    }

    @Test
    fun stringToObject_primitivesAndDates_elseNull() {
        val values = mapOf(Int::class.java to 7, Long::class.java to 7L, Double::class.java to 7.0, Float::class.java to 7f,
                Byte::class.java to 7.toByte(), Short::class.java to 7.toShort())
        // Each primitive type parses "7" into a value of that type.
        values.forEach { (type, value) -> assertEquals(value, StringUtil.stringToObject(type, "7")) }
        assertEquals(true, StringUtil.stringToObject(Boolean::class.java, "true"))
        // Dates are read with the pattern yyyy-MM-dd HH:mm:ss, so a date without a time gives
        // null.
        val date = StringUtil.stringToObject(Date::class.java, "2026-12-12 10:20:30")
        assertEquals(Date(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-12 10:20:30")!!.time), date)
        assertNull(StringUtil.stringToObject(Date::class.java, "2026-12-12"))
        assertNull(StringUtil.stringToObject(Int::class.java, "seven"))
        // The boxed Integer class is not a supported target, so it gives null, the same as
        // unparsable text.
        assertNull(StringUtil.stringToObject(Int::class.javaObjectType, "7"))

        assertTrue(StringUtil.isSimpleProperty(Int::class.java) && StringUtil.isSimpleProperty(String::class.java))
        // Dates and enums count as simple properties, while List does not.
        assertTrue(StringUtil.isSimpleProperty(Date::class.java) && StringUtil.isSimpleProperty(Thread.State::class.java))
        assertFalse(StringUtil.isSimpleProperty(List::class.java))
    }

    @Test
    fun base64RegexUrlParamsAndEmptiness() {
        // The encoder's output ends with a line break, and decoding gives back non-ASCII text
        // unchanged.
        assertEquals("YQ==\n", StringUtil.Base64Encode("a"))
        assertEquals("中文 text", StringUtil.Base64Decode(StringUtil.Base64Encode("中文 text")))

        // match gives the first hit, or "" when nothing matches.
        assertEquals("12", StringUtil.match("\\d+", "ab12cd34"))
        assertEquals("", "abcd".match("\\d+"))
        assertEquals(listOf("12"), "ab12cd34".matches("\\d+"))
        assertEquals(listOf<String>(), StringUtil.matches("\\d+", "abcd"))

        assertEquals("5", StringUtil.getUrlParam("http://h/p?id=5&x=1", "id"))
        // The value stops at '&' or '/'. With no such key, or no '?' before it, the result is "".
        assertEquals("5", StringUtil.getUrlParam("http://h/p?id=5/more", "id"))
        assertEquals("", StringUtil.getUrlParam("http://h/p?x=1", "id"))
        assertEquals("", StringUtil.getUrlParam("id", "id"))

        // Whitespace-only text counts as empty; text with spaces around it does not.
        assertTrue(StringUtil.isNullOrEmpty(null) && StringUtil.isNullOrEmpty(" \t"))
        assertFalse(StringUtil.isNullOrEmpty(" a "))
    }
}
