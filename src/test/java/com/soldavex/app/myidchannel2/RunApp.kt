/*
 * Runs the app once and prints what a user would see, without asserting anything. It starts a
 * BundleServer, publishes its URL, and launches the launcher activity, then prints its texts and
 * those of any dialog. AppHost then grants the storage permission, and the texts of the started
 * main activity are printed.
 */
package com.soldavex.app.myidchannel2

import bundleserver.BundleServer
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The README's run command: the app from its launcher, against the stand-in bundle server. */
class RunApp : HostTest() {
    @Test
    fun run() {
        BundleServer().use { server ->
            System.setProperty("RN_BUNDLE_SERVER", server.url)
            println("bundle server (stand-in): ${server.url}")
            val start = AppHost.launch().get()
            println("== ${start.localClassName}\n" + AppHost.texts(start.window.decorView).joinToString("\n"))
            ShadowDialog.getLatestDialog()?.let { println("== dialog\n" + AppHost.texts(it.window!!.decorView).joinToString("\n")) }
            println("(the host grants the storage permission when asked)")
            val main = AppHost.follow(AppHost.awaitStarted(start)).get()
            println("== ${main.localClassName}\n" + AppHost.texts(main.window.decorView).joinToString("\n"))
        }
    }
}
