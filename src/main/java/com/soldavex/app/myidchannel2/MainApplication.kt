/*
 * Sets up the React Native host and process-wide services. The host turns off developer support,
 * registers the native modules, and prefers a downloaded index.android.bundle in the hot-update
 * directory over the default bundle. onCreate publishes the instance through the global
 * application variable, initialises SoLoader and starts crash reporting. RNVersion is the JSON
 * shape that StartActivity uses for remote and local bundle versions.
 */
package com.soldavex.app.myidchannel2

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.BV.LinearGradient.LinearGradientPackage
import com.RNFetchBlob.RNFetchBlobPackage
import com.burnweb.rnwebview.RNWebViewPackage
import com.cmcewen.blurview.BlurViewPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.horcrux.svg.SvgPackage
import com.kh.tencentxg.TencentXGPackage
import com.soldavex.app.myidchannel2.utils.Path
import com.soldavex.app.myidchannel2.utils.ext.getProcessName
import com.rnfs.RNFSPackage
import com.tencent.bugly.crashreport.CrashReport
import fr.greweb.reactnativeviewshot.RNViewShotPackage
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingPackage
import java.io.File
import java.io.Serializable
import java.util.Arrays
import org.wonday.pdf.RCTPdfView

class MainApplication : Application(), ReactApplication {

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    /**
     * The server URL is read from the system property on every access; StartActivity appends
     * /android/version and /android/patch.zip to it.
     */
    companion object {
        // 热更新服务器地址, JVM属性RN_BUNDLE_SERVER可改
        val RN_BUNDLE_SERVER: String
            get() = System.getProperty("RN_BUNDLE_SERVER", "http://cloud.vendor.example/RNHotUpdateServer/channelPlus")
    }

    private val mReactNativeHost = object : ReactNativeHost(this) {

        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            return Arrays.asList<ReactPackage>(
                RNFetchBlobPackage(),
                MainReactPackage(),
                RNFSPackage(),
                RCTPdfView(),
                TencentXGPackage(),
                LinearGradientPackage(),
                BlurViewPackage(),
                SvgPackage(),
                RNViewShotPackage(),
                RNWebViewPackage(),
                ReactNativeFirebaseAppPackage(),
                ReactNativeFirebaseMessagingPackage()
            )
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override fun getJSBundleFile(): String? {
            // Path.REACT_NATIVE_BUNDLE_PATH is joined without a separator, so it must end with
            // one; StartActivity unpacks patches into that directory.
            val bundleFile = Path.REACT_NATIVE_BUNDLE_PATH + "index.android.bundle"
            val file = File(bundleFile)
            return if (file.exists()) {
                bundleFile
            } else {
                super.getJSBundleFile()
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext because it must run before any class from a secondary dex
        // is loaded, which can happen as early as onCreate.
        MultiDex.install(this)// 分包

    }

    override fun onCreate() {
        super.onCreate()
        application = this
        SoLoader.init(this, /* native exopackage */ false)
        // 初始化崩溃上报
        initBugly()
    }

    private fun initBugly() {
        var strategy = CrashReport.UserStrategy(applicationContext)
        // True for the main process, or when the process name cannot be read; any other process
        // gets false.
        strategy.isUploadProcess = this.getProcessName() == null || this.getProcessName() == packageName
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    // Serializable部分增量更新结构
    class RNVersion : Serializable {
        /**
         * The -1 default stays when the JSON lacks the field, and StartActivity never downloads a
         * patch for a remote code that is not above zero.
         */
        var versionCode: Int = -1
        var versionName: String = ""
    }
}
