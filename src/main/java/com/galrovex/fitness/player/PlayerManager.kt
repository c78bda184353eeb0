/*
 * Lazily builds one shared media cache, database provider and download manager for the process, so
 * playback and downloads read and write the same on-disk cache. Playback goes through
 * buildDataSourceFactory, which wraps an HTTP-backed default source in a caching source. Downloads
 * go through getDownloadManager, which builds its DownloadManager once over that same cache. Both
 * paths reach getDownloadCache, which resolves the directory and database provider before creating
 * the cache. Each piece of state sits in a nullable field that is filled on first call and never
 * cleared.
 */
package com.galrovex.fitness.player

import android.util.Log
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.galrovex.fitness.App
import com.galrovex.fitness.R
import java.io.File

object PlayerManager {

    private const val TAG = "PlayerManager"

    /**
     * Cache ceiling of 200 MiB (200 × 1024 × 1024 = 209,715,200 bytes); once the cache passes
     * this, the least-recently-used evictor removes the oldest content.
     */
    private const val MAX_CACHE_SIZE = 200L * 1024L * 1024L
    /**
     * Largest chunk the cache sink writes into a single cache file (10 MiB), so a longer stream is
     * split across several files.
     */
    private const val MAX_FILE_SIZE = 10L * 1024L * 1024L
    /**
     * Names of legacy action files under the download directory; initDownloadManager migrates them
     * into the download index.
     */
    private const val DOWNLOAD_ACTION_FILE = "actions"
    private const val DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions"
    private const val DOWNLOAD_DIRECTORY = "videos"

    private var downloadManager: DownloadManager? = null
    private var downloadDirectory: File? = null
    private var downloadCache: Cache? = null
    private var databaseProvider: DatabaseProvider? = null

    fun buildDataSourceFactory(): DataSource.Factory {
        return buildCacheDataSourceFactory(
            DefaultDataSourceFactory(App.context, buildHttpDataSourceFactory()),
            getDownloadCache()
        )
    }

    fun getDownloadManager(): DownloadManager {
        initDownloadManager()
        return downloadManager!!
    }

    private fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(
            Util.getUserAgent(
                App.context, App.context.getString(R.string.app_name)
            )
        )
    }

    private fun buildCacheDataSourceFactory(
        upstreamFactory: DataSource.Factory,
        cache: Cache
    ): CacheDataSourceFactory {
        // FLAG_IGNORE_CACHE_ON_ERROR makes a request fall back to upstream for the rest of its
        // reads after a cache read error. Cached data is read with plain file sources, and writes
        // go through the size-capped sink; the trailing null means no event listener.
        return CacheDataSourceFactory(cache,
            upstreamFactory,
            FileDataSourceFactory(),
            CacheDataSinkFactory(cache, MAX_FILE_SIZE),
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null)
    }

    /**
     * Synchronized because SimpleCache allows only one instance per folder, so two threads racing
     * through the null check could otherwise each try to build one.
     */
    @Synchronized
    private fun getDownloadCache(): Cache {
        if (downloadCache == null) {
            val downloadContentDirectory =
                File(getDownloadDirectory(), DOWNLOAD_DIRECTORY)
            downloadCache = SimpleCache(
                downloadContentDirectory,
                LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE),
                getDatabaseProvider()
            )
        }
        return downloadCache!!
    }

    /**
     * Prefers app-specific external storage and falls back to internal filesDir when
     * getExternalFilesDir returns null, for example when external storage is not mounted; the
     * choice is kept for the life of the process.
     */
    private fun getDownloadDirectory(): File {
        if (downloadDirectory == null) {
            downloadDirectory = App.context.getExternalFilesDir(null)
            if (downloadDirectory == null) {
                downloadDirectory = App.context.filesDir
            }
        }
        return downloadDirectory!!
    }

    /**
     * Not synchronized itself; the callers shown are the synchronized getDownloadCache and
     * initDownloadManager, which hold the same object lock.
     */
    private fun getDatabaseProvider(): DatabaseProvider {
        if (databaseProvider == null) {
            databaseProvider = ExoDatabaseProvider(App.context)
        }
        return databaseProvider!!
    }

    @Synchronized
    private fun initDownloadManager() {
        if (downloadManager == null) {
            val downloadIndex = DefaultDownloadIndex(getDatabaseProvider())
            // The plain action file is migrated first, then the tracker file, whose entries are
            // added as completed; both run before DownloadManager is created, so it starts with
            // the migrated downloads.
            upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, false)
            upgradeActionFile(DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, true)
            // Downloads write into the shared cache straight from HTTP, without the
            // DefaultDataSourceFactory wrapper used for playback.
            val cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(getDownloadCache()).setUpstreamDataSourceFactory(buildHttpDataSourceFactory())
            downloadManager = DownloadManager(
                App.context,
                downloadIndex,
                DefaultDownloaderFactory(cacheDataSourceFactory)
            )
        }
    }

    private fun upgradeActionFile(
        fileName: String, downloadIndex: DefaultDownloadIndex,
        addNewDownloadsAsCompleted: Boolean
    ) {
        try {
            // Moves the legacy file's entries into the index and deletes the file; deleteOnFailure
            // set to true removes the file even when parsing fails, so a bad file is not retried
            // on every start.
            ActionFileUpgradeUtil.upgradeAndDelete(
                File(getDownloadDirectory(), fileName),  /* downloadIdProvider= */
                null,
                downloadIndex,  /* deleteOnFailure= */
                true,
                addNewDownloadsAsCompleted
            )
        } catch (e: Exception) {
            // Failures are logged and swallowed so that a broken migration does not stop the
            // download manager from being built.
            Log.e(TAG, "Failed to upgrade action file: $fileName", e)
        }
    }
}
