// Stand-in for WardRecycler (not served by Maven Central): a pull-to-refresh list that asks for the
// next page when it is scrolled to its end while the last page came full.
package com.ward.wrecycler

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class WardRecycler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    val recyclerView = RecyclerView(context)

    var layoutManager: RecyclerView.LayoutManager?
        get() = recyclerView.layoutManager
        set(value) {
            recyclerView.layoutManager = value
        }

    var adapter: RecyclerView.Adapter<*>?
        get() = recyclerView.adapter
        set(value) {
            recyclerView.adapter = value
        }

    var pageSize = 0

    /** Called when the list is pulled down. */
    var onRefresh: () -> Unit = {}

    /** Called with the page to load (1-based) and the number of rows shown. */
    var onLoadMore: (Int, Int) -> Unit = { _, _ -> }

    private var loading = false

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnRefreshListener {
            loading = true
            onRefresh()
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                val count = adapter?.itemCount ?: 0
                val last = (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                if (!loading && pageSize > 0 && count > 0 && count % pageSize == 0 && last >= count - 1) {
                    loading = true
                    onLoadMore(count / pageSize + 1, count)
                }
            }
        })
    }

    /** Shows the list as loading until completeLoading. */
    fun initLoading() {
        loading = true
        isRefreshing = true
    }

    fun completeLoading() {
        loading = false
        isRefreshing = false
    }
}
