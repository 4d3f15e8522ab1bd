/*
 * Checks, under Robolectric, the Activity extension functions for the soft keyboard, starting
 * activities by name, opening files, spotting session pages and reading the "jsonParams" extra.
 * Each test drives a fresh activity made in setUp. Results are read back through Robolectric
 * shadows: the input method manager's keyboard state, the next started intent and the latest
 * toast.
 */
package com.soldavex.app.myidchannel2.utils.ext

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import com.soldavex.app.myidchannel2.AppHost
import com.soldavex.app.myidchannel2.HostTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ActivityExtTest : HostTest() {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so each test begins with a
        // visible activity of its own.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun softKeyboard() {
        val view = EditText(activity)
        activity.setContentView(view)
        val ime = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        activity.showSoftInput(view)
        assertTrue(ime.isSoftInputVisible)
        activity.hideSoftInput(view)
        assertFalse(ime.isSoftInputVisible)
        // Robolectric's window insets never show the keyboard, so isSoftInputShow is false here.
        assertFalse(activity.isSoftInputShow)
        activity.showSoftInput()
        assertTrue(ime.isSoftInputVisible)
        // Without a view argument, the test expects the keyboard to stay visible.
        activity.hideSoftInput()
        assertTrue(ime.isSoftInputVisible)
    }

    @Test
    fun startActivityByShortOrFullName() {
        // A bare name resolves to a class under ui.activity in the app's own package, and the
        // bundle's entries become extras.
        activity.startActivity("Detail", Bundle().apply { putString("k", "v") })
        val byName = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity.packageName, "com.soldavex.app.myidchannel2.ui.activity.Detail"), byName.component)
        assertEquals("v", byName.getStringExtra("k"))
        // With an explicit package, the class name is used as given, and a null bundle leaves the
        // intent with no extras.
        activity.startActivity("other.app", "other.app.Screen", null)
        val byFullName = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("other.app", "other.app.Screen"), byFullName.component)
        assertNull(byFullName.extras)
    }

    @Test
    fun openFileViewsItsUriAndType_elseToasts() {
        // The registered mapping is what gives the pdf extension its application/pdf type in the
        // view intent.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        activity.openFile("/data/doc.pdf")
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.fromFile(File("/data/doc.pdf")), view.data)
        assertEquals("application/pdf", view.type)

        // From here on, Robolectric refuses to start intents that no activity resolves, so the
        // same call fails and shows the toast.
        shadowOf(AppHost.app).checkActivities(true)
        activity.openFile("/data/doc.pdf")
        assertEquals("open file fail", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sessionPagesAndJsonParams() {
        // Both the query form and the path form of the Session page count as session pages and
        // give false.
        assertFalse(activity.webAppSessionCheck("http://h/index.php?m=Main&v=Session"))
        assertFalse(activity.webAppSessionCheck("http://h/Module/Main/Session"))
        assertTrue(activity.webAppSessionCheck("http://h/Module/Main/Home"))

        val intent = Intent().putExtra("jsonParams", hashMapOf("a" to 1))
        assertEquals(1, activity.getJsonParams(intent)!!.getIntValue("a"))
        // A null intent falls back to the activity's own intent, which here still lacks the extra.
        assertNull(activity.getJsonParams(null))
        activity.intent = intent
        assertEquals(1, activity.getJsonParams(null)!!.getIntValue("a"))
    }
}
