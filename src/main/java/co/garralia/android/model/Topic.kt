/*
 * Pairs a topic id with its name, Parcelable so Merchant's topic list can be parcelled.
 */
package co.garralia.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Topic(
    val id: String,
    val name: String
): Parcelable
