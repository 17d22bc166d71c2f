/*
 * Tests the merchant list after sign-in, choosing a merchant, and later starts of MainActivity,
 * all against the console server. The chosen merchant id is kept in Prefs, so a later start opens
 * that merchant's conversations directly. An account that loads empty clears the stored session
 * and returns to sign-in.
 */
package co.garralia.android

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import co.garralia.android.activity.LoginActivity
import co.garralia.android.activity.MainActivity
import co.garralia.android.fragment.ConversationsFragment
import co.garralia.android.pref.Prefs

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 4 and 5: the merchants of the account and switching to one. */
class MerchantsTest : AppTest() {

    @Test
    fun merchantsAreListedByNameAndTheUserIsLoaded() {
        val main = signIn()
        val merchants = main.findViewById<RecyclerView>(R.id.recyclerMerchants)
        waitFor("the merchants") { merchants.childCount == 3 }
        // Each row has a single text, the merchant name, and the rows are sorted by that name.
        assertEquals(listOf("Alpine Lodge", "Harbor Hotel", "Zest Bistro"), merchants.rows().map { it.texts().single() })
        assertEquals("Select a company", main.supportActionBar!!.title)
        // The signed-in user is loaded into the activity, and its id u1 is stored.
        waitFor("the user") { main.user?.name == "Ana Lopez" && Prefs.getUserId() == "u1" }
    }

    @Test
    fun switchingMerchantOpensItsConversationsAndIsRemembered() {
        val main = openMerchant("Harbor Hotel")
        val screen = main.supportFragmentManager.findFragmentById(R.id.frameFragments) as ConversationsFragment
        val tabs = screen.requireView().findViewById<TabLayout>(R.id.tabConversations)
        assertEquals(listOf("Current", "Archived"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("m1", Prefs.getMerchantId())

        // A later start goes straight to the stored merchant.
        val start = Robolectric.buildActivity(MainActivity::class.java).setup()
        val again = start.get()
        waitFor("the stored merchant") { again.supportActionBar?.title == "Harbor Hotel" }
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.frameFragments) is ConversationsFragment)
        // The tabs belong to the first activity's screen, and selecting the second tab switches
        // its pager to page 1.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, screen.requireView().findViewById<ViewPager>(R.id.pagerConversations).currentItem)

        // Turned, it shows one conversations screen, which lists the merchant's conversations.
        val turned = start.recreate().get()
        // runCatching covers the moments when the screen or its pages are not there yet and the
        // lookup throws.
        waitFor("the list") { runCatching { turned.conversations().recyclerView.childCount }.getOrNull() == 3 }
        assertEquals("Harbor Hotel", turned.supportActionBar?.title)
        // One back stack entry shows that the conversations screen was not added a second time
        // after the rotation.
        assertEquals(1, turned.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun anAccountThatComesBackEmptyLogsOut() {
        // The expired cookie makes the account load return empty, while m1 stands for a merchant
        // chosen earlier.
        Prefs.setCookie("_console_session=expired")
        Prefs.setMerchantId("m1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the sign-in form") { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Logging out clears both the cookie and the merchant id to empty strings.
        assertEquals("", Prefs.getCookie())
        assertEquals("", Prefs.getMerchantId())
    }
}
