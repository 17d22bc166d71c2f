/*
 * Immutable Parcelable conversation record that ties a merchant, guest, members and topics to one
 * of three handling States, with Gson mapping JSON names onto the State enum.
 */
package co.garralia.android.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Conversation(
        val id: String,
        val type: String,
        val archived: Boolean,
        val lastMessageBody: String,
        val lastMessageCreatedAt: String,
        val hasUnreadNotificationsForCurrentUser: Boolean,
        val state: State,
        val merchantId: String,
        val topics: List<Topic>,
        val members: List<User>,
        val guest: User
) : Parcelable {
    /**
     * Gson reads and writes each constant by its SerializedName string, so renaming a constant
     * leaves its JSON name unchanged.
     */
    enum class State {
        @SerializedName("ai_engine")   AI_ENGINE,
        @SerializedName("opencity_agent") OPENCITY_AGENT,
        @SerializedName("merchant_staff") MERCHANT_STAFF
    }
}
