/*
 * Collects free-text feedback and an email address and saves them as a Feedback record. submit
 * rejects a field that is blank after removing spaces, showing a toast and stopping before any
 * dialog appears. Otherwise it shows a loading dialog and fills platform, content and email. It
 * adds the mobile number when a logged-in user has a non-empty one, then saves asynchronously.
 */
package com.galrovex.fitness.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import cn.bmob.v3.BmobUser
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.SaveListener

import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.view.LoadingDialog

class FeedbackActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The button sits inside an included layout, so it is found through
        // feedback_long_btn_layout. Its label is looked up by the key submit through ResourceUtil.
        findViewById<View>(R.id.feedback_long_btn_layout).findViewById<Button>(R.id.long_btn).apply {
            text = ResourceUtil.getString(this@FeedbackActivity, "submit", "")
            setOnClickListener {
                submit()
            }
        }
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.feedback_et).text.toString()
        // Only spaces are stripped before the check, so "   " is rejected, while text made only of
        // tabs or newlines passes.
        if (content.replace(" ", "").isEmpty()) {
            Toast.makeText(this, getString(R.string.write_sth), Toast.LENGTH_SHORT).show()
            return
        }

        val email = findViewById<EditText>(R.id.email_et).text.toString()
        // This is the only check on the email, so any non-blank text is accepted.
        if (email.replace(" ", "").isEmpty()){
            Toast.makeText(this, getString(R.string.leave_email), Toast.LENGTH_SHORT).show()
            return
        }

        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        val feedback = Feedback()
        feedback.platform = "android"
        feedback.content = content
        feedback.email = email

        // The number is read only when a user is logged in. A missing or empty number leaves
        // mobileNumber at its empty default.
        BmobUser.getCurrentUser(FPUser::class.java)?.let {
            it.mobilePhoneNumber?.let {
                if (it.isNotEmpty()) feedback.mobileNumber = it
            }
        }

        // The dialog is dismissed on both success and failure; a failure is shown. The screen
        // stays open.
        feedback.save(object : SaveListener<String>() {
            // On success err is null, so nothing is shown and the typed text stays in the fields.
            override fun done(objectId: String?, err: BmobException?) {
                loadingDialog.dismiss()
                err?.let { Toast.makeText(this@FeedbackActivity, it.localizedMessage, Toast.LENGTH_SHORT).show() }
            }
        })
    }
}
