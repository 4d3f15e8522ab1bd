package com.soldavex.app.myidchannel2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.soloader.SoLoader
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Clock

/**
 * Does the host's part, as a device would: starts the manifest's launcher activity, grants the
 * storage permission when the app asks for it, and follows the activities that the app starts.
 */
object AppHost {
    /**
     * The cast holds only while the manifest's application class is MainApplication.
     */
    val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /** Real time: Robolectric's clock stands still while the main looper only idles. */
    fun now() = Clock.systemUTC().millis()

    /** A device knows the framework's permission info, as Robolectric does not. */
    fun registerStoragePermission() {
        val info = PermissionInfo()
        info.name = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // The package "android" makes it a framework permission, whose description is in the
        // system resources.
        info.packageName = "android"
        info.descriptionRes = app.resources.getIdentifier("permdesc_sdcardWrite", "string", "android")
        shadowOf(app.packageManager).addPermissionInfo(info)
    }

    fun launch(configure: Intent.() -> Unit = {}): ActivityController<Activity> {
        registerStoragePermission()
        // The !! fails when the manifest has no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Extras are added before the activity is built, so they arrive in onCreate.
        intent.configure()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup()
    }

    fun grantAsked(activity: Activity) {
        // This grants only the last request. Nothing happens when the activity asked for none.
        shadowOf(activity).lastRequestedPermission?.let { shadowOf(app).grantPermissions(*it.requestedPermissions) }
    }

    /** Runs the main looper until the activity starts one of the app's, granting what it asks for. */
    fun awaitStarted(activity: Activity): Intent = await {
        grantAsked(activity)
        // Intents read here are used up. Ones for other packages, such as settings, are passed
        // over, and the sequence ends at the first null.
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.packageName == app.packageName }
    }

    /** Runs the main looper until what gives a value, for 20 s at most. */
    fun <T> await(what: () -> T?): T {
        // The deadline uses the real clock, since the looper's clock does not move between idles.
        val end = now() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            // The check comes after what(), so a value ready at the deadline still counts.
            check(now() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * MainActivity is built from the intent the splash started, as the system would do.
     */
    fun follow(intent: Intent): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** The texts that a view shows, in the order of the view tree. */
    fun texts(view: View): List<String> = when {
        // Hidden views add nothing, whether INVISIBLE or GONE, and neither do their children.
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped, so a blank TextView adds no line.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Runs under Robolectric, whose JVM has no native library folder for SoLoader to read. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    companion object {
        /**
         * This runs once per test class, before any of its tests.
         */
        @BeforeClass
        @JvmStatic
        fun loadLibrariesFromJvm() = SoLoader.setInTestMode()
    }
}
