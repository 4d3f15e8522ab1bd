// Stand-in for Tencent XG push (com.tencent.android.tpush), a push service that no registry
// serves. It answers onActivityStarted from the activity's own intent: one started with the extra
// "content" (and "title", "custom_content") counts as opened from a clicked notification.
package com.tencent.android.tpush

import android.app.Activity

class XGPushClickedResult(val title: String, val content: String, val customContent: String)

object XGPushManager {
    @JvmStatic
    fun onActivityStarted(activity: Activity): XGPushClickedResult? {
        val intent = activity.intent
        val content = intent.getStringExtra("content") ?: return null
        return XGPushClickedResult(intent.getStringExtra("title").orEmpty(), content,
                intent.getStringExtra("custom_content").orEmpty())
    }
}
