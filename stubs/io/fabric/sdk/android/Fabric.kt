// Plain stand-in for Fabric, the crash-reporting and beta service, which is not rebuilt here: it
// takes the kits and does nothing, so that the app starts.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor() {
    companion object {
        fun with(context: Context, vararg kits: Kit): Fabric = Fabric()
    }
}
