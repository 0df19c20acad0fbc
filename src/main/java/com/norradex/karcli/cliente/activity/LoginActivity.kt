/*
 * Logs a client in by posting the trimmed username and password to the login endpoint on a
 * background thread. On success it saves the returned account data to the default shared
 * preferences and moves on to RegisterActivityKt. Rejected or driver accounts get an error dialog
 * through showAlert, which switches to the UI thread. The same screen opens the forgot-password
 * form, the agency selection or web registration, and, after an alternating sequence of left and
 * right taps, the settings screen. When started with both username and password extras, it fills
 * the fields and logs in at once.
 */
package com.norradex.karcli.cliente.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.norradex.karcli.cliente.R
import com.norradex.karcli.cliente.helper.AppConstant
import com.norradex.karcli.cliente.helper.AppConstantHost
import com.norradex.karcli.cliente.helper.LogHelper
import com.norradex.karcli.cliente.helper.ServerDirectPost

class LoginActivityKt : AppCompatActivity() {
    companion object {
        const val TAG = "LoginActivityKt"

        const val USERNAME = "username"
        const val PASSWORD = "password"
        /**
         * Number of correct taps in the settings sequence. Because it is even, the sequence starts
         * with the left button.
         */
        const val SETTINGS_BUTTONS_INI = 6
    }

    // UI references.
    private var mUsername: EditText? = null
    private var mPassword: EditText? = null
    /**
     * Last error message; showAlert sets it before its UI-thread runnable reads it.
     */
    private var mError: String? = null
    private var settingsButtonsRemaining = SETTINGS_BUTTONS_INI
    private var loginProgressBar: ProgressBar? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.getInstance(this).logInfo(TAG, "onCreate", "called")

        setContentView(R.layout.activity_login)
        mUsername = findViewById<EditText>(R.id.userText)
        mPassword = findViewById<EditText>(R.id.passText)
        val loginButton = findViewById<View>(R.id.loginButton)
        loginButton.setOnClickListener { doLogin() }

        val leftButton = findViewById<View>(R.id.leftButton)
        leftButton.setOnClickListener { settingsButton(true) }

        val rightButton = findViewById<View>(R.id.rightButton)
        rightButton.setOnClickListener { settingsButton(false) }

        val topText = findViewById<TextView>(R.id.forgotText)
        topText.setOnClickListener {
            val forgotIntent = Intent(this@LoginActivityKt, ForgotActivityKt::class.java)
            startActivity(forgotIntent)
        }

        val lowText = findViewById<View>(R.id.registerText)
        lowText.setOnClickListener { goRegister() }

