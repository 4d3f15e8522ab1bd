/*
 * Hosts the React Native screen and passes push-notification data to JavaScript. On a cold start,
 * the "push" string list from the launching intent goes into the launch options. When the activity
 * already exists, onNewIntent sends the same extra as a "newPush" event instead. The back key goes
 * to React first and falls back to showing the home screen.
 */
package com.soldavex.app.myidchannel2

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.react.MyReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.soldavex.app.myidchannel2.utils.AndroidBug5497Workaround
import java.io.Serializable

class MainActivity : MyReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // 键盘相关适配
        AndroidBug5497Workaround.assistActivity(this)
    }

    override fun onBackPressed() {
        // delegate.onBackPressed returns false when React did not consume the key; the activity is
        // then left running in the background rather than finished.
        if (!delegate.onBackPressed()) {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onNewIntent(intent: Intent) {
        if (intent.hasExtra("push")) {
            Log.d("push", "onNewIntent")
            // When the intent comes from StartActivity.goReactActivity, the list holds title,
            // content and custom content in that order.
            val content = intent.getStringArrayListExtra("push")
            val params = WritableNativeMap()
            val passValue = WritableNativeArray()
            // Each string is copied into a native array because putArray takes a bridge array, not
            // a Kotlin list.
            content.forEach {
                passValue.pushString(it)
            }
            params.putArray("push", passValue)
            // 通知react收到新推送
            sendEventToReact("newPush", params)
        } else {
            super.onNewIntent(intent)
        }
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String {
        return "myIDChannel2"
    }

    /**
     * Returns a custom [ReactActivityDelegate] that allows you to plugin your own instances.
     * This is needed to pipe through the react intents such as onActivityResult etc.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return object : ReactActivityDelegate(this, mainComponentName) {
            override fun getLaunchOptions(): Bundle? {
                val options = Bundle()
                // Reads the intent that launched the activity, so the push list reaches JavaScript
                // as initial properties only on the first start.
                if (intent.hasExtra("push")) {
                    Log.d("push", "getLaunchOptions")
                    options.putStringArrayList("push", intent.getStringArrayListExtra("push"))
                }
                return options
            }
        }
    }

    // 推送结构体
    class PushNoticeMessage : Serializable {
        var title: String? = null
        var body: String? = null
        var pic: String? = null
        var pic1: String? = null
        var pic2: String? = null
    }
}
