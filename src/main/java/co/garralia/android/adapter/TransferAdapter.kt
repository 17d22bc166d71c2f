/*
 * Lists every merchant topic as a row with its name, and shows a check mark on those also found in
 * currentTopics. currentTopics only drives the mark, never which rows appear, and a tap hands the
 * row's topic to the listener.
 */
package co.garralia.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.garralia.android.R
import co.garralia.android.ext.inflate
import co.garralia.android.model.Topic
import kotlinx.android.synthetic.main.recycler_item_topic.view.*

class TransferAdapter(
        val merchantTopics: List<Topic>,
        val listener: (Topic) -> Unit,
        val currentTopics: List<Topic>?
    ): RecyclerView.Adapter<TransferAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = parent.inflate(R.layout.recycler_item_topic)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = merchantTopics.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(merchantTopics[position], currentTopics, listener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Topic, currentTopics: List<Topic>?, listener: (Topic) -> Unit) = with(itemView) {
            tvRecyclerTopicName.text = item.name
            // The mark is hidden first so a recycled row loses an earlier check. contains uses
            // Topic equality, and a null currentTopics yields null rather than true, so no row is
            // checked.
            tvRecyclerCheck.visibility = View.GONE
            if(currentTopics?.contains(item) == true) {
                tvRecyclerCheck.visibility = View.VISIBLE
            }
            setOnClickListener { listener(item) }
        }
    }
}
