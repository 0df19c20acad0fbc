/*
 * Collects a username and an email address, posts them to the server's forgot endpoint on a
 * background thread, and reports the outcome in a dialog. The button shows the progress bar,
 * forgot() does the post and hides the bar again through runOnUiThread, and showAlert builds the
 * dialog on the UI thread. Only the success dialog closes the activity when its OK button is
 * pressed. After a failure the form stays open for another try.
 */
package com.norradex.karcli.cliente.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.norradex.karcli.cliente.R
import com.norradex.karcli.cliente.helper.AppConstant
import com.norradex.karcli.cliente.helper.AppConstantHost
import com.norradex.karcli.cliente.helper.LogHelper
import com.norradex.karcli.cliente.helper.ServerDirectPost

class ForgotActivityKt : AppCompatActivity() {
    companion object {
        const val TAG = "ForgotActivityKt"
    }

    // UI references.
    private var mUsername: EditText? = null
    private var mEmail: EditText? = null
    private var forgotProgressBar: ProgressBar? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.getInstance(this).logInfo("LoginActivityKt", "onCreate", "called")
        setContentView(R.layout.activity_forgot)

        forgotProgressBar = findViewById<ProgressBar>(R.id.forgotProgressBar)

        mUsername = findViewById<EditText>(R.id.userText)
        mEmail = findViewById<EditText>(R.id.emailText)

        val forgotButton = findViewById<View>(R.id.forgotButton)
        forgotButton.setOnClickListener {
            forgotProgressBar?.visibility = View.VISIBLE
            // forgot() runs on a new thread, and each tap starts another one, so repeated taps
            // send repeated requests.
            Thread {
                forgot()
            }.start()
        }

        LogHelper.getInstance(this).logInfo(TAG, "onCreate", "finished")
    }

    private fun forgot() {
        val pairs = HashMap<String, String>()

        val user = if (mUsername != null && mUsername!!.text != null) mUsername!!.text else ""
        val email = if (mEmail != null && mEmail!!.text != null) mEmail!!.text else ""

        pairs[AppConstant.FORGOT_USER] = user.trim().toString()
        pairs[AppConstant.FORGOT_MAIL] = email.trim().toString()
        val json = ServerDirectPost.performPost(AppConstantHost.getHost(this, AppConstant.EXT_FORGOT_URL), pairs, this)

        runOnUiThread { forgotProgressBar?.visibility = View.GONE }

        // A null reply and a false success field both lead to the error dialog.
        if (json != null && json.getBoolean(AppConstant.FORGOT_SUCCESS_FIELD)) {
            showAlert(R.string.forgot_success_title, getString(R.string.forgot_success_message), true)
        } else {
            showAlert(R.string.forgot_error_title, getString(R.string.forgot_error_message), false)
        }
    }

    fun showAlert(titleId: Int, message: String?, success: Boolean) {
        runOnUiThread {
            val builder = AlertDialog.Builder(this@ForgotActivityKt)
            builder.setTitle(titleId)
            // The dialog cannot be cancelled, so only OK dismisses it, and only in the success
            // case does that also finish the activity.
            builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.button_ok) { _, _ ->
                if (success) {
                    finish()
                }
            }
            builder.create().show()
        }
    }
}
