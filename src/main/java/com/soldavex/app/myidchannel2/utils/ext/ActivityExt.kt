/*
 * Activity extensions for the soft keyboard, runtime permissions, launching activities by class
 * name, opening a file in an outside viewer, spotting session pages and reading a "jsonParams"
 * extra. The no-argument show and hide calls read isSoftInputShow, which comes from the root
 * window insets, and they only toggle when the state differs. The setter of isSoftInputShow routes
 * back through those two calls. Permission requests are handed straight to AppUtil.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.alibaba.fastjson.JSONObject
import com.soldavex.app.myidchannel2.utils.AppUtil
import java.io.File
import org.jetbrains.anko.toast

/**
 * 显示软键盘
 */
fun Activity.showSoftInput(view: View) {
    val ime = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    ime.showSoftInput(view, InputMethodManager.SHOW_FORCED)
}

/**
 * 隐藏软键盘
 */
fun Activity.hideSoftInput(view: View) {
    val ime = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    ime.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.showSoftInput() {
    // The state check must come first, since toggling an already shown keyboard would hide it.
    if (!isSoftInputShow) {
        toggleSoftInput()
    }
}
fun Activity.hideSoftInput() {
    if (isSoftInputShow) {
        toggleSoftInput()
    }
}
fun Activity.toggleSoftInput() {
    val ime = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // This flips whatever the current state is, so both no-argument show and hide depend on the
    // check made before it.
    ime.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

/**
 * 运行时权限
 */
fun Activity.requestPermission(pid: String) {
    AppUtil.requestPermission(this, pid)
}
fun Activity.requestPermission(pid: String, cb: ()->Unit) {
    AppUtil.requestPermission(this, pid, cb)
}

fun Activity.startActivity(activityName: String, params: Bundle?) {
    val app = application
    // Example: activityName "MainActivity" in package com.x resolves to
    // com.x.ui.activity.MainActivity, so the target class must sit under ui.activity.
    startActivity(app.packageName, StringBuilder().append(app.packageName).append(".ui.activity.").append(activityName).toString(), params)
}
fun Activity.startActivity(packageName: String, activityFullName: String, params: Bundle?) {
    val intent = Intent()
    if (null != params) {
        intent.putExtras(params)
    }
    // An explicit component is used, so a wrong name fails with ActivityNotFoundException rather
    // than falling back to another app.
    intent.component = ComponentName(packageName, activityFullName)
    startActivity(intent)
}

/**
 * 软键盘显示状态
 */
var Activity.isSoftInputShow: Boolean
    get() {
        // The window's insets tell whether the keyboard is shown; InputMethodManager.isActive only
        // tells that some view is taking input.
        val insets = ViewCompat.getRootWindowInsets(window.decorView)

        // Insets are null before the decor view is attached, so the keyboard reports hidden at
        // that point.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            return true
        }
        return false
    }
    set(value) {
        if (value) showSoftInput() else hideSoftInput()
    }

fun Activity.openFile(filePath: String) {
    val intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    //set intent action
    intent.action = Intent.ACTION_VIEW
    // For "/a/b.pdf" the extension is "pdf" and the type is "application/pdf". An unknown
    // extension leaves mime null.
    val mime = MimeTypeMap.getSingleton() //启用mime
        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath)) //获取文件的MIME类型
    //set intent data and type
    intent.setDataAndType(File(filePath).toUri(), mime) //设置文件的路径和MIME类型

    // When no viewer can handle the file, a toast is shown and the exception does not propagate.
    try {
        startActivity(intent);
    } catch (e: Exception) {
        toast("open file fail")
    }
}
/**
 * 用于拦截session过期页面
 */
fun Activity.webAppSessionCheck(url: String): Boolean {
    // Returns false for a session page and true otherwise, so callers should go on loading only
    // when it is true.
    return !(url.contains("m=Main&v=Session") || url.contains("Module/Main/Session"))
}

fun Activity.getJsonParams(intent: Intent?): JSONObject? {
    // When no intent is passed, the Activity's own intent is used.
    val jsonParams = if (intent == null) {
        this.intent.getSerializableExtra("jsonParams")
    } else {
        intent.getSerializableExtra("jsonParams")
    }
    // Null when the extra is missing. Otherwise it is converted through Serializable.toJSONObject.
    return jsonParams?.run { this.toJSONObject() }
}
