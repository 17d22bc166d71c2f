package co.garralia.android

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.garralia.android.activity.LoginActivity
import co.garralia.android.activity.MainActivity
import co.garralia.android.application.OpenCity
import co.garralia.android.pref.Prefs
import co.garralia.android.util.Constants

import com.google.gson.Gson
import com.ward.wrecycler.WardRecycler

import com.squareup.picasso.PicassoProvider

import org.joda.time.DateTimeZone
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.server.ConsoleServer
import stubs.server.RealtimeServer

import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration

/**
 * Base of the job tests: the stand-ins of stubs/ run on 127.0.0.1, and the settings point the app at
 * them before Robolectric starts OpenCity from the manifest, as Android would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        lateinit var realtime: RealtimeServer
        lateinit var console: ConsoleServer

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            realtime = RealtimeServer().startAndWait()
            console = ConsoleServer(realtime).start()
            System.setProperty("opencity.console", console.url)
            System.setProperty("opencity.realtime", "127.0.0.1:" + realtime.port)
            System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            console.stop()
            realtime.stop()
        }
    }

    val app: OpenCity
        get() = RuntimeEnvironment.getApplication() as OpenCity

    @Before
    fun resetStandIns() {
        console.reset()
        // Android starts the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        DateTimeZone.setDefault(DateTimeZone.UTC)
    }

    /** Runs the main thread's work (the app's calls answer on other threads) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Signs in on LoginActivity as a user does and starts the MainActivity that it opens. */
    fun signIn(email: String = "ana@console.example", password: String = "harbor-42"): MainActivity {
        val login = Robolectric.setupActivity(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.editEmail).setText(email)
        login.findViewById<EditText>(R.id.editPassword).setText(password)
        login.findViewById<View>(R.id.buttonLogin).performClick()
        var next: Intent? = null
        waitFor("the main screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /** Gives Zest Bistro 30 conversations z1..z30, a guest's message each, z30 the newest: more than a page. */
    fun addZestConversations() {
        for (i in 1..30) {
            val sent = "2026-10-%02dT10:00:00Z".format(i)
            console.state.conversations.add(ConsoleServer.Conversation("z$i", "m3", "g2", listOf(), listOf(), "merchant_staff",
                false, false, "sms", mutableListOf(ConsoleServer.Message("z$i-1", "g2", "Table for $i?", sent, null))))
        }
    }

    /** Signs in and opens the merchant's conversations, as a user taps it in the list. */
    fun openMerchant(name: String): MainActivity {
        val main = signIn()
        val merchants = main.findViewById<RecyclerView>(R.id.recyclerMerchants)
        waitFor("the merchants") { merchants.rows().any { name in it.texts() } }
        merchants.row(name).performClick()
        waitFor("the conversations") { main.supportActionBar?.title == name }
        return main
    }

    /** The list of current (or archived) conversations on the conversations screen. */
    fun MainActivity.conversations(archived: Boolean = false): WardRecycler {
        val screen = supportFragmentManager.findFragmentById(R.id.frameFragments)!!
        val page = screen.childFragmentManager.fragments.first { it.requireArguments().getBoolean(Constants.ARCHIVED) == archived }
        return page.requireView().findViewById(R.id.recyclerConversations)
    }

    /** Calls the console stand-in as the staff's session does, for what happens outside this app. */
    fun console(operation: String, variables: Map<String, Any?>) {
        val connection = URL(console.url + "/api/graphql").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Cookie", Prefs.getCookie())
        connection.outputStream.use { it.write(Gson().toJson(mapOf("operationName" to operation, "variables" to variables)).toByteArray()) }
        check(!connection.inputStream.reader().readText().contains("\"errors\""))
    }

    /** The texts of the shown TextViews under this view, in layout order. */
    fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

    /** The row of this list that shows the text. */
    fun RecyclerView.row(text: String): View = rows().first { text in it.texts() }
}
