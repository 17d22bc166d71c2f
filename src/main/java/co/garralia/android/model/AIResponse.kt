/*
 * Immutable Parcelable response record holding a Message, an optional output string and a pending
 * flag.
 */
package co.garralia.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AIResponse(
        val id: String,
        val isActive: Boolean,
        val message: Message,
        val output: String?,
        val pending: Boolean
) : Parcelable
