package co.garralia.android.receiver

import android.content.Context
import co.garralia.android.pref.Prefs
import co.garralia.android.util.Constants
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import timber.log.Timber

class OpenCityNotificationHandler(val context: Context) : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult?) {
        val additionalData = result?.notification?.payload?.additionalData
        // The merchant id is a String under MERCHANT_ID in the opened notification's additional
        // data. Without one, nothing is stored.
        val merchantId = additionalData?.opt(Constants.MERCHANT_ID) as String? ?: return
        Timber.tag(Constants.ONESIGNAL).d("notification opened for merchant %s", merchantId)
        Prefs.setMerchantId(merchantId)
    }

}
