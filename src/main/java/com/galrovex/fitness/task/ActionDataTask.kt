/*
 * Base for tasks that use the bundled "actions" database, giving subclasses its path under
 * filesDir and a way to copy it out of the assets before first use.
 */
package com.galrovex.fitness.task

import android.content.Context
import java.io.File

abstract class ActionDataTask<T>(context: Context) : DataAsyncTask<T>() {

    protected val dbFile = File(context.filesDir, DB_NAME)

    private val assetManager = context.assets

    // Copies the bundled database out of the assets on first use
    protected fun initDBIfNotExists() {
        if (dbFile.isFile) return
        // The copy is written to a ".tmp" file and then renamed, so dbFile only appears once fully
        // written; an interrupted copy leaves dbFile absent, and the next call copies again.
        assetManager.open(DB_NAME).use { input ->
            val tmpFile = File(dbFile.absolutePath + ".tmp")
            tmpFile.writeBytes(input.readBytes())
            tmpFile.renameTo(dbFile)
        }
    }

    companion object {
        private const val DB_NAME = "actions"
    }
}
