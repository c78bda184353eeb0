/*
 * Builds the settings screen, where most rows open another activity and two switches store the
 * weight and length units. The account row signs the current user out, and a label shows the
 * installed package's version. Clearing data, after a confirmation dialog, deletes the app's
 * databases and caches and, on success, offers to end the process.
 */
package com.galrovex.fitness.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import cn.bmob.v3.BmobUser
import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.utils.UnitUtil
import com.tencent.stat.StatService
import java.io.File
import kotlin.system.exitProcess

class SettingsActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Both legal documents open in WebViewActivity through the same "url" extra that
        // RouterActivity uses.
        val privacyTV = findViewById<TextView>(R.id.privacy)
        privacyTV.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "http://docs.example/app隐私协议")
            startActivity(intent)
        }

        val termsTV = findViewById<TextView>(R.id.terms)
        termsTV.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "http://docs.example/fitpal用户服务协议")
            startActivity(intent)
        }

        val measureTV = findViewById<TextView>(R.id.body_measure)
        measureTV.setOnClickListener {
            val intent = Intent(this, BodyStatActivity::class.java)
            startActivity(intent)
        }

        val repCalTV = findViewById<TextView>(R.id.rep_cal)
        repCalTV.setOnClickListener {
            val intent = Intent(this, OneRepMaxActivity::class.java)
            startActivity(intent)
        }

        val backupTV = findViewById<TextView>(R.id.backup)
        backupTV.setOnClickListener {
            val intent = Intent(this, BackupActivity::class.java)
            startActivity(intent)
        }

        val weightUnitSwitch = findViewById<SwitchCompat>(R.id.weight_unit_switch)
        // Checked means non-metric, so any stored unit other than kg or cm shows its switch as on.
        weightUnitSwitch.isChecked = UnitUtil.getWeightUnit() != "kg"

        val lengthUnitSwitch = findViewById<SwitchCompat>(R.id.length_unit_switch)
        lengthUnitSwitch.isChecked = UnitUtil.getLengthUnit() != "cm"

        //set unit change listeners
        val weightUnitListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            val weightUnit = if (!isChecked) "kg" else "lbs"
            // Unchecked stores the metric unit and checked stores the imperial one.
            UnitUtil.setWeightUnit(weightUnit)
        }

        val lengthUnitListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            val lengthUnit = if (!isChecked) "cm" else "inch"
            UnitUtil.setLengthUnit(lengthUnit)
        }

        // Listeners are attached only after isChecked was set above, so loading the stored units
        // does not write them back.
        findViewById<SwitchCompat>(R.id.weight_unit_switch).setOnCheckedChangeListener(weightUnitListener)
        findViewById<SwitchCompat>(R.id.length_unit_switch).setOnCheckedChangeListener(lengthUnitListener)

        val languageTV = findViewById<TextView>(R.id.language)
        languageTV.setOnClickListener {
            val intent = Intent(this, LanguageActivity::class.java)
            startActivity(intent)
        }

        val feedbackTV = findViewById<TextView>(R.id.feedback)
        feedbackTV.setOnClickListener {
            val intent = Intent(this, FeedbackActivity::class.java)
            startActivity(intent)
        }

        val clearDataTV = findViewById<TextView>(R.id.clear_data)
        clearDataTV.setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.sure_to_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    clearData()
                }.show()
        }

        //set account name
        val userAccount: FPUser? = BmobUser.getCurrentUser(FPUser::class.java)
        // Shows the phone number when one is set and the username otherwise; with no signed-in
        // user the label keeps its layout text.
        if (userAccount != null) {

            findViewById<TextView>(R.id.account_name_tv).text =
                if (userAccount.mobilePhoneNumber.isNullOrEmpty()) userAccount.username else userAccount.mobilePhoneNumber

        }

        findViewById<RelativeLayout>(R.id.account_layout).setOnClickListener {
            // The current user is read again on each click, since it can change after onCreate.
            // Signing out clears the label, shows the save-success message and closes the screen.
            val user: FPUser? = BmobUser.getCurrentUser(FPUser::class.java)
            if (user != null) {
                BmobUser.logOut()   //清除缓存用户对象
                findViewById<TextView>(R.id.account_name_tv).text = ""
                Toast.makeText(this, R.string.save_successfully, Toast.LENGTH_SHORT).show()
                finish()
            }
            else {
                Toast.makeText(this, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
            }
        }

        //set version
        try {
            // Any failure in the package lookup falls back to a fixed version string.
            val pInfo = packageManager.getPackageInfo(packageName, 0)

            findViewById<TextView>(R.id.version_tv).text = pInfo.versionName
        }
        catch (e: Exception) {
            findViewById<TextView>(R.id.version_tv).text = "1.6.0"
        }

    }


    /**
     * Paths are built from the parent of filesDir, the app's private data directory, so its
     * databases and cache subdirectories are removed along with the external cache.
     */
    fun clearData()
    {
        //删除数据库目录
        val databaseDir = "%s/databases".format(filesDir.parent)
        val cacheDir = "%s/cache".format(filesDir.parent)
        val externalCache = externalCacheDir

        val databaseFile: File = File(databaseDir)
        val fileCacheDir: File = File(cacheDir)

        // The && chain short-circuits, so if the database directory cannot be fully deleted, the
        // caches are left alone and no dialog appears. A null external cache counts as success.
        if (databaseFile.deleteRecursively() && fileCacheDir.deleteRecursively() && (externalCache?.deleteRecursively() ?: true)) {
            AlertDialog.Builder(this)
                .setTitle(R.string.successfully)
                .setMessage(R.string.please_restart)
                .setPositiveButton(R.string.ok) { _, _ ->
                    //关闭所有界面并结束进程
                    finishAffinity()

                    // The process is killed after finishAffinity, so the app has to be launched
                    // again, as the please_restart message asks.
                    Process.killProcess(Process.myPid())

                    exitProcess(0)
                }.show()
        }

        // The statistics event is sent whether or not deletion succeeded, and before the user
        // answers the dialog.
        StatService.trackCustomKVEvent(this, "erase_all_data", null)

    }

}
