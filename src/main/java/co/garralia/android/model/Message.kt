/*
 * Holds a message's body, sent value and author, with an attachment path and AI response that may
 * be null.
 */
package co.garralia.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Message(
    val id: String,
    val body: String,
    val sent: String,
    val author: User,
    val attachmentPath: String?,
    val aiResponse: AIResponse?
): Parcelable
