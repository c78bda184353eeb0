/*
 * Acts as an invisible dispatcher that reads a JSON command from the intent's "extra" string,
 * starts the matching screen and always finishes itself.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.Bundle
import com.galrovex.fitness.utils.LogUtil
import org.json.JSONObject

class RouterActivity : BaseActivity() {

    companion object {
        private const val TAG = "RouterActivity"
        private const val CMD = "cmd"
        private const val DST = "dst"
        private const val JUMP_TO_H5 = "jumpToH5"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val json = intent.getStringExtra("extra")

        // A missing or empty payload closes the activity at once.
        if (json == null || json.isEmpty()) {
            finish()
            return
        }

        // Malformed JSON and any failure inside handle are logged and swallowed, and finally
        // closes the activity either way.
        try {
            handle(JSONObject(json))
        } catch (e: Exception) {
            LogUtil.e(TAG, "handle json exception", e)
        } finally {
            finish()
        }

    }

    private fun handle(json: JSONObject) {
        val cmd: String = json.optString(CMD)
        // Only jumpToH5 acts; any other or missing cmd does nothing, and dst is passed on
        // unchecked as WebViewActivity's url.
        when(cmd) {
            JUMP_TO_H5 -> {
                val dst: String = json.optString(DST)
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", dst)
                startActivity(intent)
            }
        }
    }
}
