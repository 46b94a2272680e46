/*
 * Binds a leaderboard of users into RecyclerView rows. Each row shows a name, rank and avatar,
 * plus a standing badge, points or a standalone points box, chosen by whether the ranking feature
 * has standings and whether the user has one. The adapter keeps a working list that filter
 * replaces before a full rebind, and getItemCount and onBindViewHolder both read that list.
 * Default theme colours are set once per holder, in UserViewHolder's init. onBindViewHolder
 * overrides them only for the signed-in user's row and restores them when a recycled holder last
 * showed that user.
 */
package io.aida.plato.activities.leaderboards

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.Level
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.data.UserService
import io.aida.plato.models.AppConfig
import io.aida.plato.models.Standing
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.avatar.AvatarLoader
import java.util.Arrays

class LeaderboardAdapter(
    private val context: Context,
    private val users: UserList,
    private val level: Level,
    featureId: String,
    private val pointsOnly: Boolean
) : RecyclerView.Adapter<LeaderboardAdapter.UserViewHolder>() {
    /**
     * Rows bound while this is still null get no highlight, and nothing in this adapter triggers a
     * rebind when it is set.
     */
    private var currentUser: User? = null
    private val inflater: LayoutInflater? = LayoutInflater.from(this.context)
    /**
     * Always assigned in init, so the !! reads of it in this class cannot fail.
     */
    private val themeColors: ViewStyler?
    private val features: AppConfig
    private val rankingSettings: RankingSettings
    /**
     * Computed once at construction, so the four-way layout choice in onBindViewHolder uses a
     * value fixed for the adapter's life.
     */
    private val hasStandings: Boolean
    private val avatarLoader: AvatarLoader

    /**
     * Starts as users.copy(), the same value filter restores for an empty query; users itself is
     * only read, never replaced.
     */
    private var filteredUsers: UserList? = null

    init {
        this.filteredUsers = this.users.copy()
        this.themeColors = ViewStyler(this.context, this.level)
        this.features = this.level.forContext(this.context).config()
        // findFeature(featureId)!! throws if the app config has no feature with that id, so
        // construction needs that feature to exist.
        this.rankingSettings = RankingSettings(
            this.features.findFeature(
                featureId
            )!!.options
        )
        this.hasStandings = this.rankingSettings.hasStandings()

        // currentUser is assigned only inside this callback, so it stays null until the callback
        // runs (or when nobody is signed in); then no row is highlighted.
        AccessChecker.checkAccess(this.context, this.level, object : ActionCallback {
            override fun onAction() {
                this@LeaderboardAdapter.currentUser = UserService(context, level).getCurrentUser()
            }
        })
        this.avatarLoader = AvatarLoader()
    }


    override fun getItemCount(): Int {
        // Counts the filtered list, so after filter the row count follows the filtered result
        // rather than users.
        return this.filteredUsers!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the card gets matching layout params.
        val view = this.inflater!!.inflate(
            R.layout.user_leaderboard_card,
            parent, false
        )
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: UserViewHolder,
        position: Int
    ) {
        val user = this.filteredUsers!![position]
        // Without access neither highlight branch runs, so the row keeps the colours it last had,
        // which for a fresh holder are those from applyTheme.
        if (AccessChecker.hasAccess(
                this.context,
                this.level
            )
        ) {
            // Highlight the signed-in user's row; restore the default theme on a recycled row that showed it
            if (user.id == this.currentUser?.id) {
                holder.view.setBackgroundColor(
                    themeColors!!.primaryColor()
                )
                holder.itemView.findViewById<TextView>(ViewIds.name).setTextColor(
                    themeColors!!.backgroundColor()
                )
                holder.itemView.findViewById<TextView>(ViewIds.rank).setTextColor(
                    themeColors!!.backgroundColor()
                )
            } else if (holder.user != null && holder.user!!.id == this.currentUser?.id) {
                // Repeats the styleContainer call from applyTheme to put back the default
                // container and name/rank colours that the highlight branch replaced.
                this.themeColors!!.styleContainer(
                    holder.view,
                    Arrays.asList(
                        *arrayOf(
                            holder.itemView.findViewById<TextView>(ViewIds.name), holder.itemView.findViewById<TextView>(
                                ViewIds.rank
                            )
                        )
                    ),
                    ArrayList()
                )
            }
        }
        // Assigned only after the highlight check, because that check reads the user this recycled
        // holder showed before; moving this earlier would leave stale highlight colours in place.
        holder.user = user
        val standing = user.standing

        holder.itemView.findViewById<TextView>(ViewIds.name).text =
            user.fullName
        // Falls back to the 1-based position when rank is null, for example position 0 shows "1".
        // Position counts within the filtered list, so after filtering the fallback follows
        // filtered order, not overall rank.
        holder.itemView.findViewById<TextView>(ViewIds.rank).text = user.rank?.toString() ?: (position + 1).toString()

        avatarLoader.loadImage(
            holder.itemView.findViewById<AvatarView>(
                ViewIds.image
            ), user.avatarUrl, user.fullName
        )
        // Reset on every bind because hidePoints and hideStanding both hide the separator, and a
        // recycled holder may still have it hidden from an earlier row.
        holder.itemView.findViewById<View>(ViewIds.separator).visibility =
            View.VISIBLE
        // These three calls reset the row to its default layout (points box hidden, points and
        // standing shown), and the blocks below then hide or fill parts of it. Without the reset,
        // a recycled row would keep the visibility of the row it showed before.
        this.hidePointsOnlyContainer(holder)
        this.showPoints(holder)
        this.showStanding(holder)
        // The four conditions cover every combination of standing being null and hasStandings, so
        // exactly one block runs. For example, with standing null and hasStandings true, the badge
        // and points are hidden and the standalone box shows the points.
        if (standing == null && this.hasStandings) {
            this.hideStanding(holder)
            this.hidePoints(holder)
            this.showPointsOnlyContainer(holder)
            this.bindPoints(holder, user)
        }
        if (standing == null && !this.hasStandings) {
            this.hideStanding(holder)
            this.hidePoints(holder)
        }
        // This is the only case that shows both the badge and the points beside it.
        if (standing != null && this.hasStandings) {
            this.bindStanding(holder, standing)
            this.bindPoints(holder, user)
        }
        // Only the badge is bound here; the points views are hidden and bindPoints is not called.
        if (standing != null && !this.hasStandings) {
            this.hidePoints(holder)
            this.bindStanding(holder, standing)
        }
    }

    private fun showPointsOnlyContainer(holder: UserViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(
            ViewIds.points_only_container
        ).visibility = View.VISIBLE
    }

    private fun showPoints(holder: UserViewHolder) {
        holder.itemView.findViewById<TextView>(
            ViewIds.points
        ).visibility = View.VISIBLE
        holder.itemView.findViewById<View>(
            ViewIds.points_shadow_container
        ).visibility = View.VISIBLE
    }

    private fun showStanding(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(
            ViewIds.standing_image_card
        ).visibility = View.VISIBLE
        holder.itemView.findViewById<CircleImageView>(
            ViewIds.standing_image
        ).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(
            ViewIds.standing_title
        ).visibility = View.VISIBLE
    }

    /**
     * Also hides the separator, as hideStanding does, so either call removes it; it becomes
     * visible again only at the start of onBindViewHolder.
     */
    private fun hidePoints(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(
            ViewIds.separator
        ).visibility = View.GONE
        holder.itemView.findViewById<TextView>(
            ViewIds.points
        ).visibility = View.GONE
        holder.itemView.findViewById<View>(
            ViewIds.points_shadow_container
        ).visibility = View.GONE
    }

    private fun hideStanding(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(
            ViewIds.standing_image_card
        ).visibility = View.GONE
        holder.itemView.findViewById<CircleImageView>(
            ViewIds.standing_image
        ).visibility = View.GONE
        holder.itemView.findViewById<TextView>(
            ViewIds.standing_title
        ).visibility = View.GONE
        holder.itemView.findViewById<View>(
            ViewIds.separator
        ).visibility = View.GONE
    }

    /**
     * Both points views get the same value and description, so the number shown is the same
     * whichever container is visible. pointsOnly picks points over totalPoints.
     */
    private fun bindPoints(holder: UserViewHolder, user: User) {
        // Example: with points 40 and totalPoints 120, pointsOnly true sets both text views to
        // "40" and both descriptions to "With 40 points". With pointsOnly false, they get "120"
        // and "With 120 points".
        if (this.pointsOnly) {
            holder.itemView.findViewById<TextView>(
                ViewIds.points_only
            ).text =
                user.points.toString()
            holder.itemView.findViewById<TextView>(
                ViewIds.points
            ).text =
                user.points.toString()
            holder.itemView.findViewById<TextView>(
                ViewIds.points
            ).contentDescription = "With " + user.points + " points"
            holder.itemView.findViewById<TextView>(
                ViewIds.points_only
            ).contentDescription = "With " + user.points + " points"
        } else {
            holder.itemView.findViewById<TextView>(
                ViewIds.points_only
            ).text =
                user.totalPoints.toString()
            holder.itemView.findViewById<TextView>(
                ViewIds.points
            ).text =
                user.totalPoints.toString()
            holder.itemView.findViewById<TextView>(
                ViewIds.points
            ).contentDescription = "With " + user.totalPoints + " points"
            holder.itemView.findViewById<TextView>(
                ViewIds.points_only
            ).contentDescription = "With " + user.totalPoints + " points"
        }
    }

    /**
     * The container background is cast to GradientDrawable, so the layout must give it a gradient
     * or shape drawable, or this throws. Its colour comes from the standing's colour.
     */
    private fun bindStanding(holder: UserViewHolder, standing: Standing) {
        // Each row's background gets its own state, so one row's colour stays its own.
        holder.itemView.findViewById<RelativeLayout>(ViewIds.container).background.mutate()
        (holder.itemView.findViewById<RelativeLayout>(
            ViewIds.container
        ).background as GradientDrawable).setColor(
            this.themeColors!!.parseColor(
                standing.color
            )
        )
        // Picasso fills standing_image once the image at standing.imageUrl has loaded, so a
        // recycled row may show the previous image until then.
        val requestCreator = Picasso.get().load(standing.imageUrl)
        requestCreator.into(
            holder.itemView.findViewById<CircleImageView>(
                ViewIds.standing_image
            )
        )
        holder.itemView.findViewById<TextView>(
            ViewIds.standing_title
        ).text = standing.title
        // Gives screen readers the standing as a phrase, for example a title "Gold" is read as "At
        // Level Gold".
        holder.itemView.findViewById<TextView>(
            ViewIds.standing_title
        ).contentDescription = "At Level " + standing.title
    }

    private fun hidePointsOnlyContainer(holder: UserViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(
            ViewIds.points_only_container
        ).visibility = View.GONE
    }

    /**
     * When the query is empty, the full list from users.copy() is restored. Otherwise the result of
     * users.filter(query) replaces it. The whole dataset changes, so every row is rebound.
     */
    fun filter(query: String) {
        if (StringUtils.isEmpty(query)) {
            this.filteredUsers = users.copy()
        } else {
            this.filteredUsers = users.filter(query)
        }
        // The whole list is swapped rather than individual items, so per-item change notifications
        // are not possible here.
        this.notifyDataSetChanged()
    }

    /**
     * Keeps the user most recently bound to this row, for the click handler and for the highlight
     * check when the row is reused.
     */
    inner class UserViewHolder(val view: View) :
        BaseViewHolder(view) {
        var user: User? = null

        init {
            // The listener reads user when the row is tapped, not when the holder is created, so
            // it opens whichever user was bound last; user must be set by onBindViewHolder before
            // any tap.
            this.view.setOnClickListener {
                val userDetailIntent = Intent(
                    this@LeaderboardAdapter.context,
                    UserModalActivity::class.java
                )
                val intentBuilder = IntentBuilder(
                    userDetailIntent
                )
                intentBuilder.withLevel(
                    this@LeaderboardAdapter.level
                )
                intentBuilder.put("user", this.user!!.toString())
                // The value returned by build() is not used; the same userDetailIntent object that
                // the builder was given is the one started.
                intentBuilder.build()
                this@LeaderboardAdapter.context.startActivity(
                    userDetailIntent
                )
            }
            // Runs once per holder, at creation rather than on each bind, so any colour that
            // onBindViewHolder changes for one row has to be undone there explicitly.
            this.applyTheme()
        }

        /**
         * Casts the backgrounds of points_shadow_container, standing_image_card and
         * points_only_container to GradientDrawable, so the layout must give these views gradient
         * or shape backgrounds, as it must for the container in bindStanding.
         */
        fun applyTheme() {
            this@LeaderboardAdapter.themeColors!!.styleContainer(
                this.view,
                Arrays.asList(
                    *arrayOf(
                        this.itemView.findViewById<TextView>(ViewIds.name), this.itemView.findViewById<TextView>(
                            ViewIds.rank
                        )
                    )
                ),
                ArrayList()
            )
            this.itemView.findViewById<View>(ViewIds.separator).setBackgroundColor(
                this@LeaderboardAdapter.themeColors!!.textColor()
            )
            this.itemView.findViewById<View>(ViewIds.card_separator).setBackgroundColor(
                this@LeaderboardAdapter.themeColors!!.primaryColor()
            )
            this.itemView.findViewById<TextView>(ViewIds.points).setTextColor(
                this@LeaderboardAdapter.themeColors!!.textColor()
            )
            (this.itemView.findViewById<View>(
                ViewIds.points_shadow_container
            ).background as GradientDrawable).setColor(
                this@LeaderboardAdapter.themeColors!!.accentColor()
            )
            // At 0.2 alpha the accent-filled box behind the points shows as a faint tint rather
            // than a solid block.
            this.itemView.findViewById<View>(ViewIds.points_shadow_container).alpha = 0.2f
            (this.itemView.findViewById<View>(
                ViewIds.standing_image_card
            ).background as GradientDrawable).setColor(
                this@LeaderboardAdapter.themeColors!!.textColor()
            )
            // Turns the text-coloured badge background into a faint tint behind the standing
            // image.
            this.itemView.findViewById<View>(ViewIds.standing_image_card).alpha = 0.2f
            this.itemView.findViewById<TextView>(ViewIds.standing_title).setTextColor(
                this@LeaderboardAdapter.themeColors!!.textColor()
            )
            // Keeps the points text fully opaque, separate from the 0.2 alpha of the shadow box.
            this.itemView.findViewById<TextView>(ViewIds.points).alpha = 1f
            (this.itemView.findViewById<RelativeLayout>(
                ViewIds.points_only_container
            ).background as GradientDrawable).setColor(
                this@LeaderboardAdapter.themeColors!!.primaryColor()
            )
            // The points-only box has a primary-colour fill, so its text uses the background
            // colour to stand out against it.
            this.itemView.findViewById<TextView>(ViewIds.points_only).setTextColor(
                this@LeaderboardAdapter.themeColors!!.backgroundColor()
            )
        }
    }
}
