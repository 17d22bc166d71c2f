package co.garralia.android.api

import android.content.Context

import co.garralia.android.R
import co.garralia.android.pref.Prefs

import io.ably.lib.realtime.AblyRealtime
import io.ably.lib.types.ClientOptions

object AblyClient {

    private lateinit var ablyClient: AblyRealtime

    /**
     * Call before getClient or teardown, which throw on the unset lateinit field; clientId is read
     * from Prefs.userId here.
     */
    fun setup(context: Context) {
        val options = ClientOptions()
        options.clientId = Prefs.getUserId()
        options.key = context.getString(R.string.ably_api_key)
        // The system property opencity.realtime (host:port) points the client at a realtime service
        // without TLS, such as the stand-in in stubs/; unset, the client reaches Ably itself.
        System.getProperty("opencity.realtime")?.let {
            options.realtimeHost = it.substringBefore(':')
            options.restHost = options.realtimeHost
            options.port = it.substringAfter(':').toInt()
            options.tls = false
            options.useBinaryProtocol = false
        }
        ablyClient = AblyRealtime(options)
        ablyClient.connect()
    }

    fun teardown() {
        ablyClient.close()
    }

    fun getClient(): AblyRealtime {
        return ablyClient
    }

}
