/*
 * Gives the current process id and name, plus a debug flag held in a top-level var that all
 * callers share. The name is read from /proc/<pid>/cmdline, and isDebug only reflects the last
 * setDebug call.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.app.Application
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

var IS_DEBUG = false

/**
 * 获取当前进程号
 */
fun Application.getProcessId(): Int {
    return android.os.Process.myPid()
}
/**
 * 获取当前进程名称
 */
fun Application.getProcessName(): String? {
    var reader: BufferedReader? = null
    var processName: String? = null
    try {
        reader = BufferedReader(FileReader("/proc/${getProcessId()}/cmdline"))
        processName = reader.readLine()
        if (!TextUtils.isEmpty(processName)) {
            // cmdline ends its arguments with NUL characters, which count as <= ' '. For example,
            // "com.x:push\0" trims to "com.x:push".
            processName = processName!!.trim({ it <= ' ' })
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    } finally {
        reader?.run {
            try {
                close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
    }
    // Null when the file cannot be read.
    return processName
}

/**
 * 当前是否处于DEBUG模式
 */
val Application.isDebug: Boolean get() {
    return IS_DEBUG;
}
// 设置是否处于DEBUG模式
fun Application.setDebug(value: Boolean){
    IS_DEBUG = value;
}
