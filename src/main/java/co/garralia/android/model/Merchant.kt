/*
 * Carries a merchant's id, name, topics and quick replies as one Parcelable value.
 */
package co.garralia.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Merchant(
        val id: String,
        val name: String,
        val topics: List<Topic>,
        val quickReplies: List<QuickReply>
): Parcelable
