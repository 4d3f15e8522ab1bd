/*
 * Converts values to fastjson JSONObject and turns a File into a Uri through FileUtil.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.net.Uri
import com.alibaba.fastjson.JSONObject
import com.soldavex.app.myidchannel2.utils.FileUtil
import java.io.File
import java.io.Serializable

/**
 * 对象转JSONObject
 */
fun Serializable.toJSONObject(): JSONObject {
    // A JSONObject is returned as it is. Any other value is cast to HashMap, and a non-map passes
    // null to the constructor.
    return when (this) {
        is JSONObject -> this
        else -> JSONObject(this as? HashMap<String, Any>)
    }
}
/**
 * JSONObject 字符串转成 JSONObject
 */
fun String.toJSONObject(): JSONObject {
    return JSONObject.parseObject(this)
}

/**
 * file 转 uri
 */
fun File.toUri(): Uri {
    return FileUtil.fileToURI(this)
}
