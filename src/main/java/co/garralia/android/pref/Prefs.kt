/*
 * Stores the current user and merchant ids, the push setting and a cookie in one private
 * SharedPreferences file, as a process-wide singleton. setup must run before any getter or setter.
 */
package co.garralia.android.pref

import android.content.Context
import android.content.SharedPreferences
import co.garralia.android.util.Constants

object Prefs {

    private lateinit var prefs: SharedPreferences

    fun setup(context: Context) {
        prefs = context.getSharedPreferences(Constants.OPENCITY, Context.MODE_PRIVATE)
    }

    fun setUserId(id: String) {
        prefs.edit().putString(Constants.ID, id).apply()
    }

    fun getUserId(): String {
        // Returns an empty string when no id was saved or after logout.
        return prefs.getString(Constants.ID, "")
    }

    fun logout() {
        // Removes every key, so the push setting also returns to its default of true.
        prefs.edit().clear().apply()
    }

    fun setMerchantId(id: String) {
        prefs.edit().putString(Constants.MERCHANT_ID, id).apply()
    }

    fun getMerchantId(): String {
        return prefs.getString(Constants.MERCHANT_ID, "")
    }

    fun setPushNotificationsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(Constants.PUSH, enabled).apply()
    }

    fun getPushNotificationsEnabled(): Boolean {
        return prefs.getBoolean(Constants.PUSH, true)
    }

    fun setCookie(cookie: String) {
        prefs.edit().putString(Constants.COOKIE, cookie).apply()
    }

    fun getCookie(): String {
        return prefs.getString(Constants.COOKIE, "")
    }
}
