/*
 * Shows the current merchant's quick replies as a vertical list inside a bottom sheet and passes a
 * tapped reply to a listener. onCreate takes the merchant from the hosting activity and builds the
 * adapter from its replies, sorted by title. onViewCreated then attaches that adapter to the
 * recycler and adds a divider between rows. The host must register a listener through
 * setOnQuickReplyClickedListener before any row is tapped, because the click callback reads that
 * field only when a tap happens.
 */
package co.garralia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import co.garralia.android.R
import co.garralia.android.adapter.QuickRepliesAdapter
import co.garralia.android.interface_.QuickReplyInterface
import co.garralia.android.model.Merchant

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_quick_replies.*

class QuickRepliesFragment() : BaseBottomSheetFragment() {

    private lateinit var merchant: Merchant
    private lateinit var adapter: QuickRepliesAdapter
    private lateinit var quickReplyInterface: QuickReplyInterface

    companion object {

        fun newInstance(): QuickRepliesFragment {
            return QuickRepliesFragment()
        }

    }

    // Stores the callback used for every row tap. Calling it again replaces the earlier listener
    // for all later taps.
    fun setOnQuickReplyClickedListener(listener: QuickReplyInterface){
        quickReplyInterface = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity?.merchant?.let {
            merchant = it
            // sortedBy returns a new list, so the order is fixed once here. A reply titled "Apple"
            // comes before "Banana" whatever the merchant's own order.
            adapter = QuickRepliesAdapter(merchant.quickReplies.sortedBy { it.title}, { quickReply -> quickReplyInterface.onQuickReplyClicked(quickReply)})
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root: View = inflater.inflate(R.layout.fragment_quick_replies, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerQuickReplies.layoutManager = layoutManager
        recyclerQuickReplies.adapter = adapter

        recyclerQuickReplies.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(activity)
                .colorResId(R.color.material_grey200)
                .sizeResId(R.dimen.divider_width)
                .build())
    }

}
