/*
 * Confirms an SMS verification code for a phone number, either signing up or logging in with the
 * password handed over by the previous screen, or resetting the password to one typed here.
 * onCreate picks the mode from the "from" extra, wires the resend and verify buttons and starts a
 * one-second countdown that keeps resend disabled. verify sends the code and a double-MD5 password
 * to Bmob and reports the outcome through the loading dialog and toasts. resend asks Bmob for a
 * new code and restarts the countdown only when that request succeeds.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import cn.bmob.v3.BmobSMS
import cn.bmob.v3.BmobUser
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.QueryListener
import cn.bmob.v3.listener.SaveListener
import cn.bmob.v3.listener.UpdateListener

import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.utils.MD5Util
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.view.LoadingDialog

import java.util.Timer
import java.util.TimerTask

class VeriCodeActivity : BaseActivity() {
    private var indicator: LoadingDialog? = null
    private var phoneNumber: String? = null
    private var passwd: String? = null
    /**
     * True only in reset mode; it decides both whether the password field is shown and which Bmob
     * call verify makes.
     */
    private var bReset = false
    /**
     * Seconds left in the countdown; each tick reads and decrements it on the timer thread, and it
     * goes back to 60 when the countdown ends so the next startTimer begins from full.
     */
    var counter = 60
    /**
     * Holds the most recently started Timer so onDestroy can cancel it.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vericode)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Any other or missing "from" value means sign-up or login, where the password already
        // arrives in the "password" extra, so the field is hidden.
        if (intent.getStringExtra("from") == "forget passwd") {
            bReset = true
        } else {
            val et = findViewById<EditText>(R.id.passwd_et)
            et.visibility = View.GONE
        }

        phoneNumber = intent.getStringExtra("phone number")
        passwd = intent.getStringExtra("password")
        indicator = LoadingDialog(this)

        findViewById<Button>(R.id.resend_btn).setOnClickListener {
            resend()
        }

        findViewById<View>(R.id.veri_long_btn_layout).apply {
            val btn = findViewById<Button>(R.id.long_btn)
            btn.text = ResourceUtil.getString(this@VeriCodeActivity, "verify", "")
            btn.setOnClickListener {
                verify()
            }
        }

        // Resend is disabled from the first tick until the countdown reaches zero.
        startTimer()
    }

    private fun verify() {
        // The dialog is dismissed on every exit path: the empty-password return and both outcomes
        // of each Bmob callback.
        indicator!!.show();
        val et = findViewById<EditText>(R.id.code_et)
        val code = et.text.toString()
        if (bReset) {
            val passwdEt = findViewById<EditText>(R.id.passwd_et)
            val pd = passwdEt.text.toString()
            // An empty new password stops here without contacting Bmob.
            if (pd.isEmpty()) {
                indicator!!.dismiss()
                Toast.makeText(this, R.string.input_passwd, Toast.LENGTH_SHORT).show()
                return
            }
            // The new password is hashed twice with MD5, the same way the sign-up branch hashes
            // it, so both paths send the same form for the same text.
            BmobUser.resetPasswordBySMSCode(code, MD5Util.md5(MD5Util.md5(pd)),
                object : UpdateListener() {
                    override fun done(e: BmobException?) {
                        indicator!!.dismiss()
                        if (e != null) {
                            Toast.makeText(
                                this@VeriCodeActivity,
                                e.localizedMessage,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@VeriCodeActivity,
                                R.string.save_successfully,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    }
                })
        } else {
            val user = FPUser().apply {
                this.mobilePhoneNumber = phoneNumber
                // passwd!! requires the "password" extra in this mode; without it verify throws
                // here.
                this.password = MD5Util.md5(MD5Util.md5(passwd!!))
                regionCode = "86"
                from = 1
            }

            // The code is sent together with the user fields; only on success does the profile
            // screen open.
            user.signOrLogin(code, object : SaveListener<BmobUser>() {
                override fun done(u: BmobUser?, e: BmobException?) {
                    indicator!!.dismiss()
                    if (e != null) {
                        Toast.makeText(
                            this@VeriCodeActivity,
                            e.localizedMessage,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The username is set only on the local object, after the backend call has
                        // already finished.
                        user.username = phoneNumber
                        val profileIntent = Intent(this@VeriCodeActivity, ProfileActivity::class.java)
                        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileActivity in the task
                        // and removes the activities above it, including this one, instead of
                        // stacking a new copy.
                        profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        profileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(profileIntent)
                    }
                }
            })
        }
    }

    private fun resend() {
        indicator!!.show()
        // On failure the countdown is not restarted, so the button stays enabled for another try.
        BmobSMS.requestSMSCode(phoneNumber, "veri_cn", object : QueryListener<Int>() {
            override fun done(smsId: Int?, e: BmobException?) {
                indicator!!.dismiss()
                if (e == null) {
                    startTimer()
                } else {
                    Toast.makeText(this@VeriCodeActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they no longer post to this activity's views after it is
        // destroyed.
        timer?.cancel()
    }

    private fun startTimer() {
        // The task captures this local val so it cancels its own Timer; the field only keeps a
        // reference for onDestroy.
        val timer = Timer().also { this.timer = it }
        val timerTask = object : TimerTask() {
            override fun run() {
                if (counter <= 0) { // countdown finished, re-enable resending
                    counter = 60
                    timer.cancel()
                    // TimerTask runs on a background thread, so the view changes are posted to the
                    // button's UI thread queue.
                    findViewById<Button>(R.id.resend_btn).post(Runnable {
                        findViewById<Button>(R.id.resend_btn).text = resources.getString(R.string.resend)
                        findViewById<Button>(R.id.resend_btn).isEnabled = true
                        findViewById<Button>(R.id.resend_btn).background = ResourcesCompat.getDrawable(resources, R.drawable.shape_round_button, null)
                    })
                } else {
                    // read here, on the timer thread, so each tick shows its own value
                    val left = counter--
                    findViewById<Button>(R.id.resend_btn).post(Runnable {
                        findViewById<Button>(R.id.resend_btn).text = "$left s"
                        findViewById<Button>(R.id.resend_btn).isEnabled = false
                        findViewById<Button>(R.id.resend_btn).background = ResourcesCompat.getDrawable(resources, R.drawable.shape_grey_round_button, null)
                    })
                }
            }
        }

        // With delay 0 and period 1000 ms, the first tick shows "60 s" at once; the tick at 59 s
        // shows "1 s" and leaves counter at 0, and the tick at 60 s resets it to 60, stops the
        // timer and re-enables resend.
        timer.schedule(timerTask, 0, 1000)
    }
}
