/*
 * Callback that clears the wrapped rating bar to zero stars when run.
 */
package io.aida.plato.activities.agenda

import android.widget.RatingBar
import io.aida.plato.util.ActionCallback

class ResetRatingAction(private val ratingBar: RatingBar): ActionCallback {

    override fun onAction() {
        ratingBar.rating = 0.toFloat()
    }
}
