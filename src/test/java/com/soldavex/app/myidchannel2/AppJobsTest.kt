/*
 * Runs the app end to end under Robolectric. Each test starts with the bundle folder deleted,
 * starts a local BundleServer whose URL is published in the RN_BUNDLE_SERVER system property, and
 * launches the launcher activity through AppHost. It then checks what the splash and main screens
 * show and which files end up in the bundle folder. server() either serves stubs/bundle-server as
 * it is, or builds a temporary root holding that folder's patch.zip and a written version answer.
 * runToMain chains launch, awaitStarted and follow to reach a running MainActivity. Each test
 * closes its server through use.
 */
package com.soldavex.app.myidchannel2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import bundleserver.BundleServer
import com.soldavex.app.myidchannel2.utils.AppUtil
import com.soldavex.app.myidchannel2.utils.Path
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's jobs, from its launcher against the stand-in bundle server. */
class AppJobsTest : HostTest() {
    @get:Rule
    val folder = TemporaryFolder()

    private val bundleDir get() = File(Path.REACT_NATIVE_BUNDLE_PATH)

    @Before
    fun freshInstall() {
        // The bundle folder is not temporary and would carry over between tests, so deleting it
        // makes every test a fresh install.
        bundleDir.deleteRecursively()
    }

    /** The stand-in server over stubs/bundle-server (version 2), or with another version answer. */
    private fun server(version: String? = null): BundleServer {
        val stubs = File("stubs/bundle-server")
        // With a version answer, a temporary root is used so that the stubs folder itself is never
        // changed.
        val root = if (version == null) stubs else folder.newFolder()
        if (version != null) {
            File(stubs, "android/patch.zip").copyTo(File(root, "android/patch.zip"))
            File(root, "android/version").writeText(version)
        }
        // The URL is published before the test launches anything.
        return BundleServer(root).also { System.setProperty("RN_BUNDLE_SERVER", it.url) }
    }

    /**
     * The first line of the installed bundle, which the tests search for the version name.
     */
    private fun installed() = File(bundleDir, "index.android.bundle").readLines().first()

    /**
     * Joins every visible text of the window with line breaks, so contains, startsWith and
     * endsWith can check both content and order.
     */
    private fun shown(activity: Activity) = AppHost.texts(activity.window.decorView).joinToString("\n")

    private fun runToMain(configure: Intent.() -> Unit = {}) =
            AppHost.follow(AppHost.awaitStarted(AppHost.launch(configure).get()))

