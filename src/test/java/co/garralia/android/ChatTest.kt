/*
 * Tests the chat screen against the console and realtime servers that AppTest starts. Each test
 * calls openChat, which signs in, starts MainActivity again so it opens the stored merchant m1,
 * and taps the row of conversation c1. The test then acts through the real views and checks both
 * the rows shown and what the console's state recorded. Tests that seed users or messages change
 * console.state before openChat, because the chat loads that state when it opens. The messages,
 * input and conversation getters look everything up again on each read, so they keep working after
 * the views are rebuilt.
 */
package co.garralia.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import co.garralia.android.activity.MainActivity
import co.garralia.android.fragment.GuestInfoFragment
import co.garralia.android.fragment.MessagesFragment
import co.garralia.android.fragment.QuickRepliesFragment
import co.garralia.android.pref.Prefs

import com.stfalcon.chatkit.messages.MessageInput

import io.ably.lib.realtime.AblyRealtime
import io.ably.lib.types.ClientOptions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import stubs.server.ConsoleServer

import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** Jobs 10 to 16: the chat screen, sending, typing, live messages, quick replies, images, the guest. */
class ChatTest : AppTest() {

    /**
     * Set by openChat to the second MainActivity, not to the one returned by openMerchant.
     */
    private lateinit var main: MainActivity
    private lateinit var chat: MessagesFragment

    private val messages get() = chat.requireView().findViewById<RecyclerView>(R.id.recyclerMessages)
    private val input get() = chat.requireView().findViewById<MessageInput>(R.id.chatMessageInput)
    /**
     * Conversation c1 as the console holds it, so a read after an action shows what the app sent.
     */
    private val conversation get() = console.state.conversations.first { it.id == "c1" }

    /** Opens Grace's conversation from a start after sign-in, with the user and merchant stored. */
    private fun openChat() {
        openMerchant("Harbor Hotel")
        waitFor("the user") { Prefs.getUserId() == "u1" }
        // This second start takes the path of a later launch, where the stored merchant opens
        // straight away.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two child fragments means the current and archived pages both exist on the conversations
        // screen.
        waitFor("the stored merchant") { main.supportFragmentManager.findFragmentById(R.id.frameFragments)?.childFragmentManager?.fragments?.size == 2 }
        val list = main.conversations().recyclerView
        waitFor("the conversations") { list.childCount == 3 }
        // The row is found by guest g1's first and last names, read from the console users, so a
        // renamed guest (as in the editing test) still matches.
        list.row(console.state.users.first { it.id == "g1" }.let { "${it.firstName} ${it.lastName}" })
            .findViewById<View>(R.id.layoutMainConversation).performClick()
        waitFor("the chat") { (main.supportFragmentManager.findFragmentById(R.id.frameFragments) as? MessagesFragment)?.view != null }
        chat = main.supportFragmentManager.findFragmentById(R.id.frameFragments) as MessagesFragment
        // The wait ends only when every message stored on c1, seeded ones included, has an adapter
        // item.
        waitFor("the messages") { messages.adapter?.itemCount == conversation.messages.size }
    }

    /**
     * Only the MessageInput's direct children are searched for a Button with this text. If none
     * matches, first throws NoSuchElementException.
     */
    private fun button(text: String) = (0 until input.childCount).map { input.getChildAt(it) }
        .first { it is Button && it.text == text }

    @Test
    fun chatShowsGuestAndStaffRowsAndMarksTheConversationRead() {
        openChat()
        assertEquals("Grace Hopper", main.supportActionBar!!.title)
        // c1 starts with two messages, a guest's and then a staff reply, so the first two rows are
        // destructured.
        val (guest, staff) = messages.rows()
        assertEquals(listOf("Grace Hopper", "Hello, is my invoice ready?", "09:58 AM"), guest.texts())
        assertTrue(guest.findViewById<View>(R.id.ivMessageGuestIcon) != null)
        assertEquals(listOf("Ana Lopez", "Let me check for you.", "10:00 AM"), staff.texts())
        assertTrue(staff.findViewById<View>(R.id.ivMessageAgentIcon) != null)
        waitFor("the AI banner") { chat.requireView().findViewById<View>(R.id.layoutBannerAi).visibility == View.VISIBLE }
        // Opening the chat is expected to clear the unread flag on the console.
        waitFor("the conversation read") { !conversation.unread }
    }

