/*
 * Hosts two tabs that page between a current and an archived ConversationFragment. The pager
 * adapter is built in onCreate with the child fragment manager. It is then attached to the tab
 * layout and the pager once the view exists. On every resume, the activity title is set to the
 * merchant's name when a merchant is known.
 */
package co.garralia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import co.garralia.android.R

import kotlinx.android.synthetic.main.fragment_conversations.*

/**
 * ConversationsFragment contains 2 child ConversationFragment, used to show current and
 * archived conversations.
 */
class ConversationsFragment : BaseFragment() {
  private lateinit var adapter: FragmentStatePagerAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    adapter = ConversationFragmentPagerAdapter(childFragmentManager)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_conversations, container, false)
    super.onCreateView(inflater, container, savedInstanceState)

    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Tabs are filled from the adapter first and then linked to the pager, so their titles follow
    // the pages.
    tabConversations.setTabsFromPagerAdapter(adapter)
    pagerConversations.adapter = adapter

    tabConversations.setupWithViewPager(pagerConversations)
  }

  override fun onResume() {
    super.onResume()

    // Runs on each resume, so the title is restored when the user returns to this screen.
    mainActivity?.let { activity ->
      activity.merchant?.let {
        activity.setTitle(it.name)
      }
    }
  }

  // Position 0 always maps to the current list and any other position to the archived list. Each
  // instance is created once and reused on later getItem calls.
  inner class ConversationFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * The order here decides the tab labels and, through getCount, the number of pages.
     */
    private val titles = arrayOf("Current", "Archived")
    private var current: ConversationFragment? = null
    private var archived: ConversationFragment? = null

    override fun getPageTitle(position: Int): CharSequence? {
      return titles[position]
    }

    override fun getItem(position: Int): Fragment {
      if (position == 0) {
        if (current == null) {
          current = ConversationFragment.newInstance(false)
        }
        return current as ConversationFragment
      }

      if (archived == null) {
        archived = ConversationFragment.newInstance(true)
      }
      return archived as ConversationFragment
    }

    override fun getCount(): Int {
      return titles.size
    }
  }

  companion object {
    fun newInstance(): ConversationsFragment {
      val fragment = ConversationsFragment()
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }
}
