/*
 * Mutable holder for a load's phase, error message and optional numeric code.
 */
package co.garralia.android.util

class LoadingState {
    var state: STATE = STATE.DEFAULT
    var error: String? = null
    var code: Int? = null

    enum class STATE {
        DEFAULT,
        LOADING,
        ERROR,
        SUCCESS
    }
}
