/*
 * Pairs a result of any type with an optional error message.
 */
package co.garralia.android.util

open class DataWrapper(val data: Any?, val error: String?)
