/*
 * Shows polls as list cards with the question, the first two options and, when allowed, each
 * option's percentage. onCreateViewHolder inflates poll_card, and the holder's init wires the
 * click that opens the poll and applies theme styling once. onBindViewHolder first calls
 * resetCard, because recycled holders keep the text and visibility of earlier polls, and then
 * fills in the current poll. Percentages show when a poll is closed or shows results, or, inside
 * the access-check callback, when a stored response exists and the poll shows results after an
 * answer.
 */
package io.aida.plato.activities.polls

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import io.aida.plato.AppHelper
import io.aida.plato.Level
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.fragments.PollNavigator
import io.aida.plato.components.likes.CollectionAdapter
import io.aida.plato.components.likes.CollectionListener
import io.aida.plato.data.ContentRepository
import io.aida.plato.models.Poll
import io.aida.plato.models.PollList
import io.aida.plato.models.PollResponse
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.StringUtils
import org.ocpsoft.prettytime.PrettyTime
import java.text.DecimalFormat
import java.util.Arrays

class PollsAdapter(context: Context, polls: PollList, listener: CollectionListener, layout: View, level: Level, featureId: String) : CollectionAdapter<Poll, PollsAdapter.PollViewHolder>(context, level, polls, listener, layout) {
    private val context: Context = context
    private val level: Level = level
    private val featureId: String = featureId
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ViewStyler = ViewStyler(context, level)
    private val prettyTime: PrettyTime = PrettyTime()
    /**
     * Two colors derived from the card color; index 0 and index 1 become the backgrounds of the
     * first and second percentage badges in applyStyle.
     */
    private val colors: IntArray

    private val labels: LabelProvider

