@file:JvmName("KeyboardKt")

package co.garralia.android.ext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

/**
 * Hides the soft keyboard shown for the window that holds this view.
 */
fun hideKeyboard(view: View) {
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Hides the soft keyboard of the fragment's activity; a detached fragment has none to hide.
 */
fun hideKeyboard(fragment: Fragment) {
    fragment.activity?.hideKeyboard()
}
