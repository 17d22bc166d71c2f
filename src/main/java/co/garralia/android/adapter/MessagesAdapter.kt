/*
 * Shows a conversation's messages in a RecyclerView, picking one of two row layouts by whether the
 * author is the conversation's guest. Callers change the adapter's own list only through add,
 * addAll and clear, and each of these notifies RecyclerView so rows are rebound. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on the numbers 0 and 1, because binding casts
 * the holder by its type. Each holder fills a row with either a network-loaded attachment image or
 * the body text, then the avatar, name, sent time and a click that passes the message to the
 * listener.
 */
package co.garralia.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.garralia.android.R
import co.garralia.android.api.ApiClient
import co.garralia.android.drawable.Avatar
import co.garralia.android.ext.inflate
import co.garralia.android.model.Conversation
import co.garralia.android.model.Message
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycler_item_left_chat.view.*
import kotlinx.android.synthetic.main.recycler_item_right_chat.view.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * conversation supplies the guest id used to choose view types, and listener receives the message
 * of a tapped row.
 */
class MessagesAdapter(val conversation: Conversation, val listener: (Message) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter positions index straight into this list.
     */
    private var messages: MutableList<Message> = arrayListOf()
    /**
     * Both inner holders share this 12-hour pattern with an AM/PM marker, so 14:05 is shown as
     * 02:05 followed by the locale's PM text.
     */
    private val dateTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("hh:mm a")

    fun add(item: Message) {
        // The whole data set is reported as changed, so every visible row is rebound, not only the
        // new last one.
        messages.add(item)
        notifyDataSetChanged()
    }

    fun addAll(items: List<Message>) {
        // The old size is read before appending so the range starts at the first new row: with 5
        // messages and 3 added, positions 5 to 7 are reported.
        val start = messages.size
        messages.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    // Messages written by the guest use view type 1, all others view type 0
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        // Authors are compared by id, so any author object carrying the guest's id counts as the
        // guest.
        if(message.author.id == conversation.guest.id) {
            return 1
        } else {
            return 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 pairs with the right layout and AgentViewHolder, and type 1 with the left layout
        // and GuestViewHolder. onBindViewHolder casts by this pairing.
        if (viewType == 0) {
            val v = parent.inflate(R.layout.recycler_item_right_chat)
            return AgentViewHolder(v)
        } else {
            val v = parent.inflate(R.layout.recycler_item_left_chat)
            return GuestViewHolder(v)
        }
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // holder.itemViewType was fixed when the holder was created, so it matches the layout this
        // row was inflated with.
        val item = messages[position]
        if (holder.itemViewType == 0) {
            (holder as AgentViewHolder).bind(item, listener)
        } else {
            (holder as GuestViewHolder).bind(item, listener)
        }
    }

    fun clear() {
        messages.clear()
        notifyDataSetChanged()
    }

    inner class AgentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Message, listener: (Message) -> Unit) = with(itemView) {

            // A null or empty attachmentPath marks a text message. Both branches set both views'
            // visibility because a recycled row may still hold the other kind.
            if (!item.attachmentPath.isNullOrEmpty()) {
                val baseURL = ApiClient.consoleUrl()
                // The base URL and path are joined by plain concatenation, so any separating slash
                // has to come from one of the two parts.
                val imageURL = "$baseURL${item.attachmentPath}"
                Picasso.get().load(imageURL).into(ivMessageAgentImage)
                ivMessageAgentImage.visibility = View.VISIBLE
                tvMessageAgentBody.visibility = View.GONE
            } else {
                ivMessageAgentImage.visibility = View.GONE
                tvMessageAgentBody.visibility = View.VISIBLE
            }

            // Without an avatar path the icon view is cleared, so a recycled row shows no earlier
            // author's avatar.
            if (!item.author.avatarPath.isNullOrEmpty()) {
                Avatar.create(item.author, ivMessageAgentIcon, 30, context.resources.getColor(R.color.colorPrimary))
            } else {
                // The pending load is cancelled before clearing, so a slow load started for an
                // earlier message cannot fill the view afterwards.
                Picasso.get().cancelRequest(ivMessageAgentIcon)
                ivMessageAgentIcon.setImageDrawable(null)
            }
            tvMessageAgentName.text = item.author.name
            tvMessageAgentBody.text = item.body
            // sent is wrapped in a Joda DateTime in the default time zone and formatted with the
            // shared pattern.
            val time = DateTime(item.sent)
            tvMessageAgentTimestamp.text = time.toString(dateTimeFormatter)

            // Each bind replaces the row's click listener, so a tap reports the message now shown,
            // not an earlier one.
            setOnClickListener { listener(item) }
        }
    }

    inner class GuestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Same as AgentViewHolder, but it uses the guest views and the indigo avatar tint.
         */
        fun bind(item: Message, listener: (Message) -> Unit) = with(itemView) {
            if (!item.attachmentPath.isNullOrEmpty()) {
                val baseURL = ApiClient.consoleUrl()
                val imageURL = "$baseURL${item.attachmentPath}"
                Picasso.get().load(imageURL).into(ivMessageGuestImage)
                ivMessageGuestImage.visibility = View.VISIBLE
                tvMessageGuestBody.visibility = View.GONE
            } else {
                ivMessageGuestImage.visibility = View.GONE
                tvMessageGuestBody.visibility = View.VISIBLE
            }
            if (!item.author.avatarPath.isNullOrEmpty()) {
                Avatar.create(item.author, ivMessageGuestIcon, 30, context.resources.getColor(R.color.indigo))
            } else {
                Picasso.get().cancelRequest(ivMessageGuestIcon)
                ivMessageGuestIcon.setImageDrawable(null)
            }
            tvMessageGuestName.text =  item.author.name
            tvMessageGuestBody.text =  item.body
            val time = DateTime(item.sent)
            tvMessageGuestTimestamp.text = time.toString(dateTimeFormatter)

            setOnClickListener { listener(item) }
        }
    }
}
