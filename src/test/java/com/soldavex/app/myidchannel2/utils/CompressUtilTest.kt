/*
 * Tests CompressUtil's LZMA round trip and its two unzip entry points, one taking a file path and
 * one reading through an input stream. Archives are built in a temporary folder by zip(). The
 * unzip test runs the same steps against both entry points: a first extract, a clashing extract
 * with overwrite off, then on, a missing archive and a truncated one. After the first extract,
 * isOpen checks through /proc/self/fd that the archive file was released.
 */
package com.soldavex.app.myidchannel2.utils

import com.soldavex.app.myidchannel2.HostTest
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CompressUtilTest : HostTest() {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun lzmaRoundTrip() {
        val text = "myIDChannel2 ".repeat(5000).toByteArray()
        // 5000 copies of a 13-character phrase make 65000 bytes, which must shrink below 6500. The
        // empty array must also survive the round trip.
        assertTrue(CompressUtil.EncodeLZMA(text).size < text.size / 10)
        for (data in listOf(text, ByteArray(0))) {
            assertArrayEquals(data, CompressUtil.DecodeLZMA(CompressUtil.EncodeLZMA(data)))
        }
    }

    /** A zip of these entries; a null content makes a folder entry. */
    private fun zip(vararg entries: Pair<String, String?>): String {
        val file = folder.newFile()
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (name, content) ->
                out.putNextEntry(ZipEntry(name))
                content?.let { out.write(it.toByteArray()) }
            }
        }
        return file.path
    }

    @Test
    fun unzipKeepsOrOverridesAndSkipsEntriesLeavingTheFolder() {
        for (unzip in listOf<(String?, String, Boolean) -> Unit>(CompressUtil::decompressZipFile, CompressUtil::decompressZipInputStream)) {
            val dir = File(folder.newFolder(), "out").path
            // "sub/" with no content becomes a folder entry. "../evil.txt" would resolve outside
            // dir, so it must be skipped.
            val archive = zip("a.txt" to "1", "sub/" to null, "sub/b.txt" to "2", "../evil.txt" to "x")
            unzip(archive, dir, false)
            assertFalse(isOpen(archive))
            assertEquals("1", File(dir, "a.txt").readText())
            assertEquals("2", File(dir, "sub/b.txt").readText())
            assertFalse(File(dir, "../evil.txt").exists())

            unzip(zip("sub/b.txt" to "3", "nofolder/c.txt" to "4"), dir, false)
            // With overwrite off, an existing file is kept and the new content goes to a name with
            // the copy_ prefix in the same folder. A folder that does not exist yet is created.
            assertEquals("3", File(dir, "sub/copy_b.txt").readText())
            assertEquals("4", File(dir, "nofolder/c.txt").readText())

            unzip(zip("a.txt" to "new"), dir, false)
            assertEquals("1", File(dir, "a.txt").readText())
            assertEquals("new", File(dir, "copy_a.txt").readText())

            // With overwrite on, the existing file is replaced in place.
            unzip(zip("a.txt" to "newer"), dir, true)
            assertEquals("newer", File(dir, "a.txt").readText())

            // A missing archive returns without throwing.
            unzip(File(folder.root, "missing.zip").path, dir, true)
            // Keeps only the first 40 bytes of a real zip, so reading stops partway through an
            // entry and must raise IOException.
            val cut = folder.newFile().apply { writeBytes(File(zip("a.txt" to "1".repeat(1000))).readBytes().copyOf(40)) }
            assertThrows(IOException::class.java) { unzip(cut.path, dir, true) }
        }
    }

    /** Whether this process still holds the file open. */
    private fun isOpen(path: String) = File("/proc/self/fd").listFiles()!!.any {
        // Compares each descriptor's link target with the file's real path. A descriptor whose
        // link can't be read counts as no match.
        runCatching { Files.readSymbolicLink(it.toPath()) }.getOrNull() == File(path).toPath().toRealPath()
    }
}