    init {
        // Relative creation times are formatted in the locale that AppSettings returns for this
        // level.
        prettyTime.setLocale(AppHelper.AppSettings.getLocale(context, level))
        colors = helper.calculateColors(helper.cardColor(), 2)
        labels = LabelProvider(context, level)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PollViewHolder {
        val view = inflater.inflate(R.layout.poll_card, viewGroup, false)
        return PollViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: PollViewHolder, i: Int) {
        // The views changed conditionally below are set back to their defaults only here, so
        // without this reset a recycled card would keep a previous poll's image, status text or
        // percentages.
        viewHolder.resetCard()
        // The position indexes the filtered list from CollectionAdapter, not the full PollList.
        val poll = filtered()[i]
        // Options 0 and 1 are read unconditionally, so each bound poll needs at least two options
        // or binding fails with an index error.
        val options = poll.getOptions()
        viewHolder.poll = poll
        (viewHolder.itemView.findViewById(ViewIds.question) as TextView).setText(poll.getQuestion())
        (viewHolder.itemView.findViewById(ViewIds.option_text1) as TextView).setText(options[0].getText())
        (viewHolder.itemView.findViewById(ViewIds.option_text2) as TextView).setText(options[1].getText())

        // Percentages are looked up by option id and passed through formatPercent, so 42.37 is
        // shown as "42.4%".
        val p1 = poll.getPercentage(options[0].getId())
        val p2 = poll.getPercentage(options[1].getId())

        (viewHolder.itemView.findViewById(ViewIds.percentage_text1) as TextView).setText(formatPercent(p1) + "%")
        (viewHolder.itemView.findViewById(ViewIds.percentage_text2) as TextView).setText(formatPercent(p2) + "%")
        (viewHolder.itemView.findViewById(ViewIds.time) as TextView).setText(prettyTime.format(poll.getCreatedAt()))
        //show image if applicable
        if (StringUtils.isPresent(poll.getImageUrl())) {
            (viewHolder.itemView.findViewById(ViewIds.content_image) as AspectImageView).setVisibility(View.VISIBLE)
            // Loading only starts when an image URL is present, and the placeholder shows until
            // Picasso finishes.
            val creator = Picasso.get().load(poll.getImageUrl())
            creator.placeholder(R.drawable.image_loading_placeholder)
            creator.into(viewHolder.itemView.findViewById(ViewIds.content_image) as AspectImageView)
        }
        //show more if there are more then 2 options
        if (options.size > 2) {
            (viewHolder.itemView.findViewById(ViewIds.more) as TextView).setVisibility(View.VISIBLE)
        }

        // Closed polls also get the "closed" status label. In both cases the card background is
        // dimmed to the card color at 0.8 alpha, and the unchecked icons are swapped for
        // percentages.
        if (poll.isClosed() || poll.showsResults()) {
            if (poll.isClosed()) {
                (viewHolder.itemView.findViewById(ViewIds.status) as TextView).setVisibility(View.VISIBLE)
                (viewHolder.itemView.findViewById(ViewIds.status) as TextView).setText(labels.getLabel("polls.labels.closed"))
            }
            (viewHolder.itemView.findViewById(ViewIds.container) as LinearLayout).setBackgroundColor(BitmapUtils.withAlpha(helper.cardColor(), 0.8f))
            viewHolder.showPercentages()
        }

        // The stored-response lookup runs only when AccessChecker invokes this callback. A found
        // response sets the status text to "answered", which replaces any "closed" text set above.
        AccessChecker.checkAccess(context, level, object : ActionCallback {
            override fun onAction() {
                val response = ContentRepository(context, level, featureId).getResponse(poll.id) as PollResponse?
                if (response != null) {
                    (viewHolder.itemView.findViewById(ViewIds.status) as TextView).setVisibility(View.VISIBLE)
                    (viewHolder.itemView.findViewById(ViewIds.status) as TextView).setText(labels.getLabel("polls.labels.answered"))
                    // Results stay hidden after an answer unless the poll allows showing them
                    // then.
                    if (poll.showsResultsAfterAnswer()) {
                        viewHolder.showPercentages()
                    }
                }
            }
        })
    }

    /**
     * Only exactly 100.0 drops the decimal and becomes "100". Every other value keeps one decimal,
     * so 0.0 gives "0.0" and 66.666 gives "66.7".
     */
    private fun formatPercent(percent: Double): String {
        val df = DecimalFormat("#0.0")
        val df2 = DecimalFormat("#0")
        return if (percent == 100.0) {
            df2.format(percent)
        } else {
            df.format(percent)
        }
    }

    /**
     * An inner class, so the holder can use the adapter's context, level, featureId, helper,
     * labels and colors.
     */
    inner class PollViewHolder(private val view: View) : BaseViewHolder(view) {
        var poll: Poll? = null

        init {
            view.setOnClickListener {
                // Depends on onBindViewHolder having set poll and on that poll carrying an id. The
                // !! assertions throw if either is null when the card is clicked.
                val intent = PollNavigator.createIntent(context, level, featureId, poll!!.id!!)
                context.startActivity(intent)
            }
            // Styling runs once per holder at creation rather than on every bind, because it only
            // uses theme values and not the bound poll.
            applyStyle()
        }

        /**
         * Restores every view that binding may change: empty hidden status, hidden image and
         * "more", visible unchecked icons, hidden percentage badges and the undimmed card color.
         * It also sets the fixed action and "more" labels.
         */
        fun resetCard() {
            (itemView.findViewById(ViewIds.status) as TextView).setText("")
            (itemView.findViewById(ViewIds.poll_label) as TextView).setText(labels.getLabel("polls.action"))
            (itemView.findViewById(ViewIds.more) as TextView).setText(labels.getLabel("poll.labels.more"))
            (itemView.findViewById(ViewIds.content_image) as AspectImageView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.more) as TextView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.status) as TextView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.status1) as ImageView).setVisibility(View.VISIBLE)
            (itemView.findViewById(ViewIds.status2) as ImageView).setVisibility(View.VISIBLE)
            (itemView.findViewById(ViewIds.percentage_text1) as TextView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.percentage_text2) as TextView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.container) as LinearLayout).setBackgroundColor(helper.cardColor())
        }

        /**
         * Applies the level's theme to the card container and its text views. It tints the poll
         * and unchecked icons with the icon color at half opacity, colors the percentage badges,
         * and applies highlight styling to the status text.
         */
        override fun applyStyle() {
            val layout = itemView.findViewById(ViewIds.container) as LinearLayout
            val textViews = Arrays.asList<TextView>(
                    itemView.findViewById(ViewIds.poll_label) as TextView,
                    itemView.findViewById(ViewIds.time) as TextView,
                    itemView.findViewById(ViewIds.question) as TextView,
                    itemView.findViewById(ViewIds.option_text1) as TextView,
                    itemView.findViewById(ViewIds.option_text2) as TextView,
                    itemView.findViewById(ViewIds.more) as TextView,
                    itemView.findViewById(ViewIds.status) as TextView
            )
            // The third argument is passed as an empty list.
            helper.styleItem(layout, textViews, ArrayList())
            (itemView.findViewById(ViewIds.poll_image) as AspectImageView).setImageBitmap(BitmapUtils.tintedIcon(context, R.drawable.polls, helper.iconColor()))
            (itemView.findViewById(ViewIds.status1) as ImageView).setImageBitmap(BitmapUtils.tintedIcon(context, R.drawable.poll_unchecked, helper.iconColor()))
            (itemView.findViewById(ViewIds.status1) as ImageView).alpha = 0.5f

            (itemView.findViewById(ViewIds.status2) as ImageView).setImageBitmap(BitmapUtils.tintedIcon(context, R.drawable.poll_unchecked, helper.iconColor()))
            (itemView.findViewById(ViewIds.status2) as ImageView).alpha = 0.5f

            ((itemView.findViewById(ViewIds.percentage_text1) as TextView).getBackground() as GradientDrawable).setColor(colors[0])
            (itemView.findViewById(ViewIds.percentage_text1) as TextView).setTextColor(helper.textColor())

            ((itemView.findViewById(ViewIds.percentage_text2) as TextView).getBackground() as GradientDrawable).setColor(colors[1])
            (itemView.findViewById(ViewIds.percentage_text2) as TextView).setTextColor(helper.textColor())


            // The status view is styled here as well as in the text-view list above;
            // styleHighlight is applied after styleItem.
            val textView = itemView.findViewById(ViewIds.status) as TextView
            helper.styleHighlight(textView)
        }

        /**
         * Swaps the two unchecked icons for the percentage badges. resetCard reverses this on the
         * next bind.
         */
        fun showPercentages() {
            (itemView.findViewById(ViewIds.status1) as ImageView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.status2) as ImageView).setVisibility(View.GONE)
            (itemView.findViewById(ViewIds.percentage_text1) as TextView).setVisibility(View.VISIBLE)
            (itemView.findViewById(ViewIds.percentage_text2) as TextView).setVisibility(View.VISIBLE)
        }
    }
}
