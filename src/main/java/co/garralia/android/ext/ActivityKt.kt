/*
 * Passes the focused view to hideKeyboard, or a new View when nothing has focus.
 */
@file:JvmName("ActivityKt")

package co.garralia.android.ext

import android.app.Activity
import android.view.View

fun Activity.hideKeyboard() = hideKeyboard(currentFocus ?: View(this))
