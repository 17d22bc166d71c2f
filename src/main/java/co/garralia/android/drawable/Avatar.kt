/*
 * Fills an ImageView with a user's avatar. A non-empty avatar path is fetched with Picasso and
 * cropped to a circle; otherwise a round text badge is drawn from the user's name in the given
 * color and font size.
 */
package co.garralia.android.drawable

import android.graphics.Color
import android.graphics.Typeface
import android.widget.ImageView

import co.garralia.android.model.User

import com.amulyakhare.textdrawable.TextDrawable
import com.squareup.picasso.Picasso

import timber.log.Timber

class Avatar {

    companion object {

        fun create(user: User, target: ImageView, fontSize: Int, color: Int) {
            try {
                if (!user.avatarPath.isNullOrEmpty()) {
                    Picasso.get().load(user.avatarPath)
                        .transform(CircleTransform())
                        .into(target)
                } else {
                    // Splits on single whitespace characters and keeps at most the first two
                    // words, so "Ana Maria Lopez" becomes "Ana Maria".
                    val split = user.name.split("\\s".toRegex())
                    val sb = StringBuilder()
                    if (split.isNotEmpty()) {
                        val first = split.getOrNull(0)
                        val last = split.getOrNull(1)
                        if (first != null) {
                            sb.append(first)
                        }
                        if (last != null) {
                            sb.append(" ")
                            sb.append(last)
                        }
                        // The whole text of the kept words is drawn in bold white, upper-cased, so
                        // "Ana Maria" shows as "ANA MARIA".
                        val badge = TextDrawable.builder().beginConfig().textColor(Color.WHITE)
                            .useFont(Typeface.DEFAULT)
                            .fontSize(fontSize)
                            .bold()
                            .toUpperCase()
                            .endConfig()
                            .buildRound(sb.toString(), color)
                        target.setImageDrawable(badge)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

    }
}