        loginProgressBar = findViewById<ProgressBar>(R.id.loginProgressBar)
        val username = intent.getStringExtra(USERNAME)
        val password = intent.getStringExtra(PASSWORD)
        // Auto-login happens only when both extras are present; one extra alone is ignored.
        if (username != null && password != null) {
            mUsername?.setText(username)
            mPassword?.setText(password)
            doLogin()
        }
    }

    /**
     * Advances a hidden tap counter. Left is expected when the remaining count is even and right
     * when it is odd. Starting from 6, the taps left, right, left, right, left, right count down
     * through 5, 4, 3, 2, 1 to 0. Reaching 0 resets the count to 6 and opens SettingsActivity. A
     * tap on the wrong button resets the count to 6 without being counted itself.
     */
    internal fun settingsButton(isLeft: Boolean) {
        val isEven = settingsButtonsRemaining % 2 == 0
        if (isLeft && isEven || !isLeft && !isEven) {
            settingsButtonsRemaining--
            if (settingsButtonsRemaining == 0) {
                settingsButtonsRemaining = SETTINGS_BUTTONS_INI
                startActivity(Intent(this@LoginActivityKt, SettingsActivity::class.java))
            }
        } else {
            settingsButtonsRemaining = SETTINGS_BUTTONS_INI
        }
    }

    internal fun doLogin() {
        loginProgressBar?.visibility = View.VISIBLE
        Thread {
            if (mUsername == null || mPassword == null) {
                return@Thread
            }
            // Characters at or below a space are trimmed from both ends, so "  ana\n" becomes
            // "ana".
            val pass = login(mUsername!!.text.toString().trim { it <= ' ' }, mPassword!!.text.toString().trim { it <= ' ' })

            runOnUiThread { loginProgressBar?.visibility = View.GONE }

            // On failure the thread just ends, because login() has already queued the matching
            // error dialog.
            if (pass) {
                LogHelper.getInstance(this).logInfo(TAG, "login", mUsername!!.text.toString())
                // Started from the worker thread. The activity then finishes, so Back does not
                // return to the login form.
                startActivity(Intent(this@LoginActivityKt, RegisterActivityKt::class.java))
                finish()
            }
        }.start()
    }

    /**
     * Posts the credentials and returns true only for a successful non-driver account. A success
     * reply with the driver flag set counts as a failure with its own message. A null reply or a
     * false success field gives the wrong-data message.
     */
    private fun login(username: String, password: String): Boolean {
        val pairs = HashMap<String, String>()
        pairs[AppConstant.LOGIN_USER] = username
        pairs[AppConstant.LOGIN_PASS] = password
        val json = ServerDirectPost.performPost(AppConstantHost.getHost(this, AppConstant.EXT_LOGIN_URL), pairs, this)

        if (json != null && json.getBoolean(AppConstant.LOGIN_SUCCESS_FIELD)) {
            if (json.getBoolean(AppConstant.LOGIN_DRIVER_FIELD)) {
                mError = getString(R.string.login_user_is_driver)
                showAlert(mError!!)
            } else {
                runOnUiThread { Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show() }

                val prefs = PreferenceManager.getDefaultSharedPreferences(this)

                // Each value is written with its own edit and apply. The user id, name and agency
                // come from the reply; the username and password come from this call's arguments.
                prefs.edit().putInt(AppConstant.PREF_USER, json.getInt(AppConstant.LOGIN_USERID_FIELD)).apply()
                prefs.edit().putString(AppConstant.PREF_NAME, json.getString(AppConstant.LOGIN_NAME_FIELD)).apply()
                prefs.edit().putString(AppConstant.PREF_AGENCY, json.getString(AppConstant.LOGIN_AGENCY_FIELD)).apply()

                prefs.edit().putString(AppConstant.PREF_USERNAME, username).apply()
                prefs.edit().putString(AppConstant.PREF_PASSWORD, password).apply()
                return true
            }
        } else {
            mError = getString(R.string.login_wrong_data)
            showAlert(mError!!)
        }

        return false
    }

    /**
     * With agency 0 the agency selection opens instead. Otherwise the agency becomes the soc query
     * value, so agency 12 gives REGISTER_CLIENT_URL?soc=12, passed through getHost. That URL is
     * stored under PREF_GOTO_URL before WebappActivity starts.
     */
    private fun goRegister() {
        val agency = AppConstantHost.getAgency(this)
        if (agency == 0) {
            startActivity(Intent(this, SelAgencyActivity::class.java))
        } else {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val gotoUrl = AppConstantHost.getHost(this, AppConstant.REGISTER_CLIENT_URL + "?soc=" + agency)
            prefs.edit().putString(AppConstant.PREF_GOTO_URL, gotoUrl).apply()
            startActivity(Intent(this, WebappActivity::class.java))
        }
    }

    /**
     * Can be called from the worker thread, since the dialog is built inside runOnUiThread. Its
     * only button is OK, which just dismisses it.
     */
    fun showAlert(error: String) {
        mError = error
        runOnUiThread {
            val builder = AlertDialog.Builder(this@LoginActivityKt)
            builder.setTitle(R.string.login_error_title)
            builder.setMessage(mError).setCancelable(false).setPositiveButton(R.string.button_ok, null)
            builder.create().show()
        }
    }
}
