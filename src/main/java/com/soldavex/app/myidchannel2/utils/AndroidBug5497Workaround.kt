/*
 * Resizes the activity's content child to the height still visible above the soft keyboard.
 * assistActivity builds an instance that registers a global-layout listener on that child, and the
 * listener runs possiblyResizeChildOfContent on every layout pass. Each pass measures the window's
 * visible frame and resizes only when that height differs from the one stored in
 * usableHeightPrevious. assistActivity keeps no reference, but the listener holds the instance, so
 * it lives as long as the view tree.
 */
package com.soldavex.app.myidchannel2.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 全屏时软键盘遮挡内容的适配: the content view is given the height left above the soft keyboard,
 * since adjustResize does not resize a full-screen window.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {
    /**
     * Read at construction, so assistActivity has to run after setContentView has put a child into
     * android.R.id.content. With no child, getChildAt(0) gives null and assigning it to this
     * non-null field throws.
     */
    private val childOfContent: View = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always resizes.
     */
    private var usableHeightPrevious = 0

    init {
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val frame = Rect()
        childOfContent.getWindowVisibleDisplayFrame(frame)
        val usableHeightNow = frame.bottom - frame.top
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = childOfContent.rootView.height
            // 高度差超过1/4时认为键盘弹出
            val keyboardShown = usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4
            childOfContent.layoutParams.height = if (keyboardShown) usableHeightNow else usableHeightSansKeyboard
            // Changing layoutParams.height alone does not lay the view out again, so requestLayout
            // is needed.
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
