/*
 * Loads one merchant through an Apollo GraphQL query and exposes it as observable LiveData. A
 * caller observes getMerchant, then calls setId, which stores the id and starts an asynchronous
 * fetch. Only an error-free response carrying a merchant is converted to Merchant and posted.
 */
package co.garralia.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.garralia.android.Queries.GetMerchantQuery
import co.garralia.android.api.ApiClient
import co.garralia.android.model.Merchant
import co.garralia.android.util.ModelConverter

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import timber.log.Timber

class MerchantViewModel : ViewModel() {
    /**
     * Must hold a value before fetch runs; setId is the only caller of fetch and assigns it first.
     */
    private lateinit var merchantId: String
    private val merchantLiveData: MutableLiveData<Merchant> = MutableLiveData()

    fun getMerchant(): LiveData<Merchant> {
        return merchantLiveData
    }

    fun setId(id: String) {
        merchantId = id
        fetch()
    }

    private fun fetch() {
        ApiClient.apolloClient.query(
            GetMerchantQuery.builder()
                .merchantId(merchantId)
                .build()
        ).enqueue(object : ApolloCall.Callback<GetMerchantQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<GetMerchantQuery.Data>) {
                if (!response.hasErrors()) {
                    response.data()?.merchant()?.let {
                        // postValue can be called from any thread, so the Apollo callback thread
                        // does not matter; failures and error responses leave the last posted
                        // value in place.
                        merchantLiveData.postValue(ModelConverter.convert(it, Merchant::class.java))
                    }
                }
            }
        })
    }
}
