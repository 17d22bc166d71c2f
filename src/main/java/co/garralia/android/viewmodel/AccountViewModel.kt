/*
 * Loads the account from MyAccountQuery once, when the view model is created, and exposes it
 * through two LiveData values: the converted Account, and a flag that is posted true when a
 * successful response has no account. Once an account has been posted, and only if push
 * notifications are enabled in Prefs, it asks OneSignal for its ids. It then sends the player id
 * to the server with UpdateOneSignalIdMutation. The mutation's outcome is only logged.
 */
package co.garralia.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.garralia.android.Mutations.UpdateOneSignalIdMutation
import co.garralia.android.Queries.MyAccountQuery
import co.garralia.android.api.ApiClient
import co.garralia.android.model.Account
import co.garralia.android.pref.Prefs
import co.garralia.android.util.ModelConverter

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.onesignal.OneSignal

import timber.log.Timber

class AccountViewModel : ViewModel() {

    private val accountLiveData = MutableLiveData<Account>()
    private val accountNotValid = MutableLiveData<Boolean>()

    /**
     * The query starts at construction, so the account is already loading before any observer
     * attaches.
     */
    init {
        fetchMyAccount()
    }

    fun getMyAccount(): LiveData<Account> {
        return accountLiveData
    }

    fun getAccountNotValid(): LiveData<Boolean> {
        return accountNotValid
    }


    private fun fetchMyAccount() {
        ApiClient
            .apolloClient
            .query(MyAccountQuery.builder().build())
            .enqueue(object :
            ApolloCall.Callback<MyAccountQuery.Data>() {
            // Transport or parsing failures are only logged, and neither LiveData gets a value.
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<MyAccountQuery.Data>) {
                // Responses carrying GraphQL errors are dropped, which also leaves both LiveData
                // unset.
                if (!response.hasErrors()) {
                    val account = response.data()?.myAccount()
                    if (account != null) {
                        // postValue is used because it can be called from any thread, including
                        // Apollo's callback thread.
                        accountLiveData.postValue(ModelConverter.convert(account, Account::class.java))
                        if(Prefs.getPushNotificationsEnabled()) {
                            updateOneSignal()
                        }
                    } else {
                        accountNotValid.postValue(true)
                    }
                }
            }
        })
    }

    private fun updateOneSignal() {
        OneSignal.idsAvailable(object : OneSignal.IdsAvailableHandler {
            override fun idsAvailable(playerId: String?, pushToken: String?) {
                // The mutation is sent only when OneSignal reports a push token, and playerId is
                // passed on as given, even if null.
                if(pushToken != null) {
                    ApiClient.apolloClient.mutate(
                            UpdateOneSignalIdMutation.builder()
                                    .oneSignalId(playerId).build())
                            .enqueue(object : ApolloCall.Callback<UpdateOneSignalIdMutation.Data>() {
                                override fun onFailure(e: ApolloException) {
                                    Timber.e(e)
                                }

                                // Nothing is posted from here, so observers cannot see whether the
                                // id was stored.
                                override fun onResponse(response: Response<UpdateOneSignalIdMutation.Data>) {
                                    if (response.hasErrors()) {
                                        Timber.e(response.errors().toString())
                                    } else {
                                        Timber.tag("oneSignal").d("updated")
                                    }
                                }
                            })
                }

            }

        })
    }
}
