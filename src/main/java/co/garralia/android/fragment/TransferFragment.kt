/*
 * Lists the merchant's topics in a bottom sheet for a given conversation and reports the tapped
 * topic to a listener. newInstance stores the conversation as a parcelable argument. onCreate
 * reads it back, takes the merchant from the hosting activity and builds the adapter from both.
 * onViewCreated attaches that adapter to a vertical recycler with dividers between rows. Two
 * things are required: the fragment must be created through newInstance, because onCreate expects
 * the argument, and a listener must be registered through setOnTopicClickedListener before any
 * tap, because the click callback reads that field only when a tap happens.
 */
package co.garralia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import co.garralia.android.R
import co.garralia.android.adapter.TransferAdapter
import co.garralia.android.interface_.OnTopicClickedInterface
import co.garralia.android.model.Conversation
import co.garralia.android.model.Merchant
import co.garralia.android.util.Constants

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_transfer.*

class TransferFragment() : BaseBottomSheetFragment() {

    private lateinit var merchant: Merchant
    private lateinit var conversation: Conversation
    private lateinit var adapter: TransferAdapter
    private lateinit var topicClickListenerInterface: OnTopicClickedInterface

    companion object {

        fun newInstance(conversation: Conversation): TransferFragment {
            val fragment = TransferFragment()
            val bundle = Bundle()
            // The arguments bundle lets the fragment read the conversation again when the system
            // recreates it, which a constructor parameter would not survive.
            bundle.putParcelable(Constants.CONVERSATION, conversation )
            fragment.arguments = bundle
            return fragment
        }

    }

    // Stores the callback used for each topic tap. A later call replaces the earlier listener.
    fun setOnTopicClickedListener(listener: OnTopicClickedInterface){
        topicClickListenerInterface = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The merchant must be available from the activity by this point, because the adapter line
        // below reads the lateinit field.
        mainActivity?.merchant?.let {
            merchant = it
        }
        // The cast throws if the argument is missing, so instances must come from newInstance
        // rather than the bare constructor.
        conversation = arguments?.getParcelable<Conversation>(Constants.CONVERSATION) as Conversation
        // The adapter gets every merchant topic, the tap callback, and the conversation's own
        // topics as a separate third list.
        adapter = TransferAdapter(merchant.topics,{topic -> topicClickListenerInterface.onTopicClicked(topic)}, conversation.topics)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_transfer, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerTopics.layoutManager = layoutManager
        recyclerTopics.adapter = adapter

        recyclerTopics.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(activity)
                .colorResId(R.color.material_grey200)
                .sizeResId(R.dimen.divider_width)
                .build())
    }

}
