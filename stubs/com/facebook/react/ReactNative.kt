// Stand-in for React Native (com.facebook.react), whose native libraries cannot load on the JVM:
// only the members that this app calls. It runs no JavaScript; its root view shows what the host
// hands it: the component, the bundle file with its first line, the launch options, and each
// event sent to JavaScript as it arrives.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.io.File

/**
 * This stub declares no members, unlike React Native's, which requires createNativeModules and
 * createViewManagers.
 */
interface ReactPackage

interface ReactApplication {
    fun getReactNativeHost(): ReactNativeHost
}

abstract class ReactNativeHost(private val application: Application) {
    private var reactInstanceManager: ReactInstanceManager? = null

    abstract fun getUseDeveloperSupport(): Boolean

    protected abstract fun getPackages(): List<ReactPackage>

    protected open fun getJSMainModuleName(): String = "index.android"

    /** A bundle file on the device; null runs the bundle in the app's assets. */
    protected open fun getJSBundleFile(): String? = null

    fun getReactInstanceManager(): ReactInstanceManager = reactInstanceManager
            ?: ReactInstanceManager(application, getJSBundleFile() ?: "assets://index.android.bundle", getPackages())
                    .also { reactInstanceManager = it }
}

class ReactInstanceManager(private val application: Application, private val jsBundleFile: String, val packages: List<ReactPackage>) {
    private var currentReactContext: ReactContext? = null

    fun getCurrentReactContext(): ReactContext? = currentReactContext

    fun attachRootView(rootView: ReactRootView, moduleName: String, launchOptions: Bundle?) {
        val script = runCatching {
            val asset = jsBundleFile.removePrefix("assets://")
            (if (asset != jsBundleFile) application.assets.open(asset) else File(jsBundleFile).inputStream())
                    .bufferedReader().use { it.readLine() }
        }.getOrElse { "not found" }
        val options = launchOptions?.keySet()?.associateWith { launchOptions.get(it) }
        rootView.text = "component: $moduleName\nbundle: $jsBundleFile\n$script\nlaunch options: $options"
        currentReactContext = ReactContext(rootView)
    }

    /** A link opened in the app reaches JavaScript as event "url". */
    fun onNewIntent(intent: Intent) {
        if (intent.data != null) {
            currentReactContext?.getJSModule(RCTDeviceEventEmitter::class.java)?.emit("url", intent.dataString)
        }
    }
}

class ReactRootView(context: Context) : TextView(context) {
    fun startReactApplication(reactInstanceManager: ReactInstanceManager, moduleName: String, launchOptions: Bundle?) {
        reactInstanceManager.attachRootView(this, moduleName, launchOptions)
    }
}

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String?) {
    protected open fun getLaunchOptions(): Bundle? = null

    fun getReactInstanceManager(): ReactInstanceManager =
            (activity.application as ReactApplication).getReactNativeHost().getReactInstanceManager()

    fun onCreate(savedInstanceState: Bundle?) {
        val rootView = ReactRootView(activity)
        rootView.startReactApplication(getReactInstanceManager(), mainComponentName!!, getLaunchOptions())
        activity.setContentView(rootView)
    }

    /**
     * This stub always returns true and creates the manager if absent, unlike React Native, which
     * returns false without an instance.
     */
    fun onNewIntent(intent: Intent): Boolean {
        getReactInstanceManager().onNewIntent(intent)
        return true
    }

    /** No JavaScript runs here, so none takes the back key. */
    fun onBackPressed(): Boolean = false
}
