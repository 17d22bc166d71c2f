/*
 * Runs the login mutation with an email and password and reports the outcome on one LiveData as a
 * LoginResponse. Each callback branch posts exactly once: success with no error, or failure with a
 * message built by ErrorUtil.
 */
package co.garralia.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.garralia.android.Mutations.LoginMutation
import co.garralia.android.api.ApiClient
import co.garralia.android.util.ErrorUtil

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

import timber.log.Timber

class LoginViewModel : ViewModel() {

    private val loginLiveData = MutableLiveData<LoginResponse>()

    fun getLogin(): LiveData<LoginResponse> {
        return loginLiveData
    }


    fun login(email: String, password: String) {
        ApiClient.apolloClient
            .mutate(
                LoginMutation.builder()
                    .email(email)
                    .password(password)
                    .build()
            )
            .enqueue(object : ApolloCall.Callback<LoginMutation.Data>() {
                override fun onFailure(e: ApolloException) {
                    Timber.e(e)
                    // A transport or parsing failure takes its message from the exception.
                    loginLiveData.postValue(LoginResponse(false, ErrorUtil.getApolloException(e)))
                }

                override fun onResponse(response: Response<LoginMutation.Data>) {
                    if (response.hasErrors()) {
                        Timber.e(response.errors().toString())
                        // The server answered with GraphQL errors, and ErrorUtil builds the
                        // message from the response.
                        loginLiveData.postValue(LoginResponse(false, ErrorUtil.getResponseError(response)))
                    } else {
                        loginLiveData.postValue(LoginResponse(true, null))
                    }
                }
            })
    }

    /**
     * error is null exactly when success is true, because those are the only pairs login posts.
     */
    data class LoginResponse(val success: Boolean, val error: String?)


}
