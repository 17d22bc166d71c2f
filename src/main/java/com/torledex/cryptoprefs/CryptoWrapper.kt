package com.torledex.cryptoprefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.torledex.cryptoprefs.interfaces.Wrapper
import com.torledex.cryptoprefs.wrappers.PrefsEncrypter
import com.torledex.cryptoprefs.wrappers.PrefsWrapper

/**
 * auth.first names the SharedPreferences file. The whole pair goes to PrefsEncrypter only when
 * shouldEncrypt is true.
 */
class CryptoWrapper(context : Context, auth : Pair<String, String?>, shouldEncrypt : Boolean) {

  private val reader : SharedPreferences = context.getSharedPreferences(auth.first, Context.MODE_PRIVATE)

  /**
   * One editor is shared by all methods, so changes staged with queue are also written by the
   * apply inside put, remove or erase.
   */
  private val writer : SharedPreferences.Editor = context.getSharedPreferences(auth.first, Context.MODE_PRIVATE).edit()

  private val crypto : Wrapper = if (shouldEncrypt) { PrefsEncrypter(auth) } else { PrefsWrapper() }

  internal fun getAllPreferencesBundle() : Bundle {
    val bundle = Bundle()

    reader.all.forEach {
      // Non-string values are decrypted from their toString form. If two stored keys decrypt to
      // the same key, the later one overwrites the earlier.
      bundle.putString(crypto.decrypt(it.key), crypto.decrypt(it.value.toString()))
    }

    return bundle
  }

  internal fun getAllPreferencesMap() : Map<String, String> {
    val map = hashMapOf<String, String>()

    reader.all.forEach {
      map[crypto.decrypt(it.key)] = crypto.decrypt(it.value.toString())
    }

    return map
  }

  internal fun getAllPreferencesList() : List<Pair<String, String>> {
    val out = mutableListOf<Pair<String, String>>()

    reader.all.forEach {
      out.add(crypto.decrypt(it.key) to crypto.decrypt(it.value.toString()))
    }

    return out
  }

  /**
     * Retrieves a preference from the current SharedPreferences file and returns it
     *
     * @param key the key of the required preference
     * @param default the value to return in case the required preference is not found
     *
     * @return the preference associated with the given [key]
     */
  internal fun get(key : String, default : Any) : String {
    // The default is encrypted before the lookup so that the outer decrypt turns it back into
    // default.toString() when the key is absent.
    return crypto.decrypt(
        reader.getString(crypto.encrypt(key), crypto.encrypt(default.toString()))!!
    )
  }

  /**
     * Puts a [key], [value] pair the the current SharedPreferences file
     *
     * @param key the key of the new preferences
     * @param value the value of the new preferences
     */
  internal fun put(key : String, value : Any) {
    writer.putString(crypto.encrypt(key), crypto.encrypt(value.toString())).apply()
  }

  /**
     * Enqueues a [key], [value] pair to the current SharedPreferences file
     * this value **won't** be written on disk until the [apply()] method is called
     *
     * @param key the key of the new preferences
     * @param value the value of the new preferences
     */
  internal fun queue(key : String, value : Any) {
    writer.putString(crypto.encrypt(key), crypto.encrypt(value.toString()))
  }

  /**
     * Starts writing changes to disk that may have been enqueued in the current session with [queue(key, value)]
     */
  internal fun apply() {
    writer.apply()
  }

  /**
     * Remove the preference associated with a given [key]
     *
     * @param key the preference to remove
     */
  internal fun remove(key : String) {
    writer.remove(crypto.encrypt(key)).apply()
  }

  /**
     * Completely removes all the preferences from the current SharedPreferences file
     */
  internal fun erase() {
    // The editor performs clear before any staged puts, so values queued earlier still survive
    // this erase.
    writer.clear().apply()
  }

}