    @Test
    fun splashAsksForStorageUntilGranted() {
        server().use {
            val start = AppHost.launch().get()
            assertEquals(Color.TRANSPARENT, start.window.statusBarColor)
            assertTrue(start.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(shown(start).isNotEmpty())
            assertTrue(AppHost.texts(dialog.window!!.decorView).joinToString().contains(
                    AppUtil.getPermissionDescription(Manifest.permission.WRITE_EXTERNAL_STORAGE)))

            // The neutral button opens this app's page in the system settings. The dialog stays up
            // and nothing is installed while the permission is still missing.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            val settings = generateSequence { shadowOf(start).nextStartedActivity }
                    .first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
            assertEquals("package:${start.packageName}", settings.dataString)
            assertTrue(dialog.isShowing)
            assertFalse(bundleDir.exists())

            // awaitStarted grants the permission that was asked for. The install then runs,
            // MainActivity is started and the dialog goes away.
            val main = AppHost.awaitStarted(start)
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            assertTrue(bundleDir.isDirectory)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun cancelClosesTheApp() {
        server().use {
            val start = AppHost.launch().get()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            assertTrue(start.isFinishing)
        }
    }

    @Test
    fun firstStartInstallsTheAssetsBundle_andTheSameVersionDownloadsNothing() {
        // The server answers with the same version the assets carry (1.0.0). Only the assets
        // bundle and its version file should be present, so nothing was downloaded.
        server("""{"versionCode":1,"versionName":"1.0.0"}""").use {
            AppHost.awaitStarted(AppHost.launch().get())
            assertEquals(listOf("index.android.bundle", "version"), bundleDir.list()!!.sorted())
            assertTrue(installed().contains("1.0.0"))
        }
    }

    @Test
    fun higherVersionIsDownloadedAndUnpacked() {
        server().use {
            val main = runToMain().get()
            // After an update, the version file holds the server's answer, the bundle names 1.0.1,
            // the main screen shows that bundle line, and patch.zip is removed after unpacking.
            assertEquals("""{"versionCode":2,"versionName":"1.0.1"}""", File(bundleDir, "version").readText())
            assertTrue(installed().contains("1.0.1"))
            assertTrue(shown(main).contains(installed()))
            assertFalse(File(bundleDir, "patch.zip").exists())
        }
    }

    @Test
    fun serverDownOrGarbageKeepsTheLocalBundle() {
        // null stands for a server that is closed before the launch; the other value is an answer
        // that is not JSON. In both cases the app still reaches MainActivity and keeps the assets
        // bundle.
        for (version in listOf(null, "<html>not json</html>")) {
            bundleDir.deleteRecursively()
            // For null, an empty version file is written, but the server is closed at once and
            // never answers.
            server(version ?: "").use {
                if (version == null) it.close()
                val main = AppHost.awaitStarted(AppHost.launch().get())
                assertEquals(MainActivity::class.java.name, main.component!!.className)
                assertTrue(installed().contains("1.0.0"))
            }
        }
    }

    @Test
    fun mainScreenAfterTwoSeconds_withTheClickedPush() {
        server().use {
            val begin = AppHost.now()
            val start = AppHost.launch {
                putExtra("title", "t")
                putExtra("content", "c")
                putExtra("custom_content", "x")
            }.get()
            val intent = AppHost.awaitStarted(start)
            // The splash stays up for at least 2000 ms of real time before the main screen starts.
            assertTrue(AppHost.now() - begin >= 2000)
            assertTrue(start.isFinishing)
            // The clicked push's title, content and custom_content extras are passed on, in that
            // order, as one "push" list, and the main screen shows that list as its launch
            // options.
            assertEquals(arrayListOf("t", "c", "x"), intent.getStringArrayListExtra("push"))
            assertTrue(shown(AppHost.follow(intent).get()).contains("launch options: {push=[t, c, x]}"))
        }
    }

    @Test
    fun reactNativeRunsTheInstalledBundle() {
        server().use {
            val intent = AppHost.awaitStarted(AppHost.launch().get())
            assertFalse(intent.hasExtra("push"))
            val main = AppHost.follow(intent).get()
            // The main screen lists the component name, the path of the bundle it runs, and the
            // launch options. With no push, the launch options are empty.
            assertTrue(shown(main).startsWith("component: myIDChannel2\nbundle: ${Path.REACT_NATIVE_BUNDLE_PATH}index.android.bundle\n"))
            assertTrue(shown(main).endsWith("launch options: {}"))
            assertEquals(12, AppHost.app.getReactNativeHost().getReactInstanceManager().packages.size)

            // With no keyboard up, the layout passes set the content child's height to the root
            // view's full height.
            val content = main.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(content.rootView.height, content.layoutParams.height)
        }
    }

    @Test
    fun withoutAnInstalledBundleRunsTheAssets() {
        // Built directly, without a launch, after the bundle folder was deleted, so there is no
        // installed bundle and the assets are run.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shown(main).contains("bundle: assets://index.android.bundle"))
    }

    @Test
    fun newPushReachesJavaScriptInOrder() {
        server().use {
            val main = runToMain()
            // Each new intent is passed on to JavaScript in the order it arrives: push extras as a
            // newPush event, and a view URI as a url event.
            main.newIntent(Intent().putStringArrayListExtra("push", arrayListOf("a", "b", "c")))
            main.newIntent(Intent().putStringArrayListExtra("push", arrayListOf("d")))
            main.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("myid://open")))
            assertTrue(shown(main.get()).endsWith("\nemit newPush {push=[a, b, c]}\nemit newPush {push=[d]}\nemit url myid://open"))
        }
    }

    @Test
    fun backGoesHomeAndKeepsTheApp() {
        server().use {
            val main = runToMain().get()
            // Back starts the home screen instead of finishing the activity, so the app stays
            // alive.
            main.onBackPressed()
            val home = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_MAIN, home.action)
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
            assertFalse(main.isFinishing)
        }
    }

    @Test
    fun startUpSetsTheApplicationAndCrashReporting() {
        // The application value used by the app is the instance Robolectric created, and crash
        // reporting has been given its app id.
        assertSame(AppHost.app, application)
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
    }
}