    @Test
    fun aRowTakenForAnotherMessageShowsNoEarlierAuthorsAvatar() {
        // A real 8x8 PNG file, so that user u2's avatar URI decodes to a drawable.
        val avatar = File.createTempFile("ben", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        val users = console.state.users
        // User u2 is replaced by a copy that differs only in its avatar field, which now holds the
        // file URI.
        users[users.indexOfFirst { it.id == "u2" }] = users.first { it.id == "u2" }.run {
            ConsoleServer.User(id, firstName, lastName, email, phoneNumber, password, merchantIds, Uri.fromFile(avatar).toString(), isAgent, null)
        }
        // Older replies of Ana's, who has no avatar, above the newest of Ben's, who has one.
        for ((author, hour) in listOf("u1" to 11, "u2" to 12)) for (i in 1..12) {
            // This adds 24 replies: twelve from u1 in the earlier hour and then twelve from u2 an
            // hour later. Minutes 01 to 12 keep them in order, so u2's replies are newest and show
            // at the bottom when the chat opens.
            conversation.messages.add(ConsoleServer.Message("$author-$i", author, "Reply $i", "2026-12-01T$hour:%02d:00Z".format(i), null))
        }
        openChat()
        // For each visible row that shows the given author name, this returns the agent icon's
        // drawable.
        fun icons(name: String) = messages.rows().filter { name in it.texts() }.map { it.findViewById<ImageView>(R.id.ivMessageAgentIcon).drawable }
        // The wait ends once each visible row of u2's has its avatar loaded.
        waitFor("Ben's avatars") { icons("Ben Ortiz").let { it.isNotEmpty() && it.all { icon -> icon != null } } }
        // Scrolled up, rows that showed Ben's replies are taken for Ana's.
        var seen = 0
        // The loop scrolls 100 px at a time until the top row is the guest's first message. Each
        // waitFor runs the main looper once, which binds the recycled rows. Every row of u1, who
        // has no avatar, must then show no drawable left over from u2.
        while ("Grace Hopper" !in messages.rows().first().texts()) {
            messages.scrollBy(0, -100)
            waitFor("the scroll") { true }
            icons("Ana Lopez").forEach { assertNull(it) }
            seen += icons("Ana Lopez").size
        }
        // This proves that the loop checked at least one row of u1, so the null checks cannot pass
        // with nothing to check.
        assertTrue(seen > 0)
    }

    @Test
    fun sendingAMessagePostsItAndShowsIt() {
        openChat()
        input.inputEditText.setText("We will email it today.")
        button("Send").performClick()
        // The count of three is the two seeded messages plus the one just sent, which is stored
        // with author u1.
        waitFor("the posted message") { conversation.messages.size == 3 }
        assertEquals("u1", conversation.messages.last().authorId)
        assertEquals("", input.inputEditText.text.toString())
        waitFor("its row") { "We will email it today." in messages.rows().last().texts() }
    }

    @Test
    fun typingEngagesOnceAndShowsTheGuestTyping() {
        openChat()
        // A second Ably client joins as guest g1 and connects to the local realtime server over
        // plain JSON without TLS, using the app's own key.
        val guest = AblyRealtime(ClientOptions().apply {
            clientId = "g1"
            key = app.getString(R.string.ably_api_key)
            realtimeHost = "127.0.0.1"
            restHost = realtimeHost
            port = realtime.port
            tls = false
            useBinaryProtocol = false
        })
        val channel = guest.channels.get("private:m1:conversation:c1")
        val seen = CopyOnWriteArrayList<String>()
        // Each presence event is stored as clientId:data. "u1:null" is the app entering with no
        // data, and "u1:typing" is its typing update.
        channel.presence.subscribe { seen.add("${it.clientId}:${it.data}") }
        channel.presence.enter(null, null)
        waitFor("the app on the channel") { "u1:null" in seen }

        // Non-empty text puts u1's presence into typing. It also moves the conversation to
        // merchant_staff, which hides the AI banner.
        input.inputEditText.setText("Su")
        waitFor("the app typing") { "u1:typing" in seen }
        waitFor("the engagement") { conversation.state == "merchant_staff" }
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.layoutBannerAi).visibility)
        input.inputEditText.setText("")
        // last() is used because the earlier typing events stay in the list.
        waitFor("the app not typing") { seen.last() == "u1:notTyping" }

