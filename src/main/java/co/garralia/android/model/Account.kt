/*
 * Immutable Parcelable account record; @Parcelize generates the parcel code, so every property
 * type, Merchant list included, must be Parcelize-writable.
 */
package co.garralia.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Account(
        val id: String,
        val name: String,
        val firstName: String,
        val lastName: String,
        val email: String,
        val merchants: List<Merchant>,
        val avatarPath: String
) : Parcelable
