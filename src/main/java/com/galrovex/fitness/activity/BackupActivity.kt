/*
 * Lets a signed-in user back up the local database to a Tencent COS bucket and restore it from
 * there. On creation it reads the current Bmob user and, when one exists, starts a background
 * query whose callback fills the last-backup label. Both buttons show a confirmation dialog before
 * backup() or restore() run. Each of these derives the same object key from the account, so a
 * restore fetches whatever the latest backup wrote. Transfer results arrive through COS listeners,
 * which post UI changes with runOnUiThread and dismiss the shared loading indicator.
 */
package com.galrovex.fitness.activity

import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Bundle
import android.os.Process
import android.widget.Toast
import cn.bmob.v3.BmobUser
import com.galrovex.fitness.App
import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.QCTask
import com.galrovex.fitness.utils.MD5Util
import com.galrovex.fitness.utils.ZipUtil
import com.galrovex.fitness.view.LoadingDialog
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.stat.StatService
import kotlinx.android.synthetic.main.activity_backup.*
import java.io.File
import kotlin.system.exitProcess

class BackupActivity : BaseActivity() {

    /**
     * Null when no user is signed in; backupPressed and restorePressed check it, so backup() and
     * restore() may assume it is set.
     */
    private var user: FPUser? = null
    /**
     * Created in onCreate and shown for the length of one transfer; every listener branch
     * dismisses it.
     */
    var indicator: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)
        setSupportActionBar(toolbar)

        indicator = LoadingDialog(this)
        user = BmobUser.getCurrentUser(FPUser::class.java)
        if (user != null) {
            // lastBackupCallback is a property initialized at construction, so it is already set
            // when this runs from onCreate.
            lastBackup()
        } else {
            last_value_tv.text = resources.getString(R.string.not_backup_yet)
        }

        backup_now.setOnClickListener {
            backupPressed()
        }

        restore_backup.setOnClickListener {
            restorePressed()
        }
    }

    private fun backupPressed() {
        if (user == null) {
            Toast.makeText(this, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
        } else {
            AlertDialog.Builder(this)
                    .setTitle(R.string.sure_to_backup)
                    .setMessage(R.string.last_backup_overwrote)
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.ok) { _, _ -> backup() }
                    .show()
        }
    }

    private fun backup() {
        indicator!!.show()
        // Runs before the archive is built; the zip below copies ZipUtil.dbPath as it is on disk
        // at that moment.
        QCTask.syncWAL()

        // md5(md5(md5(md5(md5(phone or email + ".zip")))))
        val account: String = if (user!!.mobilePhoneNumber.isNullOrEmpty()) user!!.email else user!!.mobilePhoneNumber
        // The phone number is used when present and non-empty, otherwise the email. The result of
        // five nested MD5Util.md5 calls is both the local zip name and the last segment of the
        // object key, and restore() repeats the same chain so both meet on one key.
        val backupName = MD5Util.md5(MD5Util.md5(MD5Util.md5(MD5Util.md5(MD5Util.md5("$account.zip")))))
        val zipFilePath = ZipUtil.dbRootPath + "/" + backupName

        // The zip is written into dbRootPath under the derived name, and this path is what gets
        // uploaded.
        ZipUtil.zipFile(ZipUtil.dbPath, zipFilePath)

        val configuration = TransferConfig.Builder().build()
        val transferManager = TransferManager(QCTask.service(), configuration)

        val bucket = QCTask.bucket()
        val cosPath = "backup/$backupName"  // 对象在存储桶中的位置标识符，即称对象键
        val srcPath = zipFilePath  //本地文件的绝对路径

        // 若存在初始化分块上传的 UploadId，则赋值对应的 uploadId 值用于续传，否则，赋值 null
        val uploadId: String? = null

        // A null uploadId makes COS begin a new upload rather than resume one; the key is the same
        // on every backup, so a new backup replaces the previous object, as the confirmation
        // dialog warns.
        transferManager.upload(bucket, cosPath, srcPath, uploadId).cosXmlResultListener = object : CosXmlResultListener {
            override fun onSuccess(cosXmlRequest: CosXmlRequest?, cosXmlResult: CosXmlResult?) {
                // Listener callbacks are not assumed to be on the main thread, so view and toast
                // work is posted.
                runOnUiThread {
                    indicator!!.dismiss()
                    Toast.makeText(this@BackupActivity, R.string.save_successfully, Toast.LENGTH_SHORT).show()
                    last_value_tv.text = resources.getString(R.string.just_now)
                }
            }

            override fun onFail(cosXmlRequest: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                runOnUiThread {
                    indicator!!.dismiss()
                    // Shows whichever exception is non-null, preferring the client-side one; if
                    // both are null the toast text is null.
                    Toast.makeText(this@BackupActivity, (clientException ?: serviceException)?.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Logged right after the transfer is started, whatever its later outcome.
        StatService.trackCustomKVEvent(this, "backup_backup", null)
    }

    private fun restorePressed() {
        if (user == null) {
            Toast.makeText(this, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
        } else {
            AlertDialog.Builder(this)
                    .setTitle(R.string.sure_to_restore)
                    .setMessage(R.string.all_data_overwrote)
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.ok) { _, _ -> restore() }
                    .show()
        }
    }

    /**
     * Runs QCTask with the argument "last time" on the shared thread pool, so it need not wait
     * behind other AsyncTasks; the answer arrives in lastBackupCallback.
     */
    private fun lastBackup() {
        val task = QCTask(this)
        task.setTaskCallback(lastBackupCallback)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"last time")

    }

    private val lastBackupCallback = object : DataAsyncTask.Callback<String> {
        override fun onDataTaskStart() {
        }

        override fun onDataTaskResult(t: String?) {
            // A null or empty result shows the not-backed-up placeholder; any other value is shown
            // as-is.
            if (t.isNullOrEmpty()) {
                last_value_tv.text = resources.getString(R.string.not_backup_yet)
            } else {
                last_value_tv.text = t
            }
        }

        override fun onDataTaskCancelled() {
        }
    }

    private fun restore() {
        indicator!!.show()

        val cosXmlService = QCTask.service()
        val bucket = QCTask.bucket()
        // md5(md5(md5(md5(md5(phone or email + ".zip")))))
        val account: String = if (user!!.mobilePhoneNumber.isNullOrEmpty()) user!!.email else user!!.mobilePhoneNumber
        // Same chain as in backup(), so this resolves to the object that backup() uploaded for
        // this account.
        val backupName = MD5Util.md5(MD5Util.md5(MD5Util.md5(MD5Util.md5(MD5Util.md5("$account.zip")))))
        val cosPath = "backup/$backupName"

        val savePath = ZipUtil.dbRootPath
        val configuration = TransferConfig.Builder().build()
        val transferManager = TransferManager(cosXmlService, configuration)

        // 下载
        val cosxmlDownloadTask = transferManager.download(App.context, bucket, cosPath, savePath, null)
        // The download is saved into dbRootPath, where it gets the same file name the backup zip
        // had locally.
        cosxmlDownloadTask.cosXmlResultListener = object : CosXmlResultListener {
            override fun onSuccess(cosXmlRequest: CosXmlRequest?, cosXmlResult: CosXmlResult?) {
                // 解压文件
                val zipFilePath = savePath + "/" + backupName
                val extractTo = ZipUtil.dbPath
                // Unzipping, file deletions and cache removal run in the listener itself; only the
                // dialog and indicator work is posted to the UI thread.
                ZipUtil.unzip(zipFilePath, extractTo)
                // 删除-shm -wal
                val shm = "$savePath/data.db-shm"
                val wal = "$savePath/data.db-wal"
                // delete() returns false when a file is absent, so a missing -shm or -wal file
                // does not stop the restore.
                File(shm).delete()
                File(wal).delete()
                // 删除外部缓存目录
                externalCacheDir!!.deleteRecursively()
                runOnUiThread {
                    indicator!!.dismiss()
                    AlertDialog.Builder(this@BackupActivity)
                            .setTitle(R.string.successfully)
                            .setMessage(R.string.please_restart)
                            .setPositiveButton(R.string.ok) { _, _ ->
                                finishAffinity()
                                // After every activity in the task is finished, the process is
                                // killed and exitProcess follows, so the app has to be launched
                                // again to run on the restored data.
                                Process.killProcess(Process.myPid())
                                exitProcess(0)
                            }.show()
                }

            }

            override fun onFail(cosXmlRequest: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                runOnUiThread {
                    indicator!!.dismiss()
                    Toast.makeText(this@BackupActivity, (clientException ?: serviceException)?.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }


        // Logged as soon as the download is queued, before success or failure is known.
        StatService.trackCustomKVEvent(this, "backup_restore", null)
    }

}
