package co.garralia.android.api

import android.content.Context
import android.content.pm.ApplicationInfo

import co.garralia.android.pref.Prefs
import co.garralia.android.util.Constants

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.cache.normalized.CacheKey
import com.apollographql.apollo.cache.normalized.CacheKeyResolver
import com.apollographql.apollo.cache.normalized.sql.ApolloSqlHelper
import com.apollographql.apollo.cache.normalized.sql.SqlNormalizedCacheFactory
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object ApiClient {

    lateinit var apolloClient: ApolloClient
        private set

    lateinit var cookiePrefs: SharedPrefsCookiePersistor
        private set

    /**
     * The console's address: the system property opencity.console when it is set (the stand-in in
     * stubs/ on this machine), else the live console.
     */
    fun consoleUrl(): String = System.getProperty("opencity.console", "https://console.example")

    /**
     * Call once, after Prefs.setup, because both network interceptors below read and write
     * Prefs.getCookie() on every request.
     */
    fun create(context: Context) {
        val logging = HttpLoggingInterceptor()
        // Bodies and cookies reach the device log only in a debuggable build.
        logging.level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Network interceptors run in the order added, so this first one wraps the second and sees
        // the response to the request that already carries the cookie.
        val client = OkHttpClient.Builder().addInterceptor(logging)
            .addNetworkInterceptor {
                val response = it.proceed(it.request())

                val headers = response.headers()

                // Only the last Set-Cookie value is kept, since OkHttp returns the last value for
                // a repeated header name; it replaces any earlier stored cookie.
                headers.names().forEach { header ->
                    if (header.equals(Constants.SET_COOKIE, ignoreCase = true)) {
                        Prefs.setCookie(headers[header]!!)
                    }
                }
                response
            }.addNetworkInterceptor {
                val request = it.request().newBuilder()
                // An empty stored cookie means none received yet, so the request is sent without a
                // Cookie header.
                if (Prefs.getCookie().isNotEmpty()) {
                    request.addHeader(Constants.COOKIE, Prefs.getCookie())
                }
                it.proceed(request.build())
            }.build()

        val sqlCacheFactory = ApolloSqlHelper.create(context, "open_city")
        val cacheFactory = SqlNormalizedCacheFactory(sqlCacheFactory)

        val resolver = object : CacheKeyResolver() {
            /**
             * Attempt to resolve from the object.id field.
             * If that fails return no key
             */
            override fun fromFieldRecordSet(field: ResponseField, recordSet: Map<String, Any>): CacheKey {
                return formatCacheKey(recordSet["id"] as String?)
            }

            /**
             * Attempt to resolve from the field's id argument.
             *  - If this fails return no key
             */
            override fun fromFieldArguments(field: ResponseField, variables: Operation.Variables): CacheKey {
                return formatCacheKey(field.resolveArgument("id", variables) as String?)
            }

            private fun formatCacheKey(id: String?): CacheKey =
                if (id.isNullOrEmpty()) {
                    CacheKey.NO_KEY
                } else {
                    CacheKey.from(id)
                }
        }
        apolloClient = ApolloClient.builder().serverUrl(consoleUrl() + "/api/graphql")
            .okHttpClient(client)
            .build()
    }

}
