/*
 * Finds the signed-in user's backup object in COS and turns its Last-Modified header into a local
 * date-and-time string. No user, no header, a service error or an unparsable date each yield "".
 * The companion supplies the service and bucket, and checkpoints data.db so a copy of it is whole.
 */
package com.galrovex.fitness.task

import android.content.Context
import android.text.format.DateFormat
import cn.bmob.v3.BmobUser
import com.galrovex.fitness.App
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.utils.MD5Util
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.model.`object`.HeadObjectRequest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Object-storage (COS) access; as a task, "last time" gives the time of the signed-in user's backup, or "" if none. */
class QCTask(context: Context) : DataAsyncTask<String>() {
    private val context = context.applicationContext

    override fun doInBackground(vararg params: String): String {
        if (params[0] != "last time") return ""
        val user = BmobUser.getCurrentUser(FPUser::class.java) ?: return ""
        // The account is the phone number when set, and otherwise the email.
        val account = if (user.mobilePhoneNumber.isNullOrEmpty()) user.email else user.mobilePhoneNumber
        // The key is backup/ followed by MD5 applied five times to the account plus ".zip", so
        // each account maps to one fixed key.
        val key = "backup/" + MD5Util.md5(MD5Util.md5(MD5Util.md5(MD5Util.md5(MD5Util.md5("$account.zip")))))
        val modified = try {
            service().headObject(HeadObjectRequest(bucket(), key)).headers["Last-Modified"]?.firstOrNull() ?: return ""
        } catch (e: CosXmlServiceException) {
            return ""
        }
        // Last-Modified is an HTTP date in GMT with English names, so it is parsed with Locale.US
        // and then shown in the device's formats.
        val http = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
        val date = http.parse(modified) ?: return ""
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date)
    }

    companion object {
        fun service(): CosXmlService = CosXmlService(App.context)

        fun bucket(): String = "fitness-data"

        /** Writes data.db's write-ahead log into the file itself, so that a copy of data.db is complete. */
        fun syncWAL() {
            val helper = DBHelper(App.context)
            // rawQuery is lazy; moveToFirst makes the checkpoint actually run.
            helper.writableDatabase.rawQuery("PRAGMA wal_checkpoint(FULL)", null).use { it.moveToFirst() }
            helper.close()
        }
    }
}
