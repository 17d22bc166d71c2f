/*
 * Drives the settings screen of `MainActivity` under Robolectric: the account shown, the terms and
 * privacy links, the push switch, logging out, and an opened push notification that switches
 * merchant. `openSettings` opens a merchant, waits for its user, picks the settings menu item and
 * waits until a `SettingsFragment` fills the fragment frame. It returns the activity together with
 * that fragment's view. The notification test opens the merchant itself and checks the push id
 * against the user stored on the console.
 */
package co.garralia.android

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView

import co.garralia.android.activity.LoginActivity
import co.garralia.android.activity.MainActivity
import co.garralia.android.fragment.SettingsFragment
import co.garralia.android.pref.Prefs
import co.garralia.android.receiver.OpenCityNotificationHandler

import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Jobs 17 to 19: settings, logging out and push. */
class SettingsTest : AppTest() {

    private fun openSettings(): Pair<MainActivity, View> {
        val main = openMerchant("Harbor Hotel")
        // The settings are opened only after the activity has loaded its user, whose name and
        // email the first test then reads from them.
        waitFor("the user") { main.user != null }
        shadowOf(main).clickMenuItem(R.id.menuSettings)
        waitFor("the settings") { main.supportFragmentManager.findFragmentById(R.id.frameFragments) is SettingsFragment }
        // `requireView` throws when the fragment has no view. The wait above has made sure the
        // frame holds the settings fragment.
        return main to main.supportFragmentManager.findFragmentById(R.id.frameFragments)!!.requireView()
    }

    @Test
    fun settingsShowTheAccountAndKeepThePushSwitch() {
        val (main, settings) = openSettings()
        fun text(id: Int) = settings.findViewById<TextView>(id).text.toString()
        assertEquals("Harbor Hotel", text(R.id.tvSettingsMerchant))
        assertEquals("Ana Lopez", text(R.id.tvSettingsName))
        assertEquals("ana@console.example", text(R.id.tvSettingsEmail))
        assertEquals("Version 0.0.19 (19)", text(R.id.tvSettingsCopyright))
        assertEquals("Ana Lopez", main.supportActionBar!!.title)

        settings.findViewById<View>(R.id.layoutToc).performClick()
        // `nextStartedActivity` takes the oldest started intent off the queue, so each link click
        // is checked against its own intent.
        assertEquals("https://console.example/terms", shadowOf(app).nextStartedActivity.dataString)
        settings.findViewById<View>(R.id.layoutPrivacy).performClick()
        assertEquals("https://console.example/privacy", shadowOf(app).nextStartedActivity.dataString)

        val push = settings.findViewById<Switch>(R.id.switchPush)
        // The switch starts on, and one click turns it off and stores false at once.
        assertTrue(push.isChecked)
        push.performClick()
        assertFalse(Prefs.getPushNotificationsEnabled())
    }

    @Test
    fun logoutClearsWhatWasStoredAndOpensTheSignInForm() {
        val (main, settings) = openSettings()
        // Push is switched off before logging out, so the last assertion shows that logout sets it
        // back to true.
        Prefs.setPushNotificationsEnabled(false)
        settings.findViewById<View>(R.id.layoutLogout).performClick()
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Cookie, user id and merchant id are each cleared to an empty string.
        assertEquals(listOf("", "", ""), listOf(Prefs.getCookie(), Prefs.getUserId(), Prefs.getMerchantId()))
        assertTrue(Prefs.getPushNotificationsEnabled())
    }

    @Test
    fun anOpenedNotificationSwitchesToItsMerchantAndThePushIdReachesTheConsole() {
        val main = openMerchant("Harbor Hotel")
        var registered: String? = null
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(playerId: String?, pushToken: String?) {
                registered = playerId
            }
        })
        // The wait passes once the push id answered by `idsAvailable` equals the `oneSignalId`
        // stored on the console for user u1.
        waitFor("the push id") { registered != null && console.state.users.first { it.id == "u1" }.oneSignalId == registered }

        // Builds the result, notification and payload chain by hand and hands it to the app's
        // handler. `data` becomes the payload's additional data.
        val opened = { data: JSONObject? -> OpenCityNotificationHandler(app).notificationOpened(OSNotificationOpenResult(OSNotification(OSNotificationPayload(data)))) }
        opened(JSONObject().put("merchant_id", "m2"))
        assertEquals("m2", Prefs.getMerchantId())
        // One without data, or without a merchant id, keeps the stored merchant.
        opened(null)
        opened(JSONObject().put("title", "New message"))
        assertEquals("m2", Prefs.getMerchantId())
        // `onNewIntent` is protected on `Activity`, so it is called by reflection. The plain
        // intent carries no merchant, so the title can only follow the merchant id the handler
        // stored.
        ReflectionHelpers.callInstanceMethod<Any>(main, "onNewIntent",
            ClassParameter.from(Intent::class.java, Intent(app, MainActivity::class.java)))
        // "Alpine Lodge" is the name the test expects for merchant m2.
        waitFor("the notification's merchant") { main.supportActionBar?.title == "Alpine Lodge" }
    }
}
