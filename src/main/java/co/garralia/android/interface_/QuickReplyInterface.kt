/*
 * Single-method callback through which an implementer receives a clicked QuickReply.
 */
package co.garralia.android.interface_

import co.garralia.android.model.QuickReply

interface QuickReplyInterface {
    fun onQuickReplyClicked(quickReply: QuickReply)
}
