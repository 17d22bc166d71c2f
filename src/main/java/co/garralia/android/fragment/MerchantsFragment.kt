/*
 * Lists the merchants of the signed-in account, sorted by name, and switches to the one that is
 * tapped. The adapter is built once in onCreate with a callback that passes the tapped merchant's
 * id to the main activity. onCreateView sets the title, prepares the layout manager and subscribes
 * to the account held by an activity-scoped view model. onViewCreated then wires the manager,
 * adapter and a divider into the list, and each non-null account the LiveData emits is sorted and
 * handed to the adapter.
 */
package co.garralia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import co.garralia.android.R
import co.garralia.android.adapter.MerchantsAdapter
import co.garralia.android.model.Account
import co.garralia.android.viewmodel.AccountViewModel

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_merchants.*

class MerchantsFragment : BaseFragment() {

    // Null accounts are ignored, so the list keeps whatever it last showed.
    private val accountObserver = Observer<Account> {
        if (it != null) {
            merchantsAdapter.addAll(it.merchants.sortedBy { it.name })
        }
    }

    private lateinit var accountViewModel: AccountViewModel
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var merchantsAdapter: MerchantsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate rather than with the view, so the same adapter and its items serve
        // each newly created view.
        this.merchantsAdapter = MerchantsAdapter { m ->
            mainActivity?.switchMerchant(m.id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_merchants, container, false)

        super.onCreateView(inflater, container, savedInstanceState)
        mainActivity?.setTitle(getString(R.string.select_a_company))
        // Created here but attached to the list only in onViewCreated, once the synthetic view
        // exists.
        layoutManager = LinearLayoutManager(this.activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        this.activity?.let {
            // Scoped to the activity, so the account is shared with other fragments of that
            // activity; with no activity, nothing is subscribed.
            accountViewModel = ViewModelProviders.of(it).get(AccountViewModel::class.java)
            accountViewModel.getMyAccount().observe(this@MerchantsFragment, this.accountObserver)
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerMerchants.layoutManager = this.layoutManager
        recyclerMerchants.adapter = this.merchantsAdapter
        recyclerMerchants.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                        .colorResId(R.color.material_grey200)
                        .sizeResId(R.dimen.divider_width)
                        .build()
        )
    }

    companion object {

        fun newInstance(): MerchantsFragment {
            return MerchantsFragment()
        }
    }
}
