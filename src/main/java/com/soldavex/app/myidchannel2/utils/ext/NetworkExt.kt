/*
 * None of these functions use the Network receiver. Connectivity checks go through
 * ConnectivityManager's active network. Downloads read the whole response into memory with
 * URL.readBytes before writing it to the file.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import java.io.File
import java.net.URL

/**
 * 网络是否可用
 */
fun Network.check(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (connectivityManager.activeNetworkInfo != null) {
        val networkInfo = connectivityManager.activeNetworkInfo
        // A network that is still connecting also counts as available.
        if (networkInfo.isConnectedOrConnecting()) {
            return true
        }
    }
    return false
}
/**
 * 获取网络信息
 */
fun Network.getNetworkInfo(context: Context): NetworkInfo? {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Null when there is no active network.
    return connectivityManager.activeNetworkInfo
}
/**
 * 网络下载文件保存到本地
 */
fun Network.downloadFile(url: String, file: File) {
    // Failures propagate to the caller, unlike the Boolean overload below.
    URL(url).readBytes().apply {
        file.writeBytes(this)
    }
}
/**
 * 网络请求文件返回byte数组
 */
fun Network.httpRequestFile(url: String): ByteArray {
    val uri = if (!(/*自动加上*/url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://") || url.startsWith("HTTPS://"))) "http://"+url else url
    return URL(uri).readBytes()
}
/**
 * 网络请求文件保存到本地
 */
fun Network.httpRequestFile(url: String, file: File): Boolean {
    // Any failure returns false instead of throwing.
    return try {
        val uri = if (!(/*自动加上*/url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://") || url.startsWith("HTTPS://"))) "http://"+url else url
        URL(uri).readBytes().apply {
            file.writeBytes(this)
        }
        true
    } catch (e: Exception) {
        false
    }
}
