// Plain stand-in for Crashlytics (see io/fabric/sdk/android/Fabric.kt).
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
