/*
 * Sends UpdateUserMutation with guest set to true and logs the result; update takes no arguments.
 */
package co.garralia.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.garralia.android.Mutations.UpdateUserMutation
import co.garralia.android.api.ApiClient
import co.garralia.android.model.User

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import timber.log.Timber

class GuestViewModel : ViewModel() {

    private var id: String? = null
    private val userLiveData = MutableLiveData<User>()

    fun getUser(): LiveData<User> {
        return userLiveData
    }


    /**
     * Transport failures and GraphQL errors are only logged, and successful responses are ignored,
     * so callers get no signal either way.
     */
    fun update() {
        ApiClient
            .apolloClient
            .mutate(
                UpdateUserMutation
                    .builder()
                    .guest(true).build()
            )
            .enqueue(object :
            ApolloCall.Callback<UpdateUserMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<UpdateUserMutation.Data>) {
                if (response.hasErrors()) {
                    Timber.e(response.errors().toString())
                }
            }
        })
    }

}
