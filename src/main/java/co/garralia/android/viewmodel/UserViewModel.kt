/*
 * Loads one user through a GraphQL query and exposes it as LiveData. Calling setId stores the id
 * and starts the fetch, and a successful response is converted to a User, saved as the current
 * user id in Prefs, and posted to observers. update sends a guest user mutation built from the
 * form fields, the merchant id from Prefs and the given user's id. Failures and GraphQL errors are
 * logged.
 */
package co.garralia.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.garralia.android.Mutations.UpdateUserMutation
import co.garralia.android.Queries.GetUserQuery
import co.garralia.android.api.ApiClient
import co.garralia.android.model.User
import co.garralia.android.pref.Prefs
import co.garralia.android.type.UserAttributes
import co.garralia.android.util.ModelConverter

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import timber.log.Timber

class UserViewModel : ViewModel() {

    /**
     * Only setId assigns this, and setId is the only caller of fetch, so the lateinit is set
     * before the query reads it.
     */
    private lateinit var id: String
    private val userLiveData = MutableLiveData<User>()

    fun setId(id: String) {
        this.id = id
        fetch()
    }

    fun getUser(): LiveData<User> {
        return userLiveData
    }

    private fun fetch() {
        ApiClient.apolloClient.query(GetUserQuery.builder().userId(id).build())
            .enqueue(object : ApolloCall.Callback<GetUserQuery.Data>() {
                override fun onResponse(response: Response<GetUserQuery.Data>) {
                    // A response with errors or without a user leaves the LiveData unchanged, so
                    // observers keep their previous value.
                    if (!response.hasErrors()) {
                        val userParams = response.data()?.user()

                        if (userParams != null) {
                            val user = ModelConverter.convert(userParams, User::class.java)
                            Prefs.setUserId(user.id)
                            // postValue is used because it is safe to call off the main thread.
                            userLiveData.postValue(user)
                        }
                    }
                }

                override fun onFailure(e: ApolloException) {
                    Timber.e(e)
                }
            })
    }

    fun update(
        first: String?,
        last: String?,
        email: String,
        phone: String,
        user: User
    ) {
        // Keeps only ASCII digits, so "+1 (555) 123-4567" becomes "15551234567".
        val normalizedNumber = phone.filter { char ->
            char in '0'..'9'
        }

        val userAttributes = UserAttributes.builder()
            .phoneNumber(normalizedNumber)
            .firstName(first)
            .lastName(last)
            .email(email)

        ApiClient.apolloClient.mutate(
            UpdateUserMutation.builder()
                .guest(true)
                .merchantId(Prefs.getMerchantId())
                .userId(user.id)
                .userAttributes(userAttributes.build())
                .build()
        ).enqueue(object : ApolloCall.Callback<UpdateUserMutation.Data>() {
            override fun onResponse(response: Response<UpdateUserMutation.Data>) {
                if (!response.hasErrors()) {
                    val updatedUser = response.data()?.updateUser()?.user()
                } else {
                    Timber.e(response.errors().toString())
                }
            }

            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }
        })

    }

}
