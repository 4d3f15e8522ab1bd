/*
 * Compresses and decompresses byte arrays with LZMA and extracts zip archives into a directory.
 * EncodeLZMA writes a 5-byte property header followed by an end-marked stream, and DecodeLZMA
 * reads that header back before decoding up to the marker. The two zip extractors share the same
 * containment check, directory handling and copy_ naming for files that already exist.
 * decompressZipFile opens entries through ZipFile, while decompressZipInputStream walks them in
 * stored order from one stream. If the archive file does not exist, either extractor returns
 * without creating the target directory.
 */
package com.soldavex.app.myidchannel2.utils

import SevenZip.Compression.LZMA.Decoder
import SevenZip.Compression.LZMA.Encoder
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

object CompressUtil {
    // LZMA
    @Throws(IOException::class)
    fun EncodeLZMA(content: ByteArray): ByteArray {
        val inStream = ByteArrayInputStream(content)
        // This is only the initial capacity and the buffer grows as needed: for 1000 input bytes
        // it is 1000 * 1.1 + 16384 = 17484.
        val outStream = ByteArrayOutputStream((content.size.toDouble() * 1.1 + (16 * 1024)).toInt())
        val encoder = Encoder()
        // The end marker is needed because the sizes passed to Code are -1, so no length is stored
        // for the decoder.
        encoder.SetEndMarkerMode(true)
        // These property bytes form the 5-byte header that DecodeLZMA reads first.
        encoder.WriteCoderProperties(outStream)
        encoder.Code(inStream, outStream, -1, -1, null)
        return outStream.toByteArray()
    }

    @Throws(IOException::class)
    fun DecodeLZMA(code: ByteArray): ByteArray {
        val inStream = ByteArrayInputStream(code)
        val outStream = ByteArrayOutputStream()
        val decoder = Decoder()
        val properties = ByteArray(5)
        // These must be the 5 header bytes written by WriteCoderProperties; the remaining bytes
        // are the coded stream.
        inStream.read(properties, 0, 5)
        decoder.SetDecoderProperties(properties)
        // An output size of -1 makes decoding run until the end marker.
        decoder.Code(inStream, outStream, -1)
        return outStream.toByteArray()
    }

    // zip 文件完整读取解压，方便可控地读取写入
    @Throws(IOException::class)
    fun decompressZipFile(path: String?, dir: String, override: Boolean = false) {
        val zip = File(path)
        if (!zip.exists()) return
        val dirFile = File(dir)
        if (!dirFile.exists()) dirFile.mkdirs()
        // entries must stay inside the target directory
        val dirPath = dirFile.canonicalPath + File.separator

        val zipFile = ZipFile(path)
        try {
            val entryEnum = zipFile.entries()
            while (entryEnum.hasMoreElements()) {
                val zipEnt = entryEnum.nextElement()
                // For example, with dir /out, entry ../x resolves to /x, which lacks the /out/
                // prefix, so it is skipped; ordinary entries pass.
                if (!File(dir + File.separator + zipEnt.name).canonicalPath.startsWith(dirPath)) continue
                if (zipEnt.isDirectory) {//是文件夹，先创建跟目录
                    // Directory entry names end with a slash, which is dropped here: a/b/ becomes
                    // a/b.
                    val dirstr = dir + File.separator + zipEnt.name.substring(0, zipEnt.name.length - 1)
                    val dirF = File(dirstr)
                    if (!dirF.exists()) dirF.mkdirs()
                } else {
                    val targetFile = File(dir + File.separator + zipEnt.name)
                    // Parents are created here because a file entry can appear without, or before,
                    // its directory entry.
                    val dirParent = File(targetFile.parent)
                    if (!dirParent.exists()) dirParent.mkdirs()
                    if (targetFile.exists()) {//若存在
                        if (!override) {//不覆盖，新生成文件
                            // Without override an existing file is kept and the entry goes to
                            // "copy_" plus its file name, beside it; an existing copy is overwritten.
                            val newfile = File(targetFile.parent, "copy_" + targetFile.name)
                            newfile.createNewFile()
                            val bis = BufferedInputStream(zipFile.getInputStream(zipEnt))
                            val fos = FileOutputStream(newfile)
                            var len: Int
                            val buffer = ByteArray(1024)
                            while (true) {
                                len = bis.read(buffer)
                                if (len == -1) break
                                fos.write(buffer, 0, len)
                                fos.flush()
                            }
                            fos.close()
                            continue
                        }
                        // With override, the old file is deleted and recreated empty before the
                        // entry is written into it.
                        targetFile.delete()
                    }
                    targetFile.createNewFile()
                    val bis = BufferedInputStream(zipFile.getInputStream(zipEnt))
                    val fos = FileOutputStream(targetFile)
                    var len: Int
                    val buffer = ByteArray(1024)
                    while (true) {
                        len = bis.read(buffer)
                        if (len == -1) break
                        fos.write(buffer, 0, len)
                        fos.flush()
                    }
                    fos.close()
                    bis.close()

                }
            }
        } finally {
            // The archive is closed even when an entry fails and the exception propagates.
            zipFile.close()
        }
    }

    @Throws(IOException::class)
    fun decompressZipInputStream(path: String?, dir: String, override: Boolean = false) {
        val zip = File(path)
        if (!zip.exists()) return
        val dirFile = File(dir)
        if (!dirFile.exists()) dirFile.mkdirs()
        // entries must stay inside the target directory
        val dirPath = dirFile.canonicalPath + File.separator
        // Entries come in stored order, and each entry's bytes are read from zipInput itself
        // rather than from a separate stream.
        val zipInput = ZipInputStream(FileInputStream(path))
        try {
            var entry = zipInput.nextEntry
            while (entry != null) {
                // Applies the same containment check; the next entry is fetched before continue,
                // otherwise the loop would test this entry forever.
                if (!File(dir + File.separator + entry.name).canonicalPath.startsWith(dirPath)) {
                    entry = zipInput.nextEntry
                    continue
                }
                if (entry.isDirectory) {//是文件夹，先创建跟目录
                    val dirstr = dir + File.separator + entry.name.substring(0, entry.name.length - 1)
                    val dirF = File(dirstr)
                    if (!dirF.exists()) dirF.mkdirs()
                } else {
                    var targetFile = File(dir + File.separator + entry.name)
                    val dirParent = File(targetFile.parent)
                    if (!dirParent.exists()) dirParent.mkdirs()
                    if (targetFile.exists()) {//若存在
                        if (!override) {//不覆盖，新生成文件
                            // Without override, the data goes to copy_ plus the name beside the
                            // original, and an existing copy is truncated when FileOutputStream
                            // opens it.
                            targetFile = File(targetFile.parent, "copy_" + targetFile.name)
                        } else {
                            targetFile.delete()
                        }
                    }
                    targetFile.createNewFile()
                    val fos = FileOutputStream(targetFile)
                    var len: Int
                    val buffer = ByteArray(1024)
                    while (true) {
                        // read returns -1 at the end of the current entry, not of the archive;
                        // nextEntry then moves on.
                        len = zipInput.read(buffer)
                        if (len == -1) break
                        fos.write(buffer, 0, len)
                        fos.flush()
                    }
                    fos.close()
                }
                entry = zipInput.nextEntry
            }
        } catch (ex: Exception) {
            // The exception is logged and then rethrown unchanged, so callers still see the
            // failure.
            ex.printStackTrace()
            throw ex
        } finally {
            // Closing the zip stream also closes the underlying FileInputStream.
            zipInput.close()
        }
    }

}
