/*
 * Shows one timeline item, passed as JSON in the "data" extra, in a full TimelineCard inside the
 * modal. The item is wrapped in a one-element JSONArray so TimelineItems can read it. The card is
 * built on the first child of the content frame, with its comments, likes and share switches taken
 * from the boolean extras and its feature id from "feature_id".
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.components.likes.TimelineCard
import io.aida.plato.models.TimelineItem
import io.aida.plato.models.TimelineItems
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray

/** One timeline item ("data", its JSON) in a full card with its likes, comments and share. */
class TimelineItemModalActivity : ModalActivity() {

    override fun getLayoutResId(): Int = R.layout.adaptive_card

    override fun getModalTitle(): String = ""

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        val args = getArgs()!!
        val items = TimelineItems(JSONArray().put(JsonParser.parse(args.getString("data"))))
        val view = findViewById<android.view.ViewGroup>(R.id.content_frame).getChildAt(0)
        val card = TimelineCard<TimelineItem>(view, level(), this, viewStyler(), false, false,
            args.getBoolean("show_comments"), args.getBoolean("show_likes"), args.getBoolean("show_share"), null, args.getString("feature_id"))
        // The card is reset and then bound at position 0. If TimelineItems yields no item, the
        // card is never bound.
        if (items.isNotEmpty()) {
            card.resetCard()
            card.bind(0, items[0])
        }
    }
}
