/*
 * Registers this installation with the server once the screen is shown, then hands off to
 * WebappActivity. On resume, registrationComplete reads the Firebase token and the installation id
 * on a worker thread and passes them, with the package name, to RegisterHelperKt.register. It then
 * waits three seconds. Back on the UI thread it hides the progress bar, shows a toast, starts
 * WebappActivity, runs UpgradeHelper.onStartOrUpgrade and finishes.
 */
package com.norradex.karcli.cliente.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norradex.karcli.cliente.R
import com.norradex.karcli.cliente.helper.InstallationIdHelper
import com.norradex.karcli.cliente.helper.LogHelper
import com.norradex.karcli.cliente.helper.RegisterHelperKt
import com.norradex.karcli.cliente.helper.UpgradeHelper
import com.google.firebase.iid.FirebaseInstanceId

class RegisterActivityKt : AppCompatActivity() {
    companion object {
        const val TAG = "RegisterActivityKt"
    }

    private var registerProgressBar: ProgressBar? = null
    /**
     * Set once a registration thread starts and never cleared; the activity finishes at the end of
     * that thread.
     */
    private var registering = false

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.getInstance(this).logInfo("LoginActivityKt", "onCreate", "called")
        setContentView(R.layout.activity_register)
        registerProgressBar = findViewById<ProgressBar>(R.id.registerProgressBar)
    }

    protected override fun onResume() {
        super.onResume()
        registrationComplete()
    }

    private fun registrationComplete() {
        // A second resume while the first registration runs starts no other one.
        if (registering) return
        registering = true
        registerProgressBar?.visibility = View.VISIBLE
        Thread {
            val token = FirebaseInstanceId.getInstance().token
            val uuid = InstallationIdHelper.id(this@RegisterActivityKt)

            RegisterHelperKt.register(this@RegisterActivityKt, uuid, token, packageName)

            try {
                // The fixed 3000 ms pause runs after register returns. An interrupt is only logged
                // and ends the wait early, and the hand-off still happens.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                Log.e(TAG, e.toString())
            }

            // done waiting, cleanup and continue

            runOnUiThread {
                registerProgressBar?.visibility = View.GONE

                Toast.makeText(this@RegisterActivityKt, R.string.register_success, Toast.LENGTH_SHORT).show()

                startActivity(Intent(this@RegisterActivityKt, WebappActivity::class.java))
                // The upgrade hook runs after WebappActivity is started and before finish().
                UpgradeHelper.onStartOrUpgrade(this@RegisterActivityKt)
                finish()
            }
        }.start()
    }
}
