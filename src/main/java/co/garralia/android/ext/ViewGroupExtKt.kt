/*
 * Inflates with this group as parent, so layout params apply, but leaves the view unattached for
 * the caller.
 */
@file:JvmName("ViewGroupExtKt")

package co.garralia.android.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
