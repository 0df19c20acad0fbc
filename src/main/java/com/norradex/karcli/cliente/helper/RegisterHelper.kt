/*
 * Registers and unregisters a device token with a server, keeping the token, device id and a sent
 * flag in the default shared preferences. register saves the token and device id, calls sendToken,
 * and records whether the server reported success; any exception sets the flag to false.
 * unregister posts an empty token, then clears preferences and cookies and calls
 * WebappActivity.finishIfRunning, whatever the post returned. sendToken builds the post parameters
 * and, on success with a non-empty token, saves the alive interval and schedules SyncJob.
 */
package com.norradex.karcli.cliente.helper

import android.content.Context
import android.content.ContextWrapper
import android.preference.PreferenceManager
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.norradex.karcli.cliente.activity.WebappActivity
import com.norradex.karcli.cliente.service.SyncJob

object RegisterHelperKt {

    const val TAG: String = "RegisterHelperKt"

    fun register(cw: ContextWrapper?, deviceID: String?, token: String?, pckgName: String?){
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cw)
        try {
            // Locking on the shared TAG constant keeps concurrent register calls in this process
            // from interleaving their writes of token, device id and sent flag.
            synchronized(TAG) {
                // Store the new or updated token and device id, then report them to the server.
                sharedPreferences.edit().putString(AppConstant.PREF_TOKEN, token).apply()
                sharedPreferences.edit().putString(AppConstant.PREF_DEVICE_ID, deviceID).apply()

                if(sendToken(cw, token, deviceID, pckgName)) {
                    sharedPreferences.edit().putBoolean(AppConstant.PREF_SENT_TOKEN_TO_SERVER, true).apply()
                } else {
                    sharedPreferences.edit().putBoolean(AppConstant.PREF_SENT_TOKEN_TO_SERVER, false).apply()
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "Failed to complete token refresh", e)
            sharedPreferences.edit().putBoolean(AppConstant.PREF_SENT_TOKEN_TO_SERVER, false).apply()
        }
    }

    @JvmStatic
    fun unregister(cw: ContextWrapper?) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cw)
        val deviceId = sharedPreferences.getString(AppConstant.PREF_DEVICE_ID, "")
        try {
            // An empty token makes sendToken skip saving the alive interval and scheduling the
            // job.
            sendToken(cw, "", deviceId, "")
        } catch (e: Exception) {
            // Offline or a failed reply: this device is still signed out below.
            Log.d(TAG, "Failed to unregister token", e)
        }
        AppConstant.clearPreferencesOnUnregister(cw)
        CookieSyncManager.createInstance(cw)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookie()
        cookieManager.removeAllCookie()
        WebappActivity.finishIfRunning()
        // This wipes every default preference, the device id included, and commit writes it
        // synchronously before returning.
        val editor = sharedPreferences.edit()
        editor.clear()
        editor.commit()
    }

    fun sendToken(cw: Context?, token: String?, deviceID: String?, pckgName: String?):Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cw)
        val params: HashMap<String,String> = HashMap()
        // With no stored user, the id sent is "1".
        params[AppConstant.REGISTER_USERID] = sharedPreferences.getInt(AppConstant.PREF_USER,1).toString()
        params[AppConstant.REGISTER_TOKEN] = token?: ""
        params[AppConstant.REGISTER_DEVICE_ID] = deviceID?: ""
        params[AppConstant.REGISTER_PCKG_NAME] = pckgName?: ""
        val result = ServerDirectPost.performPost(AppConstantHost.getHost(cw,AppConstant.REGISTER_URL), params, cw)
        // Only a non-empty token saves the interval; a null token also passes this check, because
        // null is not equal to "".
        if(result.getBoolean(AppConstant.REGISTER_SUCCESS_FIELD) && token != "") {
            sharedPreferences.edit().putInt(AppConstant.PREF_ALIVE_INTERVAL, result.getInt(AppConstant.REGISTER_ALIVE_INTERVAL_FIELD)).apply()
            SyncJob.scheduleJob(cw,sharedPreferences,10)
        }
        return result.getBoolean(AppConstant.REGISTER_SUCCESS_FIELD)
    }
}
