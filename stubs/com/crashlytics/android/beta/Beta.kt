// Plain stand-in for Crashlytics Beta (see io/fabric/sdk/android/Fabric.kt).
package com.crashlytics.android.beta

import io.fabric.sdk.android.Kit

class Beta : Kit()
