/*
 * Checks the device and process helpers: the application's process id and name extensions, the
 * debug flag set through setDebug, ThreadWait's blocking until stop, the Build fields PhoneInfo
 * keeps, and where the bundle path lies.
 */
package com.soldavex.app.myidchannel2.utils

import android.os.Build
import android.os.Process
import com.soldavex.app.myidchannel2.AppHost
import com.soldavex.app.myidchannel2.HostTest
import com.soldavex.app.myidchannel2.utils.ext.getProcessId
import com.soldavex.app.myidchannel2.utils.ext.getProcessName
import com.soldavex.app.myidchannel2.utils.ext.isDebug
import com.soldavex.app.myidchannel2.utils.ext.setDebug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowProcess

class DeviceAndProcessTest : HostTest() {
    @Test
    fun processIdNameAndDebugFlag() {
        val app = AppHost.app
        // With a pid that no process has, the id still equals Process.myPid but the name lookup
        // gives null. With the JVM's real pid the name is found and contains "java".
        ShadowProcess.setPid(Int.MAX_VALUE)
        assertEquals(Process.myPid(), app.getProcessId())
        assertNull(app.getProcessName())
        ShadowProcess.setPid(ProcessHandle.current().pid().toInt())
        assertTrue(app.getProcessName()!!.contains("java"))

        app.setDebug(true)
        assertTrue(app.isDebug)
        app.setDebug(false)
        assertFalse(app.isDebug)
    }

    @Test
    fun threadWaitBlocksUntilStop() {
        val wait = ThreadWait(10)
        // The thread must still be blocked after 300 ms, and must end within 2 s of stop().
        val thread = Thread { wait.start() }.apply { start() }
        thread.join(300)
        assertTrue(thread.isAlive)
        wait.stop()
        thread.join(2000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun phoneInfoReadsBuild_andPathsLieInTheAppsFolder() {
        val info = PhoneInfo()
        // Reads PhoneInfo's private fields through reflection.
        fun field(name: String) = PhoneInfo::class.java.getDeclaredField(name).apply { isAccessible = true }.get(info)
        assertEquals(Build.MODEL, field("model"))
        assertEquals(Build.FINGERPRINT, field("fingerprint"))
        assertEquals(Build.SERIAL, field("serial"))
        assertTrue(Path.REACT_NATIVE_BUNDLE_PATH.startsWith(Path.APP_STORAGE))
        // The bundle folder lies inside the app's own storage folder under Android/data.
        assertTrue(Path.REACT_NATIVE_BUNDLE_PATH.endsWith("/Android/data/com.soldavex.app.myidchannel2/RNBundle/"))
    }
}
