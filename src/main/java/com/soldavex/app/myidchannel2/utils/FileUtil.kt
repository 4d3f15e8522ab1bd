/*
 * Turns a File into a file-scheme Uri for Android APIs that take a Uri.
 */
package com.soldavex.app.myidchannel2.utils

import android.net.Uri
import java.io.File

object FileUtil {
    // file 转 uri
    fun fileToURI(file: File): Uri = Uri.fromFile(file)
}