        val typing = chat.requireView().findViewById<View>(R.id.layoutTyping)
        // The guest's presence data alone drives the typing row and its text.
        channel.presence.update("typing", null)
        waitFor("the guest typing") { typing.visibility == View.VISIBLE }
        assertEquals("Grace Hopper is typing", chat.requireView().findViewById<TextView>(R.id.tvTyping).text.toString())
        channel.presence.update("notTyping", null)
        waitFor("the guest not typing") { typing.visibility == View.GONE }
        // Closing the client stops its connection from outliving the test.
        guest.close()
    }

    @Test
    fun aMessageOnTheChannelShowsOnlyWhatIsNew() {
        openChat()
        // The app must be attached to c1's channel before the post, or the publish would not reach
        // it.
        waitFor("the channel") { realtime.attached("private:m1:conversation:c1") > 0 }
        // The guest posts through the console API, outside the app, as another client would.
        console("PostMessage", mapOf("conversationId" to "c1", "body" to "Thanks!", "asGuest" to true))
        waitFor("the new message") { messages.adapter!!.itemCount == 3 && "Thanks!" in messages.rows().last().texts() }
        // The refetch adds the new message alone: the two shown before are not added again.
        Thread.sleep(300)
        waitFor("the refetches") { true }
        assertEquals(3, messages.adapter!!.itemCount)
    }

    @Test
    fun quickRepliesAreSortedByTitleAndFillTheInput() {
        openChat()
        chat.requireView().findViewById<View>(R.id.ivQuickReply).performClick()
        // The lambda looks the sheet up again on each call, so it gives null once the sheet is
        // dismissed.
        val sheet = { chat.childFragmentManager.fragments.filterIsInstance<QuickRepliesFragment>().firstOrNull() }
        waitFor("the quick replies") { sheet()?.view?.findViewById<RecyclerView>(R.id.recyclerQuickReplies)?.childCount == 3 }
        val replies = sheet()!!.requireView().findViewById<RecyclerView>(R.id.recyclerQuickReplies)
        // Rows are compared by their first text, which is the reply's title.
        assertEquals(listOf("Breakfast", "Checkout", "Wifi"), replies.rows().map { it.texts().first() })
        replies.row("Checkout").performClick()
        // Tapping a row copies that reply's body into the input.
        assertEquals("Checkout is at 11 am.", input.inputEditText.text.toString())
        waitFor("the sheet to close") { sheet() == null }
    }

    @Test
    fun anImageIsPickedAfterThePermissionsUploadedAndPosted() {
        openChat()
        button("Attach").performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Attach asks for both permissions in one request. Robolectric does not deliver the
        // answer, so the test grants them and calls onRequestPermissionsResult itself.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        waitFor("the picker dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first item of the picker dialog starts a GET_CONTENT request for a result.
        dialog.listView.performItemClick(null, 0, 0)
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)

        // Only the bytes are checked after upload, so four arbitrary bytes in a .png file are
        // enough.
        val image = File.createTempFile("receipt", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor("the posted image") { conversation.messages.size == 3 }
        // The attachment path is relative to the console URL, so fetching it returns the stored
        // upload.
        val path = conversation.messages.last().attachmentPath!!
        assertTrue(path.endsWith(".png"))
        assertEquals(listOf<Byte>(1, 2, 3, 4), URL(console.url + path).readBytes().toList())
        waitFor("the image row") { messages.adapter!!.itemCount == 3 && messages.rows().last().findViewById<View>(R.id.ivMessageAgentImage).visibility == View.VISIBLE }
    }

    @Test
    fun editingTheGuestSplitsTheNameAndSavesDigitsOnly() {
        // The two-word first name joins the last name into one full name. The form splits that
        // name at the first space, so the first field gets the first word and the last field gets
        // the rest.
        console.state.users.first { it.id == "g1" }.firstName = "Grace Brewster"
        openChat()
        shadowOf(main).clickMenuItem(R.id.menuEditProfile)
        waitFor("the guest form") { main.supportFragmentManager.findFragmentById(R.id.frameFragments) is GuestInfoFragment }
        val form = main.supportFragmentManager.findFragmentById(R.id.frameFragments)!!.requireView()
        fun field(id: Int) = form.findViewById<EditText>(id)
        assertEquals("Grace Brewster Hopper", form.findViewById<TextView>(R.id.tvInfoName).text.toString())
        assertEquals("Grace", field(R.id.etInfoFirst).text.toString())
        assertEquals("Brewster Hopper", field(R.id.etInfoLast).text.toString())
        assertEquals("grace@guest.example", field(R.id.etInfoEmail).text.toString())

        // A required field left empty is not saved: an error shows instead.
        field(R.id.etInfoEmail).setText("")
        // With the email empty, saving shows an error dialog instead. After the sleep and the idle
        // pass, the console still holds the old email.
        shadowOf(main).clickMenuItem(R.id.menuSaveGuest)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        Thread.sleep(300)
        waitFor("idle") { true }
        assertEquals("grace@guest.example", console.state.users.first { it.id == "g1" }.email)

        field(R.id.etInfoEmail).setText("grace@guest.example")
        // Saving keeps only the digits, so this formatted number becomes the eleven digits that
        // the wait below expects.
        field(R.id.etInfoPhone).setText("+1 (555) 010-9999")
        shadowOf(main).clickMenuItem(R.id.menuSaveGuest)
        // This object is read once, and the wait polls its fields. The check therefore holds only
        // if the save updates the same user entry in place.
        val guest = console.state.users.first { it.id == "g1" }
        waitFor("the saved guest") { guest.phoneNumber == "15550109999" }
        assertEquals(listOf("Grace", "Brewster Hopper"), listOf(guest.firstName, guest.lastName))
        // After a successful save, the app returns to the chat.
        waitFor("the chat again") { main.supportFragmentManager.findFragmentById(R.id.frameFragments) is MessagesFragment }
    }
}
