package co.garralia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import co.garralia.android.R
import co.garralia.android.adapter.MessagesAdapter
import co.garralia.android.ext.hideKeyboard
import co.garralia.android.interface_.QuickReplyInterface
import co.garralia.android.model.Conversation
import co.garralia.android.model.Message
import co.garralia.android.model.QuickReply
import co.garralia.android.util.Constants
import co.garralia.android.viewmodel.ConversationsViewModel
import co.garralia.android.viewmodel.MessagesViewModel

import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageInput

import kotlinx.android.synthetic.main.fragment_messages.*

import org.shagi.filepicker.ExtFile
import org.shagi.filepicker.FilePicker
import org.shagi.filepicker.FilePickerDialog
import org.shagi.filepicker.FilePickerFragment

/**
 * Chat screen for one conversation. It acts as the chat kit's image loader and input listener, and
 * the conversation it shows comes from its arguments.
 */
class MessagesFragment : BaseFragment(),
        ImageLoader,
        MessageInput.InputListener,
        MessageInput.TypingListener, MessageInput.AttachmentsListener {

    /**
     * member variables
     */
    private var engaged: Boolean = false
    private lateinit var conversation: Conversation
    private lateinit var adapter: MessagesAdapter

    /**
     * view models
     */
    internal lateinit var messagesViewModel: MessagesViewModel
    private lateinit var conversationViewModel: ConversationsViewModel


    /**
     * lifecycle methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // the conversation passed into this fragment should always be valid, so we fail hard here if it's not
        conversation = arguments?.getParcelable<Conversation>(Constants.CONVERSATION) as Conversation

        // set the title
        mainActivity?.setTitle(conversation.guest.name)

        // configure the messages view model and observe its messages and typing state
        messagesViewModel = ViewModelProviders.of(this).get(MessagesViewModel::class.java)
        messagesViewModel.init(conversation.id, conversation.merchantId)
        // Observers are registered against the fragment, not its view lifecycle.
        messagesViewModel.getMessages().observe(this, messagesObserver)
        messagesViewModel.getTyping().observe(this, typingObserver)
        messagesViewModel.markNotificationAsRead()

        // configure the conversation view model
        //
        // this is used to listen for real-time updates to the conversation state
        conversationViewModel = ViewModelProviders.of(this).get(ConversationsViewModel::class.java)
        // Both sources feed the same observer, so the AI banner follows whichever update arrives
        // last, whether from the single-conversation query or the updated-conversations stream.
        conversationViewModel.getConversation(conversation.id, conversation.merchantId).observe(this, updatedObserver)
        conversationViewModel.getUpdatedConversations().observe(this, updatedObserver)

        // custom adapter for messages
        adapter = MessagesAdapter(conversation) {  }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messages, container, false).also{
            // Called only for its side effects; the inflated layout is what gets returned.
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set up the recycler view
        LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL }.run {
            recyclerMessages.layoutManager = this
            recyclerMessages.adapter = adapter
        }

        // set listeners for the input field
        chatMessageInput.setInputListener(this)
        chatMessageInput.setTypingListener(this)
        chatMessageInput.setAttachmentsListener(this)

        // set listener for quick reply button
        ivQuickReply.setOnClickListener {
            showQuickRepliesFragment()
        }

        // set text for the "[guest name] is typing" message
        tvTyping.text = String.format(getString(R.string.typing_format), conversation.guest.name)
    }

    override fun onDestroy() {
        // Pairs with init and observe in onCreate, so the subscription lasts for the fragment's
        // lifetime rather than its view's.
        messagesViewModel.unsubscribe()
        super.onDestroy()
    }


    /**
     * options menu
     */

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_messages, menu)
        // The settings icon stays hidden while this menu is shown.
        mainActivity?.hideSettingsIcon()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuEditProfile -> {
                // show the guest info screen for the current conversation's guest
                mainActivity?.showGuestInfoFragment(conversation.guest)
            }
        }

        // Always defers to super, even after the guest info screen is shown.
        return super.onOptionsItemSelected(item)
    }


    override fun loadImage(imageView: ImageView?, url: String?, payload: Any?) {
        // The payload is ignored; the url is loaded straight into the view.
        Picasso.get().load(url).into(imageView)
    }


    /**
     * livedata observers
     */

    // called when there is an update to the messages in the current conversation
    private val messagesObserver = Observer<List<Message>> { messages ->
        messages?.let {
            // Only an empty emission clears the adapter. A non-empty list is passed to addAll
            // without clearing first.
            if (it.isEmpty()) {
                adapter.clear()
            }
            adapter.addAll(it)
            // Guarded because after a clear itemCount is 0, and scrolling to 0 - 1 = -1 would be
            // invalid.
            if (it.isNotEmpty()) {
                recyclerMessages.scrollToPosition(adapter.itemCount - 1)
            }
            // Runs on every non-null emission, including an empty one.
            messagesViewModel.read()
        }
    }

    //  called when there is a real-time update to the current conversation's object
    private val updatedObserver = Observer<Conversation> { updatedConversation ->
        updatedConversation?.let {
            // The banner is shown only for the OPENCITY_AGENT and AI_ENGINE states and hidden for
            // every other state.
            if (it.state == Conversation.State.OPENCITY_AGENT || it.state == Conversation.State.AI_ENGINE) {
                layoutBannerAi.visibility = View.VISIBLE
            } else {
                layoutBannerAi.visibility = View.GONE
            }
        }
    }

    // called when there is a realtime update the the "typing" status of the current conversation
    private val typingObserver = Observer<Boolean> { typing ->
        if (typing) layoutTyping.visibility = View.VISIBLE
        else layoutTyping.visibility = View.GONE
    }


    /**
     * message input listeners
     */

    // called when message has been sent
    override fun onSubmit(input: CharSequence?): Boolean {
        messagesViewModel.postMessage(input.toString())
        hideKeyboard(this)
        // Returning true tells MessageInput the input was accepted, so it clears the field.
        return true
    }

    // engages with the conversation once and hides the AI banner
    fun engage() {
        // The flag limits engageWithConversation to once per fragment instance. The banner is
        // still hidden on every call, though a later conversation update can show it again.
        if (!engaged) {
            engaged = true
            messagesViewModel.engageWithConversation()
        }
        layoutBannerAi.visibility = View.GONE
    }

    // called when the input field for the composing
    // a message is filled
    override fun onStartTyping() {
        // Fires each time typing starts, but engage() only engages the first time.
        engage()
        messagesViewModel.startTyping()
    }

    // called when the input field for the composing
    // a message is cleared
    override fun onStopTyping() {
        messagesViewModel.stopTyping()
    }

    // called when the “add attachment” button is clicked
    override fun onAddAttachments() {
        showFilePicker()
    }


    /**
     * helper methods
     */

    // launch file picker for sending images
    // this method ensures that the camera and WRITE_EXTERNAL_STORAGE permissions have
    // been granted before launching the picker dialog
    private fun showFilePicker() = runWithPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
        val fragment = FilePickerFragment.getFragment(childFragmentManager, false)
        fragment.use(FilePickerDialog.newInstance())
        fragment.setOnLoadingListener(object : FilePicker.OnLoadingListener {
            override fun onLoadingSuccess(key: Long, file: ExtFile) {
                // Each successfully loaded file is posted as an image as soon as it arrives.
                messagesViewModel.postImage(file)
            }

            override fun onLoadingFailure(key: Long, throwable: Throwable) {
            }

            override fun onLoadingStart(key: Long) {
            }
        })
        fragment.show()
    }

    // build and display the modal for displaying canned responses
    private fun showQuickRepliesFragment() {
        val quickRepliesFragment = QuickRepliesFragment.newInstance()

        // The class name doubles as the fragment tag.
        quickRepliesFragment.show(childFragmentManager, QuickRepliesFragment::class.java.name)

        quickRepliesFragment.setOnQuickReplyClickedListener(object : QuickReplyInterface {
            override fun onQuickReplyClicked(quickReply: QuickReply) {
                // This only fills the input field, so the user still has to submit the reply.
                chatMessageInput.inputEditText.setText(quickReply.body)
                quickRepliesFragment.dismiss()
            }

        })
    }




    companion object {
        /**
         * returns a new object of MessagesFragment
         *
         * @return MessagesFragment
         */
        fun newInstance(conversation: Conversation): MessagesFragment {
            return MessagesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(Constants.CONVERSATION, conversation)
                }
            }
        }
    }
}
