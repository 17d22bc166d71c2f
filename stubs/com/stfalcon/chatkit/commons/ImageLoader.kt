// Stand-in for ChatKit's ImageLoader (com.github.stfalcon:chatkit is not served by Maven Central).
package com.stfalcon.chatkit.commons

import android.widget.ImageView

/**
 * Loads the image at url into imageView; payload is whatever the caller passed along.
 */
interface ImageLoader {
    fun loadImage(imageView: ImageView?, url: String?, payload: Any?)
}
