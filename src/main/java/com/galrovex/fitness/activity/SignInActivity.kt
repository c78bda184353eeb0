/*
 * Runs the sign-in screen, where one phone field and one password field feed three flows: logging
 * in to Bmob, starting sign-up, and starting password recovery. Sign-up and recovery both look up
 * FPUser records by phone number, request an SMS code, and then open VeriCodeActivity. A Google
 * path returns through onActivityResult with request code 100 and turns the Google account into a
 * Bmob account whose password is derived from its email, signing up or else logging in. Each
 * network flow shows a LoadingDialog and dismisses it in every callback branch, and a successful
 * login closes the activity.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import cn.bmob.v3.BmobQuery
import cn.bmob.v3.BmobSMS
import cn.bmob.v3.BmobUser
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.FindListener
import cn.bmob.v3.listener.LogInListener
import cn.bmob.v3.listener.QueryListener
import cn.bmob.v3.listener.SaveListener

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.utils.MD5Util
import com.galrovex.fitness.view.LoadingDialog

import kotlinx.android.synthetic.main.activity_signin.*

class SignInActivity : BaseActivity() {

    // Assigned at the end of onCreate; the Google button handler dereferences it with !!, which
    // holds because no click can be handled before onCreate returns.
    private var googleSignInClient: GoogleSignInClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        //hide google sign in button
        findViewById<SignInButton>(R.id.google_signin_btn).visibility = View.GONE

        findViewById<Button>(R.id.sign_in_btn).setOnClickListener {
            signin()
        }
        findViewById<Button>(R.id.sign_up_btn).setOnClickListener {
            signup()
        }
        findViewById<TextView>(R.id.forget_tv).setOnClickListener {
            forget()
        }
        // The request code 100 here must match the one checked in onActivityResult, or the result
        // is never handled.
        findViewById<SignInButton>(R.id.google_signin_btn).setOnClickListener {
            val signInIntent = googleSignInClient!!.signInIntent
            startActivityForResult(signInIntent, 100)
        }

        // requestEmail makes the account carry the email that createNewBmobUser unwraps with !!
        // and uses as both login name and password seed.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when Google sign-in fails or is cancelled, so
            // createNewBmobUser runs only on success; the account it returns is dropped because
            // createNewBmobUser reads it again through getLastSignedInAccount.
            completedTask.getResult(ApiException::class.java)
            createNewBmobUser()
        } catch (e: ApiException) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
        }

    }

    private fun createNewBmobUser() {
        // Returns before the dialog is created, so this early exit leaves nothing to dismiss.
        val googleAccount = GoogleSignIn.getLastSignedInAccount(this) ?: return
        val dialog = LoadingDialog(this)
        dialog.show()
        val email = googleAccount.email!!
        val id = googleAccount.id
        val photoUrl = googleAccount.photoUrl.toString()
        //double md5
        val passwd = MD5Util.md5(MD5Util.md5(email.reversed()))
        val newUser = FPUser().apply {
            username = id
            setPassword(passwd)
            this.photoUrl = photoUrl
            googleId = id
            setEmail(email)
            emailVerified = true
        }
        newUser.signUp(object : SaveListener<FPUser>() {
            override fun done(fpUser: FPUser?, e: BmobException?) {
                if (e != null) {
                    // On these two codes the same email and derived password are used to log in;
                    // any other error ends the flow with a toast.
                    if (e.errorCode == 202 || e.errorCode == 203) {
                        //user registered, then sign in
                        BmobUser.loginByAccount(email, passwd, object : LogInListener<FPUser>() {
                            override fun done(user: FPUser?, e: BmobException?) {
                                // On this branch the dialog stays visible across both network
                                // calls and is dismissed only here.
                                dialog.dismiss()
                                if (e != null) {
                                    Toast.makeText(this@SignInActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                                } else {
                                    finish()
                                }
                            }
                        })
                    } else {
                        dialog.dismiss()
                        Toast.makeText(this@SignInActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    dialog.dismiss()
                    finish()
                }
            }

        })

    }

    private fun forget() {
        // Recovery reads only the phone field; the password field is ignored.
        if (phone_et.text.toString().isEmpty()) {
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show()
        } else {
            val phone = phone_et.text.toString()
            val dialog = LoadingDialog(this)
            dialog.show()
            val query = BmobQuery<FPUser>().apply {
                addWhereEqualTo("mobilePhoneNumber", phone)
            }
            query.findObjects(object : FindListener<FPUser>() {
                override fun done(p0: MutableList<FPUser>?, p1: BmobException?) {
                    if (p1 != null)  {
                        dialog.dismiss()
                        Toast.makeText(this@SignInActivity, p1.localizedMessage, Toast.LENGTH_SHORT).show()
                    } else if (p0 != null && p0.size > 0) {
                        // The dialog stays up from the lookup through this SMS request and closes
                        // when the SMS callback fires.
                        BmobSMS.requestSMSCode(phone, "veri_cn", object : QueryListener<Int>() {
                            override fun done(p0: Int?, p1: BmobException?) {
                                dialog.dismiss()
                                if (p1 == null) {
                                    val intent = Intent(this@SignInActivity, VeriCodeActivity::class.java)
                                    intent.putExtra("phone number", phone_et.text.toString())
                                    // The "from" extra marks the recovery case, and unlike signup
                                    // no password extra is sent.
                                    intent.putExtra("from", "forget passwd")
                                    startActivity(intent)
                                } else {
                                    Toast.makeText(this@SignInActivity, p1.localizedMessage, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    } else {
                        dialog.dismiss()
                        // A successful query that returns a null or empty list lands here.
                        Toast.makeText(this@SignInActivity, R.string.user_not_existed,
                                Toast.LENGTH_SHORT).show()
                    }
                }

            })

        }
    }

    private fun signin() {
        var error = false
        // Phone is checked before password, so when both are empty only the phone prompt appears.
        if (phone_et.text.toString().isEmpty() ) {
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show()
            error = true
        } else if (passwd_et.text.toString().isEmpty() ) {
            Toast.makeText(this, R.string.input_passwd, Toast.LENGTH_SHORT).show()
            error = true
        }
        if (!error) {
            val dialog = LoadingDialog(this)
            dialog.show()
            // The typed password is MD5-hashed twice before it is sent, and the phone text serves
            // as the account name.
            val md5Passwd = MD5Util.md5(MD5Util.md5(passwd_et.text.toString()))
            BmobUser.loginByAccount(phone_et.text.toString(), md5Passwd, object : LogInListener<FPUser>() {
                override fun done(user: FPUser?, e: BmobException?) {
                    dialog.dismiss()
                    if (e != null)
                        Toast.makeText(this@SignInActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    else
                        finish()
                }
            })
        }

    }
    private fun signup() {
        var error = false
        if (phone_et.text.toString().isEmpty() ) {
            Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show()
            error = true
        } else if (passwd_et.text.toString().isEmpty() ) {
            Toast.makeText(this, R.string.input_passwd, Toast.LENGTH_SHORT).show()
            error = true
        }
        if (!error) {
            val phone = phone_et.text.toString()
            val passwd = passwd_et.text.toString()
            // Only the length is checked, not the digits: 10 characters are rejected, and any 11
            // characters pass.
            if (phone.length != 11) {
                Toast.makeText(this, R.string.invalid_phone,
                        Toast.LENGTH_SHORT).show()
                return
            }
            // Accepts 6 to 16 characters inclusive; 5 or 17 are rejected.
            if (passwd.length < 6 || passwd.length > 16) {
                Toast.makeText(this, R.string.char_6_16,
                        Toast.LENGTH_SHORT).show()
                return
            }
            val dialog = LoadingDialog(this)
            dialog.show()
            val query = BmobQuery<FPUser>().apply {
                addWhereEqualTo("mobilePhoneNumber", phone)
            }
            query.findObjects(object : FindListener<FPUser>() {
                override fun done(p0: MutableList<FPUser>?, p1: BmobException?) {
                    if (p1 != null)  {
                        dialog.dismiss()
                        Toast.makeText(this@SignInActivity, p1.localizedMessage, Toast.LENGTH_SHORT).show()
                    } else if (p0 != null && p0.size > 0) {
                        dialog.dismiss()
                        Toast.makeText(this@SignInActivity, R.string.number_used,
                                Toast.LENGTH_SHORT).show()
                    } else {
                        BmobSMS.requestSMSCode(phone, "veri_cn", object : QueryListener<Int>() {
                            override fun done(p0: Int?, p1: BmobException?) {
                                dialog.dismiss()
                                if (p1 == null) {
                                    val intent = Intent(this@SignInActivity, VeriCodeActivity::class.java)
                                    intent.putExtra("phone number", phone)
                                    // The password is passed as typed; no hashing happens in this
                                    // activity.
                                    intent.putExtra("password", passwd)
                                    startActivity(intent)
                                } else {
                                    Toast.makeText(this@SignInActivity, p1.localizedMessage, Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    }
                }

            })

        }
    }
}
