/*
 * Single-method callback through which an implementer receives a clicked Topic.
 */
package co.garralia.android.interface_

import co.garralia.android.model.Topic

interface OnTopicClickedInterface {
    fun onTopicClicked(topic: Topic)
}
