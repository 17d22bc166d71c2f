// Plain stand-in for OneSignal, the push service, which is not rebuilt here (its SDK needs the old
// support library and Firebase messaging, which are not served). init registers this device with a
// made-up player id and push token; nothing is pushed. An opened notification is handed to the app's
// NotificationOpenedHandler by whoever plays the host (a test or a run).
package com.onesignal

import android.content.Context

import org.json.JSONObject

import java.util.UUID

object OneSignal {

    private var playerId: String? = null
    private var pushToken: String? = null

    enum class OSInFocusDisplayOption { None, InAppAlert, Notification }

    interface NotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenResult?)
    }

    interface IdsAvailableHandler {
        fun idsAvailable(playerId: String?, pushToken: String?)
    }

    class Builder internal constructor(private val context: Context) {
        fun inFocusDisplaying(option: OSInFocusDisplayOption): Builder = this

        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler): Builder = this

        fun unsubscribeWhenNotificationsAreDisabled(unsubscribe: Boolean): Builder = this

        fun init() {
            if (playerId == null) {
                playerId = UUID.randomUUID().toString()
                pushToken = UUID.randomUUID().toString().replace("-", "")
            }
        }
    }

    fun startInit(context: Context): Builder = Builder(context)

    /** Answers the ids that init registered; both are null before init. */
    fun idsAvailable(handler: IdsAvailableHandler) {
        handler.idsAvailable(playerId, pushToken)
    }
}

class OSNotificationOpenResult(@JvmField val notification: OSNotification?)

class OSNotification(@JvmField val payload: OSNotificationPayload?)

class OSNotificationPayload(@JvmField val additionalData: JSONObject?)
