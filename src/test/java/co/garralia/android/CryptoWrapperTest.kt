/*
 * Checks that CryptoWrapper returns stored values as written. With encryption on, the raw
 * SharedPreferences file named in the pair holds neither plain keys nor plain values. With
 * encryption off, it holds both as written.
 */
package co.garralia.android

import android.content.Context

import com.torledex.cryptoprefs.CryptoWrapper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 20: preferences kept encrypted, or plain when not asked. */
@RunWith(RobolectricTestRunner::class)
class CryptoWrapperTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads the raw file as Android stores it, bypassing CryptoWrapper.
     */
    private fun stored(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE).all

    @Test
    fun encryptedPreferencesComeBackAsWrittenAndAreStoredEncrypted() {
        // The pair's second part is the password, and true asks for encryption.
        val prefs = CryptoWrapper(context, "secure" to "s3cret", true)
        prefs.put("token", "abc")
        assertEquals("abc", prefs.get("token", "none"))
        assertEquals("none", prefs.get("missing", "none"))
        // The raw file must contain neither the plain key nor the plain value.
        assertFalse("token" in stored("secure").keys || "abc" in stored("secure").values)

        // Queued values stay invisible until apply, and numbers and booleans come back as strings.
        prefs.queue("count", 3)
        prefs.queue("flag", true)
        assertEquals("none", prefs.get("count", "none"))
        prefs.apply()
        val all = mapOf("token" to "abc", "count" to "3", "flag" to "true")
        assertEquals(all, prefs.getAllPreferencesMap())
        assertEquals(all.toList().sortedBy { it.first }, prefs.getAllPreferencesList().sortedBy { it.first })
        assertEquals("3", prefs.getAllPreferencesBundle().getString("count"))

        prefs.remove("count")
        assertEquals(setOf("token", "flag"), prefs.getAllPreferencesMap().keys)
        // Erase leaves the file with no entries at all.
        prefs.erase()
        assertEquals(emptyMap<String, String>(), prefs.getAllPreferencesMap())
    }

    @Test
    fun unencryptedPreferencesAreStoredAsTheyAre() {
        // A null password with false stores the key and value in the raw file unchanged.
        CryptoWrapper(context, "plain" to null, false).put("city", "Lyon")
        assertEquals(mapOf("city" to "Lyon"), stored("plain"))
    }
}
