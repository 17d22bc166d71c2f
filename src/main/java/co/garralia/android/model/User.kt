/*
 * Describes a user's profile as an immutable value that Gson can fill from JSON and Android can
 * pass between components.
 */
package co.garralia.android.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class User(
    val id: String,
    val name: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val merchantIds: List<String>,
    @SerializedName(value = "avatarPath", alternate = ["avatarUrl", "avatar"])
    val avatarPath: String,
    val isAgent: Boolean,
    val isMerchant: Boolean,
    val realtimeToken: String?,
    val phoneNumber: String
) : Parcelable {

}
