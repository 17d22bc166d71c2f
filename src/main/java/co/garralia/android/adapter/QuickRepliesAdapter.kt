/*
 * Lists a fixed set of quick replies, each row showing a title and a body, and hands the tapped
 * reply to the listener. The list is taken at construction and never changed here, so no change
 * notifications are ever sent.
 */
package co.garralia.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.garralia.android.R
import co.garralia.android.ext.inflate
import co.garralia.android.model.QuickReply
import kotlinx.android.synthetic.main.recycler_item_quick_reply.view.*

class QuickRepliesAdapter(val items: List<QuickReply>, val listener: (QuickReply) -> Unit) : RecyclerView.Adapter<QuickRepliesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = parent.inflate(R.layout.recycler_item_quick_reply)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: QuickReply, listener: (QuickReply) -> Unit) = with(itemView) {
            tvQuickReplyTitle.text = item.title
            tvQuickReplyBody.text = item.body
            // Setting the listener on every bind means a recycled row reports the reply it
            // currently shows.
            setOnClickListener { listener(item) }
        }
    }
}
