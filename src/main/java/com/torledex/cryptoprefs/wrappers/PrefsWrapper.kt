package com.torledex.cryptoprefs.wrappers

import com.torledex.cryptoprefs.interfaces.Wrapper

/**
 * Stores text as it is.
 */
class PrefsWrapper : Wrapper {
    override fun encrypt(text: String): String = text

    override fun decrypt(text: String): String = text
}
