/*
 * Works out the name of the running process and whether it is the app's main process.
 * isMainProcess asks getProcessName once, then keeps the answer in two shared fields and returns
 * it on every later call. getProcessName first looks for the current pid in ActivityManager's
 * running processes. If that gives null or an empty name, it reads /proc/self/cmdline instead. If
 * both sources give an empty name, isMainProcess treats the process as the main one.
 */
package com.galrovex.fitness.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * 获取当前进程名和判断当前进程是否为主进程工具类
 */
object ProcessUtil {
    /**
     * Cached answer, meaningful only after isMainProcessValid has been set to true.
     */
    private var isMainProcess = false
    private var isMainProcessValid = false

    private fun getProcessNameByReading_cmdline(): String {
        val file = File("/proc/self/cmdline")
        // A missing or unreadable file path yields the empty string rather than null.
        if (!file.exists() || file.isDirectory) {
            return ""
        }
        var reader: BufferedReader? = null
        var processName = ""
        try {
            reader = BufferedReader(InputStreamReader(FileInputStream(file)))
            // readLine gives null at end of file, which is mapped to "" so the method never
            // returns null.
            processName = reader.readLine() ?: ""
            if (!TextUtils.isEmpty(processName)) {
                // The trim removes leading and trailing characters at or below space, which
                // includes the NUL bytes that separate and end cmdline entries.
                processName = processName.trim { it <= ' ' }
            }
        } catch (throwable: Exception) {
            // On any read failure the exception is printed and the empty string (or what was read
            // so far) is returned.
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        return processName
    }

    /**
     * 判断当前进程是否为主进程(主进程：指包名为app的进程)
     */
    fun isMainProcess(context: Context): Boolean {
        // 结果会被缓存，之后的调用直接沿用
        if (!isMainProcessValid) {
            val processName = getProcessName(context)

            // Equality is exact, so for package p a process named p:remote gives false, while an
            // unknown name gives true.
            isMainProcess = if (TextUtils.isEmpty(processName)) {
                // 如果获取进程名无效，则返回true
                true
            } else TextUtils.equals(context.packageName, processName)

            // 不管结果如何，只要本次判断isMainProcess为true或false均视为当前有效
            isMainProcessValid = true
        }

        return isMainProcess
    }

    /**
     * 获取当前进程名
     */
    /* 如果从ActivityManager获取进程名失败，则读/proc/self/cmdline，
   读取失败时返回的字符串为""，而不是空指针 */ fun getProcessName(context: Context): String? {
        var processName: String? = null
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses can be null, in which case the loop is skipped and the file fallback
        // decides.
        val processes = am.runningAppProcesses
        if (processes != null) {
            val iterator = processes.iterator()
            val pid = Process.myPid()
            while (iterator.hasNext()) {
                val info = iterator
                        .next()
                if (info.pid == pid) {
                    processName = info.processName
                    break
                }
            }
        }
        // Both null and "" from the ActivityManager path fall through to the /proc read.
        return if (!TextUtils.isEmpty(processName)) {
            processName
        } else getProcessNameByReading_cmdline()// 如果为null，尝试读该文件
    }
}
