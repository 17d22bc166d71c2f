/*
 * Shows merchants as a list of names and passes the tapped merchant to the listener given at
 * construction. The owner changes the list through add, addAll and clear, and each of them redraws
 * the whole list.
 */
package co.garralia.android.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.garralia.android.R
import co.garralia.android.ext.inflate
import co.garralia.android.model.Merchant

import kotlinx.android.synthetic.main.recycler_item_merchant.view.*

class MerchantsAdapter(val listener: (Merchant) -> Unit)
    : RecyclerView.Adapter<MerchantsAdapter.ViewHolder>() {

    private val merchants = ArrayList<Merchant>()


    fun add(item: Merchant) {
        merchants.add(item)
        notifyDataSetChanged()
    }

    fun addAll(items: List<Merchant>) {
        merchants.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.recycler_item_merchant)
        return ViewHolder(view)
    }

    override fun getItemCount() = merchants.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(merchants[position], listener)
    }

    fun clear() {
        merchants.clear()
        notifyDataSetChanged()
    }

    // A nested class with no reference to the adapter, so the listener comes in through bind.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Merchant, listener: (Merchant) -> Unit) {
            itemView.tvMerchantName.text = item.name

            // The click listener is set again on every bind, so a recycled row reports the
            // merchant it now shows.
            itemView.setOnClickListener {
                listener(item)
            }
        }
    }

}
