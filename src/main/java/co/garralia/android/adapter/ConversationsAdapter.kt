/*
 * Shows a list of conversations, each row with the guest name, topics, last message, a relative
 * time, avatars and an AI badge. The owner fills it with add/addAll/clear and pushes later changes
 * through update, which matches rows by id. Each row sits in a swipe layout with main, transfer
 * and archive actions, and each action goes to one of the three callbacks. The archived flag,
 * fixed at construction, controls two things: whether rows can be swiped, and whether an update
 * that archives a conversation removes its row.
 */
package co.garralia.android.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import co.garralia.android.R
import co.garralia.android.drawable.Avatar
import co.garralia.android.ext.inflate
import co.garralia.android.model.Conversation

import kotlinx.android.synthetic.main.recycler_item_conversation.view.*

import org.joda.time.DateTime
import org.ocpsoft.prettytime.PrettyTime

import timber.log.Timber

/**
 * archived says whether this list shows archived conversations; bind and update both read it
 * through the inner ViewHolder.
 */
class ConversationsAdapter(val listener: (Conversation) -> Unit, val transferListener: (Conversation) -> Unit,
        val archiveListener: (Conversation) -> Unit, val context: Context, val archived: Boolean)
    : RecyclerView.Adapter<ConversationsAdapter.ViewHolder>() {

    /**
     * Row positions are indexes into this list, so every change to it must be followed by a
     * matching notify call.
     */
    private val items = ArrayList<Conversation>()

    fun add(item: Conversation) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addAll(newItems: List<Conversation>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * If no item has the same id, nothing happens; otherwise the old entry is either dropped or
     * replaced by updatedItem at the top.
     */
    fun update(updatedItem: Conversation) {
        items.find { it.id == updatedItem.id }?.let {
            val position = items.indexOf(it)
            Timber.tag("position").d(position.toString())

            // A conversation that has just been archived leaves the active list, but an archived
            // list keeps it and moves it to the top.
            if (updatedItem.archived && !archived) {
                items.removeAt(position)
                notifyItemRemoved(position)
                Timber.tag("position").d("remove")
            } else {
                // Example: an item at position 3 is announced as moved to 0, then removed from
                // index 3 and reinserted at index 0, and notifyItemChanged rebinds it with the new
                // content.
                notifyItemMoved(position, 0)
                items.removeAt(position)
                items.add(0, updatedItem)
                notifyItemChanged(0)
                if (position == 0) {
                    Timber.tag("position").d("old position hasn't changed")
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.recycler_item_conversation)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener, transferListener, archiveListener)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Conversation, listener: (Conversation) -> Unit,
                 transferListener: (Conversation) -> Unit, archiveListener: (Conversation) -> Unit) {
            // Archived rows cannot be dragged open, so their transfer and archive actions stay
            // hidden.
            if (archived) {
                itemView.swipeRevealLayout.setLockDrag(true)
            }
            itemView.tvConversationGuestName.text = item.guest.name

            // Topic names are joined with no separator, so "Billing" and "Wifi" show as
            // "BillingWifi".
            if (item.topics.isNotEmpty()) {
                val sb = StringBuilder()
                for (topic in item.topics) {
                    sb.append(topic.name)
                }
                itemView.tvConversationMessageSubject.text = sb.toString()
                itemView.tvConversationMessageSubject.visibility = View.VISIBLE
            } else {
                itemView.tvConversationMessageSubject.visibility = View.GONE
            }

            itemView.tvConversationBody.text = item.lastMessageBody

            // PrettyTime formats the time relative to now, for example "5 minutes ago".
            val dateTime = DateTime(item.lastMessageCreatedAt)
            val prettyTime = PrettyTime()
            itemView.tvConversationTime.text = prettyTime.format(dateTime.toDate())

            // Every action closes the swipe layout without animation before calling its callback,
            // so a recycled row does not stay open.
            itemView.layoutMainConversation.setOnClickListener {
                itemView.swipeRevealLayout.close(false)
                listener(item)
            }

            itemView.tvConversationTransfer.setOnClickListener {
                itemView.swipeRevealLayout.close(false)
                transferListener(item)
            }

            itemView.tvArchiveConversation.setOnClickListener {
                itemView.swipeRevealLayout.close(false)
                archiveListener(item)
            }

            Avatar.create(item.guest, itemView.ivGuest, 70, itemView.context.resources.getColor(R.color.indigo))

            if (item.state == Conversation.State.AI_ENGINE || item.state == Conversation.State.OPENCITY_AGENT) {
                itemView.tvConversationAi.visibility = View.VISIBLE
            } else {
                itemView.tvConversationAi.visibility = View.GONE
            }

            // Holders are recycled, so the first three member slots are hidden before the current
            // members are shown.
            for (i in 0..2) {
                itemView.layoutMembers.getChildAt(i).visibility = View.GONE
            }

            val members = item.members
            // Member j goes into child slot j, and the loop stops after slot 2, so five members
            // show only the first three.
            for (j in members.indices) {
                val agent = members[j]
                val agentImage: ImageView = itemView.layoutMembers.getChildAt(j) as ImageView

                try {
                    agentImage.visibility = View.VISIBLE
                    Avatar.create(agent, agentImage, 15, itemView.context.resources.getColor(R.color.indigo))
                } catch (e: IndexOutOfBoundsException) {
                    Timber.e(e)
                }

                if (j == 2) { // don't need any more images
                    break
                }
            }

            // This check runs after the earlier one, so for other states the badge ends INVISIBLE
            // and keeps its space instead of GONE.
            if (item.state == Conversation.State.AI_ENGINE || item.state == Conversation.State.OPENCITY_AGENT) {
                itemView.tvConversationAi.visibility = View.VISIBLE
            } else {
                itemView.tvConversationAi.visibility = View.INVISIBLE
            }
        }
    }
}
