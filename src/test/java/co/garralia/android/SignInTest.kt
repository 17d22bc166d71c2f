/*
 * Runs the sign-in flow under Robolectric: the launcher's entry activity, the form's answers from
 * the console, and the forgotten-password link. The first test checks that push registration has
 * already happened before any activity is built. The sign-in test fills the form step by step and
 * waits after each click for its asynchronous result. It reads toasts and started intents from
 * Robolectric's shadows.
 */
package co.garralia.android

import android.content.Intent
import android.view.View
import android.widget.EditText

import co.garralia.android.activity.LoginActivity
import co.garralia.android.activity.MainActivity
import co.garralia.android.pref.Prefs

import com.onesignal.OneSignal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Jobs 1 to 3: the start, signing in and the forgotten password. */
class SignInTest : AppTest() {

    @Test
    fun startOpensTheSignInFormFromTheLauncher() {
        // OpenCity ran: Prefs is set up, and push registered this device.
        assertEquals("", Prefs.getCookie())
        var ids = listOf<String?>()
        // In the push library used here, `idsAvailable` calls its handler synchronously, so `ids`
        // is filled before the asserts. Both ids would be null had init not run.
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(playerId: String?, pushToken: String?) {
                ids = listOf(playerId, pushToken)
            }
        })
        assertNotNull(ids[0])
        assertNotNull(ids[1])

        // Resolves the activity the manifest marks as the launcher entry. A null here fails the
        // test at the `!!`.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        // `setup` drives the activity through create, start, resume and making it visible, so
        // `isShown` reflects a form on screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        for (id in listOf(R.id.editEmail, R.id.editPassword, R.id.buttonLogin, R.id.tvForgotPassword)) {
            assertTrue(login.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun signInKeepsTheCookieAndOpensTheMainScreen() {
        val login = Robolectric.setupActivity(LoginActivity::class.java)
        val email = login.findViewById<EditText>(R.id.editEmail)
        val password = login.findViewById<EditText>(R.id.editPassword)
        val button = login.findViewById<View>(R.id.buttonLogin)

        // An empty field asks nothing.
        email.setText("ana@console.example")
        button.performClick()
        // The sleep gives a request time to answer, if the click started one, before the absence
        // of a toast is checked.
        Thread.sleep(300)
        waitFor("idle") { true }
        assertNull(ShadowToast.getLatestToast())

        // A wrong password shows the server's error.
        password.setText("wrong")
        button.performClick()
        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        // A failed sign-in starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        password.setText("harbor-42")
        button.performClick()
        var next: Intent? = null
        // The intent is captured inside the wait, because `nextStartedActivity` removes it from
        // the queue and a later call would see nothing.
        waitFor("the main screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(login.isFinishing)
        // After a successful sign-in, the session cookie from the console is stored in `Prefs`.
        assertTrue(Prefs.getCookie().startsWith("_console_session="))
        // A build that is not debuggable writes no request, password or cookie to the log.
        assertFalse(ShadowLog.getLogs().any { "harbor-42" in it.msg || "_console_session" in it.msg })
    }

    @Test
    fun forgotPasswordOpensTheResetPage() {
        val login = Robolectric.setupActivity(LoginActivity::class.java)
        login.findViewById<View>(R.id.tvForgotPassword).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link opens the reset page through an `ACTION_VIEW` intent on its address.
        assertEquals("https://console.app.example/forgot-password", intent.dataString)
    }
}
