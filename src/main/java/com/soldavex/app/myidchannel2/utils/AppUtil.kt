/*
 * Checks, explains and requests Android runtime permissions for an activity, and can open the
 * app's system settings page. The main requestPermission overload ties the other methods together.
 * It uses checkSelfPermission to find missing permissions and getPermissionDescription to build a
 * blocking dialog. It then asks the system for the missing permissions and polls on a background
 * thread until all are granted, calling the success callback on the UI thread. The description and
 * settings helpers read from the global application object, which must be non-null when they run.
 */
package com.soldavex.app.myidchannel2.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.soldavex.app.myidchannel2.application
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object AppUtil {

    /**
     * 权限请求
     */
    fun requestPermission(context: Activity, vararg pid: String): Boolean {
        // Delegates with a no-op callback, so the caller learns the outcome only from the Boolean,
        // which is true only when everything was already granted.
        return requestPermission(context, pid.asList().toTypedArray()) {}
    }

    /**
     * Single-permission form: success runs at once if the permission is granted, or later from the
     * polling thread once it is.
     */
    fun requestPermission(context: Activity, pid: String, success: () -> Unit): Boolean {
        return requestPermission(context, arrayOf(pid), success)
    }

    /**
     * Returns the permissions from the first not granted one onward.
     */
    fun checkSelfPermission(context: Activity, pids: Array<String>): Array<String> {
        val missing = ArrayList<String>()
        pids.forEach {
            // Once one permission is missing, every later one is appended without checking. For
            // [A, B, C] with only B denied, the result is [B, C] even if C is granted.
            if (missing.isNotEmpty()) {
                missing.add(it)
            } else {
                if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(it)
                }
            }
        }
        return missing.toTypedArray()
    }

    /**
     * Check if any permission need to show rationale
     */
    fun shouldShowRequestPermissionsRationale(context: Activity, pids: Array<String>): Boolean {
        // True if any listed permission would show a rationale; an empty array gives false.
        var shouldShow = false
        pids.forEach {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, it)) {
                shouldShow = true
                // This label only ends the current lambda call, so the loop still visits the
                // remaining ids; the result stays true because the flag is never reset.
                return@forEach
            }
        }
        return shouldShow
    }

    /**
     * Get permission info
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPermissionInfo(pid: String): PermissionInfo {
        // Throws NameNotFoundException when the platform does not know the permission name.
        return application!!.packageManager.getPermissionInfo(pid, 0)
    }

    /**
     * Get permission description
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPermissionDescription(pid: String): String {
        return application!!.getString(application!!.packageManager.getPermissionInfo(pid, 0).descriptionRes)
    }

    /**
     * Get permissions description
     */
    fun getPermissionDescription(pids: Array<String>): Array<String> {
        val descriptions = ArrayList<String>()
        pids.forEach {
            // One unknown id throws out of the whole call; descriptions keep the input order.
            descriptions.add(application!!.getString(application!!.packageManager.getPermissionInfo(it, 0).descriptionRes))
        }
        return descriptions.toTypedArray()
    }

    /**
     * Request all not permitted permissions specified.
     */
    fun requestPermission(context: Activity, pids: Array<String>, success: () -> Unit): Boolean {
        var result = false
        val missing = checkSelfPermission(context, pids)
        // With nothing missing, success runs synchronously on the caller's thread and no dialog or
        // system request appears.
        if (missing.isEmpty()) {
            success()
            result = true
        } else {
            // The message lists the descriptions of all requested ids, not only the missing ones,
            // one per line.
            val defaultMsg = "请打开相关权限:\r\n" + getPermissionDescription(pids).joinToString(separator = "\r\n")
            val alertDialog = AlertDialog.Builder(context).setCancelable(false).setNeutralButton("去设置") { _, _ ->
            }.setNegativeButton("取消并退出") { _, _ ->
            }.setMessage(defaultMsg).create()
            alertDialog.show()
            // Listeners are replaced after show, so pressing these buttons no longer dismisses the
            // dialog; it stays up while the user visits settings.
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { startAppSettings(context) }
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { context.finish() }
            // Request code 1 is fixed; grants are detected by the polling below rather than from a
            // result callback.
            ActivityCompat.requestPermissions(context, missing, 1)
            // Polls once a second off the main thread until every permission is granted, then runs
            // success and closes the dialog on the UI thread; it stops when the activity is
            // closing ("取消并退出"). The method itself still returns false.
            doAsync {
                checkSelfPermission(context, pids)
                do {
                    Thread.sleep(1000)
                } while (checkSelfPermission(context, pids).isNotEmpty() && !context.isFinishing)
                // When the loop ends because the activity is finishing, both success and the
                // dismiss are skipped.
                if (context.isFinishing) return@doAsync
                uiThread {
                    success()
                    alertDialog.dismiss()
                }
            }
        }
        return result
    }

    /**
     * Start system app settings activity
     */
    fun startAppSettings(context: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Points the settings screen at this app's own package, opened in a new task, so the user
        // can grant permissions by hand.
        intent.data = Uri.parse("package:${application!!.packageName}")
        ActivityCompat.startActivity(context, intent, null)
    }
}
