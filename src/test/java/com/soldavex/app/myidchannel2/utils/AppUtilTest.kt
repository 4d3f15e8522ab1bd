/*
 * Checks AppUtil's permission helpers and their extension form against a plain Activity under
 * Robolectric. setUp registers the storage permission's info, applies AppTheme to the activity,
 * and grants INTERNET and CAMERA. That leaves WRITE_EXTERNAL_STORAGE as the only missing
 * permission, which lets each test tell the granted and missing paths apart.
 */
package com.soldavex.app.myidchannel2.utils

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import com.soldavex.app.myidchannel2.AppHost
import com.soldavex.app.myidchannel2.HostTest
import com.soldavex.app.myidchannel2.R
import com.soldavex.app.myidchannel2.utils.ext.requestPermission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppUtilTest : HostTest() {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppHost.registerStoragePermission()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        shadowOf(AppHost.app).grantPermissions(INTERNET, CAMERA)
    }

    @Test
    fun requestPermissionRunsAtOnceWhenGranted_elseOnceGranted() {
        var ran = 0
        // With the permission held, the callback runs at once and the call returns true. The
        // overload without a callback also returns true when every listed permission is held.
        assertTrue(AppUtil.requestPermission(activity, INTERNET) { ran++ })
        assertTrue(AppUtil.requestPermission(activity, INTERNET, CAMERA))
        assertEquals(1, ran)

        // For a missing permission, a dialog shows and the system request is made, but the
        // callback waits, so ran stays 1.
        activity.requestPermission(WRITE_EXTERNAL_STORAGE) { ran++ }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(1, ran)
        AppHost.grantAsked(activity)
        // The callback runs on the main looper after the grant, so the test idles until ran
        // reaches 2. By then the dialog has been dismissed.
        AppHost.await { ran.takeIf { it == 2 } }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun checkSelfPermissionGivesAllFromTheFirstMissingOne() {
        // After the first missing name, that name and every later one are returned, even CAMERA,
        // which is granted. So [INTERNET, WRITE_EXTERNAL_STORAGE, CAMERA] gives
        // [WRITE_EXTERNAL_STORAGE, CAMERA], and an array of granted names gives an empty array.
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA),
                AppUtil.checkSelfPermission(activity, arrayOf(INTERNET, WRITE_EXTERNAL_STORAGE, CAMERA)))
        assertArrayEquals(arrayOf<String>(), AppUtil.checkSelfPermission(activity, arrayOf(INTERNET, CAMERA)))
    }

    @Test
    fun rationaleWhenAnyNeedsIt() {
        // The result is true when any listed permission needs a rationale, and false for an empty
        // array.
        shadowOf(AppHost.app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        assertTrue(AppUtil.shouldShowRequestPermissionsRationale(activity, arrayOf(INTERNET, CAMERA)))
        assertFalse(AppUtil.shouldShowRequestPermissionsRationale(activity, arrayOf(INTERNET)))
        assertFalse(AppUtil.shouldShowRequestPermissionsRationale(activity, arrayOf()))
    }

    @Test
    fun permissionInfoAndDescriptions_unknownNameThrows() {
        assertEquals(WRITE_EXTERNAL_STORAGE, AppUtil.getPermissionInfo(WRITE_EXTERNAL_STORAGE).name)
        assertEquals(AppUtil.getPermissionDescription(WRITE_EXTERNAL_STORAGE),
                AppUtil.getPermissionDescription(arrayOf(WRITE_EXTERNAL_STORAGE)).single())
        // Both an unknown single name and an array holding one unknown name must throw
        // NameNotFoundException. The AssertionError thrown when a call returns normally is not
        // caught here, so it fails the test.
        for (call in listOf({ AppUtil.getPermissionInfo("no.such") },
                { AppUtil.getPermissionDescription(arrayOf(WRITE_EXTERNAL_STORAGE, "no.such")) })) {
            try {
                call()
                throw AssertionError("no NameNotFoundException")
            } catch (expected: PackageManager.NameNotFoundException) {
            }
        }
    }

    @Test
    fun startAppSettingsOpensThisAppsDetails() {
        AppUtil.startAppSettings(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The intent targets this package's URI and carries FLAG_ACTIVITY_NEW_TASK.
        assertEquals("package:com.soldavex.app.myidchannel2", intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
