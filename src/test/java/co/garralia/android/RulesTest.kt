/*
 * Checks three rules directly. The first is that the conversation list pages by offset, and a
 * failed page load leaves that page to be asked for again. The second is that a response's error
 * messages are joined, and the third is that a user without a picture gets a text badge. The first
 * test signs in and records each page a `ConversationsViewModel` emits, while the other two call
 * `ErrorUtil` and `Avatar` directly.
 */
package co.garralia.android

import android.graphics.Color
import android.widget.ImageView

import co.garralia.android.Mutations.LoginMutation
import co.garralia.android.drawable.Avatar
import co.garralia.android.model.User
import co.garralia.android.pref.Prefs
import co.garralia.android.util.ErrorUtil
import co.garralia.android.viewmodel.ConversationsViewModel

import com.amulyakhare.textdrawable.TextDrawable
import com.apollographql.apollo.api.Error
import com.apollographql.apollo.api.Response

import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the jobs rest on, where a job's own test does not reach them. */
class RulesTest : AppTest() {

    @Test
    fun conversationPagesFollowTheOffsetAndAFailedLoadKeepsItsPage() {
        addZestConversations()
        signIn()
        val pages = mutableListOf<List<String>>()
        val viewModel = ConversationsViewModel()
        // `observeForever` needs no lifecycle owner, so every page the view model emits is
        // recorded as the list of its ids.
        viewModel.getConversations("m3", false).observeForever { page -> pages.add(page.map { it.id }) }
        waitFor("the first page") { pages.size == 1 }
        // The first page is 25 ids, `z30` down to `z6`, newest first, which leaves five for the
        // second page.
        assertEquals((30 downTo 6).map { "z$it" }, pages[0])

        val cookie = Prefs.getCookie()
        // With an expired cookie the next load fails, and the sleep lets it finish. Restoring the
        // cookie and calling `next` again must then bring the page after the first, not skip it.
        Prefs.setCookie("_console_session=expired")
        viewModel.next()
        Thread.sleep(500)
        Prefs.setCookie(cookie)
        viewModel.next()
        waitFor("the second page") { pages.size == 2 }
        assertEquals((5 downTo 1).map { "z$it" }, pages[1])
    }

    @Test
    fun responseErrorsAreJoined() {
        val response = Response.builder<LoginMutation.Data>(LoginMutation.builder().email("a").password("b").build())
            .errors(listOf(Error("Wrong password.", null, null), Error("Try again.", null, null))).build()
        // The messages are concatenated as they are, with no space or separator between them.
        assertEquals("Wrong password.Try again.", ErrorUtil.getResponseError(response))
    }

    @Test
    fun anAvatarWithoutPictureIsABadgeOfTheFirstTwoNames() {
        val user = User("u9", "Ada Byron King", "Ada", "King", "ada@example", listOf(), "", false, false, null, "")
        val view = ImageView(app)
        Avatar.create(user, view, 70, Color.BLUE)
        // The badge is the name cut to its first two words and upper-cased, so "Ada Byron King"
        // gives "ADA BYRON".
        assertEquals("ADA BYRON", (view.drawable as TextDrawable).text)
    }
}
