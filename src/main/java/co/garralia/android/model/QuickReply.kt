/*
 * Bundles a quick reply's id, title and body into a Parcelable value.
 */
package co.garralia.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class QuickReply(
        val id: String,
        val body: String,
        val title: String
): Parcelable
