/*
 * Tests the conversation lists of a merchant against the console server. Each test opens the
 * merchant through AppTest, waits for the rows it expects, and then checks the visible rows.
 * Changes made outside the app go through AppTest's console call or straight into console.state.
 * Archive and transfer are driven by touching the rows and confirming in the dialog or sheet, and
 * the console's state shows the result.
 */
package co.garralia.android

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import co.garralia.android.fragment.TransferFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Jobs 6 to 9: the conversation lists, their live updates, archive and transfer. */
class ConversationsTest : AppTest() {

    /**
     * Returns the guest name of each visible row, from top to bottom.
     */
    private fun names(list: RecyclerView) = list.rows().map { it.findViewById<android.widget.TextView>(R.id.tvConversationGuestName).text.toString() }

    @Test
    fun listsShowCurrentAndArchivedConversationsNewestFirstAndPage() {
        val main = openMerchant("Harbor Hotel")
        val current = main.conversations()
        waitFor("the current conversations") { current.recyclerView.childCount == 3 }
        assertEquals(listOf("Alan Turing", "Grace Hopper", "Ada Lovelace"), names(current.recyclerView))
        val grace = current.recyclerView.row("Grace Hopper").texts()
        // The c1 row shows its topic, the last message, an AI badge and a relative time ending in
        // "ago". The c2 row has no AI badge.
        assertTrue(grace.containsAll(listOf("Billing", "Let me check for you.", "AI")))
        assertTrue(grace.any { it.endsWith("ago") })
        assertFalse("AI" in current.recyclerView.row("Alan Turing").texts())
        assertFalse(current.isRefreshing)

        val archived = main.conversations(archived = true)
        waitFor("the archived conversations") { archived.recyclerView.childCount == 1 }
        assertEquals(listOf("Linus Pauling"), names(archived.recyclerView))

        // Pull to refresh shows what came since.
        console.state.conversations.first { it.id == "c3" }.archived = true
        current.onRefresh()
        waitFor("the refreshed list") { current.adapter!!.itemCount == 2 }
    }

    @Test
    fun scrollingToTheEndOfAFullPageLoadsTheNext() {
        addZestConversations()
        val main = openMerchant("Zest Bistro")
        val list = main.conversations()
        // The first page holds 25 of the 30 conversations. Scrolling to index 24, the last one
        // loaded, fetches the remaining 5.
        waitFor("the first page") { list.adapter!!.itemCount == 25 }
        list.recyclerView.scrollToPosition(24)
        waitFor("the second page") { list.adapter!!.itemCount == 30 }
    }

    @Test
    fun aMessageOnAConversationsChannelMovesItsRowToTheTopAndArchivedRowsLeave() {
        val main = openMerchant("Harbor Hotel")
        val list = main.conversations().recyclerView
        waitFor("the conversations") { list.childCount == 3 }
        // Live updates need all three of m1's conversation channels attached before the console
        // publishes.
        waitFor("the channels") { listOf("c1", "c2", "c3").all { realtime.attached("private:m1:conversation:$it") > 0 } }

        console("PostMessage", mapOf("conversationId" to "c3", "body" to "And a gym?", "asGuest" to true))
        // A guest message on c3 moves its row to the top, with the new text shown.
        waitFor("Ada's row on top") { names(list).first() == "Ada Lovelace" && "And a gym?" in list.rows().first().texts() }

        console("ArchiveConversation", mapOf("conversationId" to "c2", "archive" to true))
        // Archiving c2 from outside removes its row without a refresh.
        waitFor("Alan's row to leave") { names(list) == listOf("Ada Lovelace", "Grace Hopper") }
    }

    @Test
    fun archivingAsksFirstThenArchives() {
        val main = openMerchant("Harbor Hotel")
        val list = main.conversations().recyclerView
        waitFor("the conversations") { list.childCount == 3 }
        val row = list.row("Grace Hopper")
        swipeLeft(row.findViewById(R.id.swipeRevealLayout))
        // A negative translationX shows that the row slid left to reveal its actions.
        assertTrue(row.findViewById<View>(R.id.layoutMainConversation).translationX < 0)
        row.findViewById<View>(R.id.tvArchiveConversation).performClick()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        waitFor("the dialog") { dialog.isShowing }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("Grace's row to leave") { names(list) == listOf("Alan Turing", "Ada Lovelace") }
        // The row leaves only after the dialog is confirmed, and then c1 is archived on the
        // console.
        assertTrue(console.state.conversations.first { it.id == "c1" }.archived)
    }

    @Test
    fun transferOffersTheMerchantsTopicsAndMovesTheConversation() {
        val main = openMerchant("Harbor Hotel")
        val list = main.conversations().recyclerView
        waitFor("the conversations") { list.childCount == 3 }
        list.row("Alan Turing").findViewById<View>(R.id.tvConversationTransfer).performClick()

        waitFor("the topics") { sheet(main)?.view?.findViewById<RecyclerView>(R.id.recyclerTopics)?.childCount == 3 }
        val topics = sheet(main)!!.requireView().findViewById<RecyclerView>(R.id.recyclerTopics)
        // The conversation's own topic carries the check mark.
        assertEquals(listOf(listOf("Billing"), listOf("Rooms", "✓"), listOf("Spa")), topics.rows().map { it.texts() })

        topics.row("Spa").performClick()
        val transferred = console.state.conversations.first { it.id == "c2" }
        // The transfer replaces c2's topics with t3 alone. Its members afterwards are u1 and u2.
        waitFor("the transfer") { transferred.topicIds == listOf("t3") }
        assertEquals(listOf("u1", "u2"), transferred.memberIds)
        waitFor("the row to show its new topic") { "Spa" in list.row("Alan Turing").texts() }
    }

    /**
     * The transfer sheet sits two fragment levels below the conversations screen. This gives null
     * while the sheet is not shown.
     */
    private fun sheet(main: co.garralia.android.activity.MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.frameFragments)!!.childFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<TransferFragment>().firstOrNull()

    private fun swipeLeft(view: View) {
        val time = SystemClock.uptimeMillis()
        // All four events share one timestamp at y=10. x falls from 300 to 20, a 280 px drag to
        // the left, with two moves between the press and the release.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f,
                MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 20f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 10f, 0))
        }
    }
}
