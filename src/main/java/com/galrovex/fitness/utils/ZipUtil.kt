/*
 * Compresses one file into a zip whose only entry is named data.db, and extracts a zip by writing
 * entry data to a single target file. dbRootPath and dbPath are built once, on first use of the
 * object, from the parent directory of App.context.filesDir.
 */
package com.galrovex.fitness.utils

import com.galrovex.fitness.App

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtil {
    val dbRootPath: String = java.lang.String.format("%s/databases", App.context.filesDir.parent)
    val dbPath: String = java.lang.String.format("%s/databases/data.db", App.context.filesDir.parent)
    fun unzip(sourceFile: String, destFile: String) { // 定义输入输出流对象
        val zis = ZipInputStream(BufferedInputStream(FileInputStream(sourceFile)))
        // 读取Zip的数据
        val buff = ByteArray(1024)
        var readLen: Int
        // every entry is written to destFile
        try {
            // read() returns -1 at the end of the current entry rather than of the archive, so the
            // inner loop copies one entry per pass.
            while (zis.nextEntry != null) {
                val file = File(destFile)
                val fos = FileOutputStream(file)
                try {
                    while (zis.read(buff).also { readLen = it } != -1) {
                        fos.write(buff, 0, readLen)
                    }
                } finally {
                    fos.close()
                }
            }
        } finally {
            zis.close()
        }
    }

    fun zipFile(sourceFile: String, dstFile: String) {
        val buffer = ByteArray(1024)
        val fis = FileInputStream(sourceFile)
        val bis = BufferedInputStream(fis, 1024)
        val fos = FileOutputStream(File(dstFile))
        val zos = ZipOutputStream(BufferedOutputStream(fos))
        try {
            zos.putNextEntry(ZipEntry("data.db"))
            var count: Int
            count = bis.read(buffer, 0, 1024)
            while (count != -1) {
                zos.write(buffer, 0, count)
                count = bis.read(buffer, 0, 1024)
            }
        } finally {
            // Closing zos first finishes the archive by writing its central directory and flushes
            // the buffer before the file stream closes.
            zos.close()
            fos.close()
            bis.close()
        }
    }
}
