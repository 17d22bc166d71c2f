/*
 * Shows one page of a merchant's conversations, either current or archived according to the flag
 * passed to newInstance. In onCreate it subscribes two observers to ConversationsViewModel: one
 * fills the adapter with loaded lists, the other applies single updated conversations.
 * onViewCreated then wires the recycler's refresh and load-more hooks back to the view model. Row
 * actions open messages, confirm archiving, or show a TransferFragment whose topic choice comes
 * back through onTopicClicked.
 */
package co.garralia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import co.garralia.android.R
import co.garralia.android.adapter.ConversationsAdapter
import co.garralia.android.interface_.OnTopicClickedInterface
import co.garralia.android.model.Conversation
import co.garralia.android.model.Merchant
import co.garralia.android.model.Topic
import co.garralia.android.util.Constants
import co.garralia.android.viewmodel.ConversationsViewModel

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_visible_conversations.*

/**
 * ConversationFragment shows a list of current or archived conversations
 */
class ConversationFragment : BaseFragment(), OnTopicClickedInterface {
  // Read from the arguments in onCreate; false selects current conversations, true selects
  // archived ones.
  private var archived = false
  private var merchant: Merchant? = null
  private lateinit var conversationViewModel: ConversationsViewModel
  private lateinit var conversationsAdapter: ConversationsAdapter
  private lateinit var layoutManager: LinearLayoutManager
  private var conversationsObserved = false
  // Remembers the row an archive or transfer action started on, because the dialog and the topic
  // callback act on it later.
  private var currentConversation: Conversation? = null
  private var transferFragment: TransferFragment? = null

  private val conversationsObserver = object : Observer<List<Conversation>> {
    override fun onChanged(conversations: List<Conversation>) {
      // Marks that the first result has arrived; the refresh hook only asks the view model to
      // reload after this is set.
      conversationsObserved = true

      // An empty result clears the adapter, so the list shows nothing instead of keeping stale
      // rows.
      if (conversations.isEmpty()) {
        conversationsAdapter.clear()
      }
      recyclerConversations.completeLoading()
      conversationsAdapter.addAll(conversations)
    }
  }

  private val updatedObserver = object : Observer<Conversation> {
    override fun onChanged(conversation: Conversation?) {
      if (conversation != null) {
        // Replaces the changed conversation in the adapter, then scrolls to the top so the user
        // sees it.
        conversationsAdapter.update(conversation)
        recyclerConversations.recyclerView.smoothScrollToPosition(0)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Comes from the bundle built in newInstance.
    archived = arguments?.getBoolean(Constants.ARCHIVED) as Boolean
    conversationViewModel = ViewModelProviders.of(this).get(ConversationsViewModel::class.java)
    val merchant = mainActivity?.merchant
    // Observers are only registered when the activity already has a merchant; without one no list
    // is requested.
    if (merchant != null) {
      this.merchant = merchant

      conversationViewModel.getConversations(merchant.id, archived).observe(this, conversationsObserver)
      conversationViewModel.getUpdatedConversations().observe(this, updatedObserver)
    }

    // Created in onCreate rather than with the view, so it exists before onViewCreated attaches it
    // to the recycler.
    conversationsAdapter = ConversationsAdapter({conversation -> onMessageClicked(conversation)},
      {conversation -> onTransferClicked(conversation)},
      {conversation -> onArchiveClicked(conversation)},
      context!!,
      archived)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_visible_conversations, container, false)
    super.onCreateView(inflater, container, savedInstanceState)

    layoutManager = LinearLayoutManager(activity)
    layoutManager.orientation = LinearLayoutManager.VERTICAL
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    recyclerConversations.layoutManager = layoutManager
    recyclerConversations.adapter = conversationsAdapter

    recyclerConversations.recyclerView.addItemDecoration(
      HorizontalDividerItemDecoration.Builder(activity)
        .colorResId(R.color.material_grey200)
        .sizeResId(R.dimen.divider_width)
        .build())
    recyclerConversations.recyclerView.setHasFixedSize(true)

    recyclerConversations.pageSize = Constants.PAGE_SIZE
    // Pull-to-refresh always empties the list, but only reloads once data has been observed at
    // least once.
    recyclerConversations.onRefresh = {
      conversationsAdapter.clear()
      if (conversationsObserved) {
        conversationViewModel.refresh()
      }
    }

    // Paging ignores both callback arguments and simply asks the view model for the next page.
    recyclerConversations.onLoadMore = {_, _ ->
      conversationViewModel.next()
    }

    recyclerConversations.initLoading()
  }

  override fun onDestroy() {
    // Stops the view model's subscription before the fragment is torn down.
    conversationViewModel.unsubscribe()
    super.onDestroy()
  }

  fun onMessageClicked(conversation: Conversation) {
    mainActivity?.showMessagesFragment(conversation)
  }

  fun onArchiveClicked(conversation: Conversation) {
    currentConversation = conversation
    AlertDialog.Builder(context!!)
      .setMessage(R.string.confirm)
      .setNegativeButton(R.string.no){ _, _ ->
      }
      .setPositiveButton(R.string.yes){ _, _ ->
        currentConversation?.let {
          conversationViewModel.archive(it.id)
        }
      }
      .show()
  }

  fun onTransferClicked(conversation: Conversation) {
    currentConversation = conversation
    transferFragment = TransferFragment.newInstance(conversation)
    transferFragment?.setOnTopicClickedListener(this)
    transferFragment?.show(childFragmentManager, TransferFragment::class.java.name)
  }

  // Closes the picker and transfers the remembered conversation to the chosen topic, passing its
  // current members' ids; for example, topic t1 and members u1 and u2 give transfer(id, [t1], [u1,
  // u2]).
  override fun onTopicClicked(topic: Topic) {
    transferFragment?.dismiss()
    val topicIds = ArrayList<String>()
    topicIds.add(topic.id)

    val userIds = ArrayList<String>()

    currentConversation?.members?.forEach { user ->
      userIds.add(user.id)
    }

    currentConversation?.let {
      conversationViewModel.transfer(it.id, topicIds, userIds)
    }
  }

  companion object {
    /**
     * The archived flag is stored in the arguments so that onCreate can read it back.
     */
    fun newInstance(archived: Boolean): ConversationFragment {
      val fragment = ConversationFragment()
      val args = Bundle()
      args.putBoolean(Constants.ARCHIVED, archived)
      fragment.arguments = args
      return fragment
    }
  }
}
