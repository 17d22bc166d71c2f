/*
 * Starts the app once per process. Crash reporting comes first, then Prefs, then ApiClient, whose
 * cookie interceptors read Prefs on every request. Push setup runs only when the stored setting
 * allows it.
 */
package co.garralia.android.application

import android.app.Application

import co.garralia.android.api.ApiClient
import co.garralia.android.pref.Prefs
import co.garralia.android.receiver.OpenCityNotificationHandler

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.beta.Beta
import com.onesignal.OneSignal

import io.fabric.sdk.android.Fabric

class OpenCity : Application() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Beta(), Crashlytics())
        // Must stay before ApiClient.create and the push check below, since both read Prefs.
        Prefs.setup(this)
        ApiClient.create(this)

        // The setting is read only here, so push is set up at launch or not at all.
        if (Prefs.getPushNotificationsEnabled()) {
            OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(OpenCityNotificationHandler(this))
                .unsubscribeWhenNotificationsAreDisabled(false)
                .init()
        }
    }

}
