/*
 * Holds fixed directory strings under external storage's Android/data folder, each nested under
 * the package name and ending with a slash.
 */
package com.soldavex.app.myidchannel2.utils

import android.os.Environment

import com.soldavex.app.myidchannel2.application

object Path {
    val APP_STORAGE = Environment.getExternalStorageDirectory().toString() + "/Android/data"
    /**
     * Evaluated once on first access to Path, so application must already be set or !! throws.
     */
    val LAZY_LOAD_PATH = "$APP_STORAGE/${application!!.packageName}/LazyLoad/"
    val CHAT_PHOTO_PATH = "$APP_STORAGE/${application!!.packageName}/Photo/"
    val CHAT_SOUND_PATH = "$APP_STORAGE/${application!!.packageName}/Sound/"
    val CHAT_FILE_PATH = "$APP_STORAGE/${application!!.packageName}/File/"
    val REACT_NATIVE_BUNDLE_PATH = "$APP_STORAGE/${application!!.packageName}/RNBundle/"
}
