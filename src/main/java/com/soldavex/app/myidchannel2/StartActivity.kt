/*
 * Shows the splash screen, makes sure the React Native bundle directory is filled, then hands over
 * to MainActivity. After the storage-permission callback, a background task unpacks the bundled
 * base archive on first run. It then asks the update server for its version and downloads a patch
 * only when that version is newer than the local one. Any patch.zip left is unpacked, and the
 * splash is held for at least two seconds. Push data that opened the app is forwarded to
 * MainActivity.
 */
package com.soldavex.app.myidchannel2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import com.alibaba.fastjson.JSON
import com.soldavex.app.myidchannel2.utils.CompressUtil
import com.soldavex.app.myidchannel2.utils.NetworkUtil
import com.soldavex.app.myidchannel2.utils.Path
import com.soldavex.app.myidchannel2.utils.ext.requestPermission
import com.tencent.android.tpush.XGPushManager
import java.io.File
import java.io.FileOutputStream
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class StartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // 欢迎界面沉浸式
        setImmersion()

        // 申请存储权限
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            // 初始化本地资源目录
            initDirs()

            // 启动RN
            startReactNative()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }





    private fun setImmersion() {
        // 设置沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            window.statusBarColor = resources.getColor(R.color.status_bar_color);
            var option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 亮色状态栏，状态栏透明
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = Color.TRANSPARENT
            }
            decorView.systemUiVisibility = option
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zeroes the top system inset while keeping the others, so the layout draws under the
            // status bar without being padded down.
            window.decorView.setOnApplyWindowInsetsListener(object: View.OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(view: View, insets: WindowInsets?): WindowInsets? {
                    var value: WindowInsets? = null
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        value = view.onApplyWindowInsets(insets)
                        value = value.replaceSystemWindowInsets(value.systemWindowInsetLeft, 0,
                                value.systemWindowInsetRight, value.systemWindowInsetBottom)
                    }
                    return value
                }
            })
        }
    }

    private fun initDirs(): Boolean {
        var dir = File(Path.REACT_NATIVE_BUNDLE_PATH)
        return dir.exists() || dir.mkdirs()
    }

    private fun startReactNative() {
        // Taken before the background work so the two-second minimum includes unpacking and
        // network time.
        val ts = System.currentTimeMillis()
        doAsync {
            val versionFile = File(Path.REACT_NATIVE_BUNDLE_PATH + "version")

            // patch.zip
            val firstPatch = File(Path.REACT_NATIVE_BUNDLE_PATH + "patch.zip")

            // The version file marks an unpacked bundle; without it, the assets archive is copied
            // to patch.zip and unpacked the same way as a downloaded patch.
            if (!versionFile.exists()) {
                // 从assets拷贝基本资源包
                val inputStream = assets.open("bundle.zip")
                firstPatch.createNewFile()
                val outputStream = FileOutputStream(firstPatch)
                inputStream.copyTo(outputStream)
                outputStream.flush()
                outputStream.close()
                inputStream.close()
                if (firstPatch.exists()) {
                    CompressUtil.decompressZipFile(firstPatch.absolutePath, Path.REACT_NATIVE_BUNDLE_PATH, true)
                    firstPatch.delete()
                }
            }

            // 尝试增量更新资源包
            try {
                val versionStr = NetworkUtil.httpRequest("${MainApplication.RN_BUNDLE_SERVER}/android/version")

                // 版本判定
                val version = JSON.parseObject(versionStr, MainApplication.RNVersion::class.java)
                // Throws if the version file is still missing, which the outer catch handles like
                // a network failure.
                val local = JSON.parseObject(versionFile.readText(), MainApplication.RNVersion::class.java)
                if (version != null && local != null) {
                    // 本地先尝试解压patch，如增量更新失败，patch也为最新的补丁包。
                    if (firstPatch.exists()) {
                        // Any leftover patch is removed so only a patch downloaded now is unpacked
                        // below.
                        firstPatch.delete()
                    }

                    // 版本号有效且高于本地版本时才下载补丁包
                    if (version.versionCode > 0 && version.versionCode > local.versionCode) {
                        try {
                            NetworkUtil.downloadFile("${MainApplication.RN_BUNDLE_SERVER}/android/patch.zip", firstPatch, 3000)
                        } catch (e: Exception) {
                            // if is http request error, just use origin file.
                        }
                    }
                }
            } catch (e: Exception) {
                // 增量更新包访问失败
                uiThread {
                    // This only schedules finish; the task keeps running, so any patch is still
                    // unpacked and MainActivity is still started below.
                    finish()
                }
            }

            // 本地尝试解压patch，如增量更新失败，patch也为最新的补丁包。
            if (firstPatch.exists()) {
                CompressUtil.decompressZipFile(firstPatch.absolutePath, Path.REACT_NATIVE_BUNDLE_PATH, true)
                firstPatch.delete()
            }

            // 启动动画显示至少2s
            val time = 2000 - (System.currentTimeMillis() - ts)
            if (0 < time) {
                Thread.sleep(time)
            }
            uiThread {
                val pushOrderInfo = XGPushManager.onActivityStarted(this@StartActivity)
                if (null != pushOrderInfo) {
                    // The three fields go in this order, which MainActivity passes on unchanged
                    // under the "push" key.
                    val content = arrayListOf(pushOrderInfo.title, pushOrderInfo.content, pushOrderInfo.customContent)
                    goReactActivity(content)
                } else {
                    goReactActivity(null)
                }
                // Finished so the splash screen does not stay in the back stack behind
                // MainActivity.
                finish()
            }
        }
    }

    fun goReactActivity(pushInfo: ArrayList<String>?) {
        if (pushInfo != null) {
            startActivity<MainActivity>("push" to pushInfo)
        } else {
            startActivity<MainActivity>()
        }
    }
}
