package com.torledex.cryptoprefs.interfaces

/**
 * How CryptoWrapper stores keys and values: decrypt must give back what encrypt took.
 */
interface Wrapper {
    fun encrypt(text: String): String
    fun decrypt(text: String): String
}
