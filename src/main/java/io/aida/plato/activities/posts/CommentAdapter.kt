/*
 * Renders a list of comments as themed cards in a RecyclerView adapter, with author, relative
 * time, text, avatar, standing badge, highlight star and, optionally, net votes with upvote and
 * downvote toggles. Each CommentViewHolder styles its views once when it is created and wires its
 * vote buttons then. onBindViewHolder fills in a comment, stores it in the holder's comment field
 * and sets the vote icons from the local vote repositories. A vote tap runs through
 * AccessChecker.requireLogin, sends the vote through a repository, and on success updates the
 * local store, drops any opposite vote and posts a PostEvent on EventBus. The holder's comment
 * field is the state that binding and the click handlers share.
 */
package io.aida.plato.activities.posts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import de.hdodenhof.circleimageview.CircleImageView
import de.greenrobot.event.EventBus
import io.aida.plato.AppHelper
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.likes.BaseAdapter
import io.aida.plato.components.socialview.SocialTextView
import io.aida.plato.components.socialview.SocialTextViewBase
import io.aida.plato.data.DownvoteRepository
import io.aida.plato.data.DownvoteRepositoryImpl
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.UpvoteRepository
import io.aida.plato.data.UpvoteRepositoryImpl
import io.aida.plato.models.Comment
import io.aida.plato.models.CommentList
import io.aida.plato.models.DownVote
import io.aida.plato.models.Standing
import io.aida.plato.models.UpVote
import io.aida.plato.models.UserList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

class CommentAdapter(
    private val context: Context,
    private val level: Level,
    private val comments: CommentList,
    private val currentUserId: String?,
    private val showVotes: Boolean,
    private val highlightIfCommentedBy: UserList
) :
    BaseAdapter<Comment, CommentAdapter.CommentViewHolder>(comments) {

    /**
     * Created on the first onCreateViewHolder call and reused for every later card.
     */
    private var inflater: LayoutInflater? = null

    /**
     * Replaced by a new AvatarLoader on every bind, so only the most recent one is kept here.
     */
    private var avatarLoader: AvatarLoader? = null

    /**
     * PrettyTime turns timestamps into relative phrases such as "5 minutes ago", using the locale
     * from the app settings for this level.
     */
    private val timeFormatter = PrettyTime().apply { setLocale(AppHelper.AppSettings.getLocale(context, level)) }

    private val themer = ViewStyler(context, level)

    /**
     * Read in bindStanding to check whether standings are enabled at all.
     */
    private val config = level.forContext(context).config()

    /**
     * Views are looked up through itemView on each use; card is the root view that setupViews
     * passes to the themer for card styling.
     */
    inner class CommentViewHolder(private val card: View) :
        BaseViewHolder(card) {

        // Set by onBindViewHolder and read by the vote handlers when the tap happens, so a holder
        // must be bound before its vote buttons can be used.
        var comment: Comment? = null

        init {
            // Styling runs before the listeners are attached and happens once per holder, not once
            // per bind.
            setupViews()
            // Voting is only wired up when a user is known
            if (currentUserId != null) {

                // The upvote button toggles: with no stored upvote for this comment it adds one,
                // otherwise it removes the existing one.
                itemView.findViewById<AspectImageView>(ViewIds.upvote).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The vote logic sits inside the ActionCallback handed to requireLogin,
                        // not directly in the click handler.
                        AccessChecker.requireLogin(context, level, object : ActionCallback {
                            override fun onAction() {
                                // The tapped comment: the holder may show another one by the time
                                // the server answers.
                                val comment = comment!!

                                // This UpVote record, holding the current user id and the comment
                                // key, is saved locally after a successful add or passed to delete
                                // after a successful removal.
                                val upvoteBuilder = JsonBuilder()
                                upvoteBuilder.put("user_id", CurrentUser.getUserId(context, level))
                                upvoteBuilder.put("item_id", comment.getKey())
                                val upvoteJson = upvoteBuilder.build()
                                val upVote = UpVote(upvoteJson)

                                // Fresh repository instances are made on every tap, built with the
                                // adapter's currentUserId.
                                val upvoteRepository = createUpvoteRepo(context, level, currentUserId)

                                val downvoteRepository = createDownvoteRepo(context, level, currentUserId)
                                // A null result from find means this user has not upvoted this
                                // comment yet.
                                if (upvoteRepository.find(comment.getKey()) == null) {
                                    // The filled icon appears at once, before the server answers,
                                    // and the button is dimmed to half alpha while the request is
                                    // pending.
                                    showUpvoteFilled()
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = .5f
                                    upvoteRepository.upvote(comment!!,
                                        object : ResultCallback<String> {
                                            override fun onError(messages: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f
                                                ToastUtils.show(context, "Up Vote failed")
                                                // Identity check: if the holder has been rebound to
                                                // a different comment meanwhile, the icon now
                                                // belongs to that comment and is left alone.
                                                if (comment === this@CommentViewHolder.comment)
                                                    showUpvoteOutline()
                                            }

                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f
                                                // The vote is recorded locally only after the server
                                                // has accepted it.
                                                upvoteRepository.save(upVote, true)
                                                // An upvote replaces any earlier downvote
                                                val downVote =
                                                    downvoteRepository.find(comment.getKey())
                                                if (downVote != null) {
                                                    downvoteRepository.delete(downVote)
                                                }
                                                // Both icons are reset here, since the downvote
                                                // removed above may have been shown as filled.
                                                if (comment === this@CommentViewHolder.comment) {
                                                    showDownvoteOutline()
                                                    showUpvoteFilled()
                                                }
                                                // Broadcasts the server response together with the
                                                // comment's type on the default EventBus.
                                                EventBus.getDefault().post(PostEvent(data, comment.getType()))
                                            }
                                        })
                                } else {
                                    // Removal changes no icon up front; the icon switches to the
                                    // outline only after success, so on failure it stays filled.
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = .5f
                                    upvoteRepository.removeUpvote(comment!!,
                                        object : ResultCallback<String> {
                                            override fun onError(messages: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f
                                                ToastUtils.show(
                                                    context,
                                                    "Post Removing Up Vote failed"
                                                )
                                            }

                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote).alpha = 1f
                                                // Deletes the UpVote built above, which carries the
                                                // same user id and comment key as the stored vote.
                                                upvoteRepository.delete(upVote)
                                                if (comment === this@CommentViewHolder.comment)
                                                    showUpvoteOutline()
                                                EventBus.getDefault().post(PostEvent(data, comment.getType()))
                                            }
                                        })
                                }
                            }
                        })
                    }
                })

                // Works like the upvote handler with the roles swapped: it toggles a downvote and
                // clears any upvote on success.
                itemView.findViewById<AspectImageView>(ViewIds.downvote).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        AccessChecker.requireLogin(context, level, object : ActionCallback {
                            override fun onAction() {
                                val comment = comment!!

                                val downVoteBuilder = JsonBuilder()
                                downVoteBuilder.put(
                                    "user_id",
                                    CurrentUser.getUserId(context, level)
                                )
                                downVoteBuilder.put("item_id", comment.getKey())
                                val downVoteJson = downVoteBuilder.build()
                                // Saved locally after a successful downvote, or passed to delete
                                // after a successful removal.
                                val downVote = DownVote(downVoteJson)

                                val downvoteRepository = createDownvoteRepo(context, level, currentUserId)

                                val upvoteRepository = createUpvoteRepo(context, level, currentUserId)
                                // A null result means no downvote is stored yet, so this tap adds
                                // one.
                                if (downvoteRepository.find(comment.getKey()) == null) {
                                    // The filled icon is shown optimistically and the button
                                    // dimmed until the callback arrives.
                                    showDownvoteFilled()
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = .5f
                                    downvoteRepository.downvote(comment!!,
                                        object : ResultCallback<String> {
                                            override fun onError(messages: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                                ToastUtils.show(context, "Down Vote failed")
                                                // Reverts only if the holder still shows the comment
                                                // that was tapped.
                                                if (comment === this@CommentViewHolder.comment)
                                                    showDownvoteOutline()
                                            }

                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                                // The downvote is stored locally only once the
                                                // server has confirmed it.
                                                downvoteRepository.save(downVote, true)
                                                // A downvote replaces any earlier upvote
                                                val upVote =
                                                    upvoteRepository.find(comment.getKey())
                                                if (upVote != null) {
                                                    upvoteRepository.delete(upVote)
                                                }
                                                // Both icons are set, because a stored upvote may
                                                // just have been removed.
                                                if (comment === this@CommentViewHolder.comment) {
                                                    showUpvoteOutline()
                                                    showDownvoteFilled()
                                                }
                                                EventBus.getDefault().post(PostEvent(data, comment.getType()))
                                            }
                                        })
                                } else {
                                    // The icon keeps its filled state until the removal succeeds.
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = .5f
                                    downvoteRepository.removeDownvote(comment!!,
                                        object : ResultCallback<String> {
                                            override fun onError(messages: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                                ToastUtils.show(
                                                    context,
                                                    "Post Removing Down Vote failed"
                                                )
                                            }

                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote).alpha = 1f
                                                // Deletes the DownVote built from the same user id
                                                // and comment key.
                                                downvoteRepository.delete(downVote)
                                                if (comment === this@CommentViewHolder.comment)
                                                    showDownvoteOutline()
                                                EventBus.getDefault().post(PostEvent(data, comment.getType()))
                                            }
                                        })
                                }
                            }
                        })

                    }
                })

            }
        }

        // Called from onBindViewHolder when showVotes is false; it hides the separator, bar, both
        // buttons and the count together.
        fun hideBottomBar() {
            itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(ViewIds.bottom_bar).visibility =
                View.GONE
            itemView.findViewById<AspectImageView>(ViewIds.upvote).visibility = View.GONE
            itemView.findViewById<AspectImageView>(ViewIds.downvote).visibility =
                View.GONE
            itemView.findViewById<TextView>(ViewIds.upvote_count).visibility = View.GONE

        }

        // The icon setters reuse the adapter's pre-tinted bitmaps, so no tinting happens per tap
        // or per bind.
        fun showDownvoteFilled() {
            itemView.findViewById<AspectImageView>(ViewIds.downvote)
                .setImageBitmap(downvoteFilledBitmap)
        }

        fun showDownvoteOutline() {
            itemView.findViewById<AspectImageView>(ViewIds.downvote)
                .setImageBitmap(downvoteBitmap)
        }

        fun showUpvoteOutline() {
            itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteBitmap)

        }


        // Starts both vote buttons in the outline state; onBindViewHolder then sets the real state
        // for logged-in users.
        fun setupViews() {
            itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteBitmap)
            itemView.findViewById<AspectImageView>(ViewIds.downvote)
                .setImageBitmap(downvoteBitmap)
            itemView.findViewById<View>(ViewIds.bottom_separator)
                .setBackgroundColor(themer.separatorColor())

            // Source name, created time and description get the card's text styling; the empty
            // list is passed for the themer's second group of views.
            themer.styleCard(
                card, Arrays.asList<TextView>(
                    itemView.findViewById<TextView>(ViewIds.source_name),
                    itemView.findViewById<TextView>(ViewIds.created_time),
                    itemView.findViewById<SocialTextView>(ViewIds.top_description)
                ), ArrayList()
            )

            itemView.findViewById<TextView>(ViewIds.standing_title)
                .setTextColor(themer.accentColor())
            (itemView.findViewById<View>(ViewIds.standing_image_card).background as GradientDrawable)
                .setColor(themer.accentColor())
            // At 0.2 alpha the accent fill shows as a faint tint behind the standing image.
            itemView.findViewById<View>(ViewIds.standing_image_card).alpha = .2f
            // The star badge's icon, colour and fixed label are set once here; onBindViewHolder
            // only shows or hides the container.
            itemView.findViewById<ImageView>(ViewIds.star_image).setImageBitmap(starBitmap)
            (itemView.findViewById<RelativeLayout>(ViewIds.star_container).background as GradientDrawable)
                .setColor(themer.secondaryColor())

            themer.styleOnSecondary(listOf<TextView>(itemView.findViewById(ViewIds.star_text)), emptyList())
            itemView.findViewById<TextView>(ViewIds.star_text).setText("Speaker")


            // Only hyperlinks are active in the comment text; hashtags and mentions stay plain.
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setHashtagEnabled(false)
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setMentionEnabled(false)
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setHyperlinkEnabled(true)
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setHyperlinkColor(
                themer.secondaryColor())
            itemView.findViewById<SocialTextView>(ViewIds.top_description).setOnHyperlinkClickListener(object : SocialTextViewBase.OnClickListener {
                override fun onClick(view: SocialTextViewBase, text: CharSequence) {
                    var url: String = text.toString()
                    // Links without a scheme are opened as http
                    if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) {
                        url = "http://$url"
                    }
                    // The link is handed to whatever activity handles ACTION_VIEW for that URI.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                }

            })

        }


        // Used both for the optimistic state after an upvote tap and when binding a comment this
        // user has already upvoted.
        fun showUpvoteFilled() {
            itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteFilledBitmap)

        }

        // Called on every bind when showVotes is true, undoing any earlier hideBottomBar on a
        // reused holder.
        fun showBottomBar() {
            itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(ViewIds.bottom_bar).visibility =
                View.VISIBLE
            itemView.findViewById<AspectImageView>(ViewIds.upvote).visibility = View.VISIBLE
            itemView.findViewById<AspectImageView>(ViewIds.downvote).visibility =
                View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.upvote_count).visibility = View.VISIBLE
        }

        fun bindPosition(position: Int) {


        }

        // The badge shows only when standings are enabled in config and the user has a standing;
        // otherwise it is hidden, so a reused holder keeps no earlier badge.
        fun bindStanding(standing: Standing?) {
            if (config.settings().standingsEnabled() && standing != null) {
                itemView.findViewById<RelativeLayout>(ViewIds.standing_container).visibility = View.VISIBLE
                // Picasso loads the standing image from its URL into the circular view.
                val picassoImage: RequestCreator = Picasso.get().load(standing.imageUrl)
                picassoImage.into(itemView.findViewById<CircleImageView>(ViewIds.standing_image))
                itemView.findViewById<TextView>(ViewIds.standing_title).setText(standing.title)

                val container =
                    itemView.findViewById<RelativeLayout>(ViewIds.standing_container) as RelativeLayout
                // Each row's background gets its own state, so one row's colour stays its own.
                container.background.mutate()
                (container.background as GradientDrawable).setColor(
                    themer.parseColor(
                        standing.color
                    )
                )
            } else {
                (itemView.findViewById<RelativeLayout>(ViewIds.standing_container)).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Counts the same CommentList that BaseAdapter was given.
     */
    override fun getItemCount(): Int {
        return comments.size
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the card itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        val view = inflater!!.inflate(R.layout.comment_card, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * Icons are tinted once per adapter with the theme's secondary colour and shared by every
     * holder; this works because property initializers run in declaration order, after themer.
     */
    private val upvoteBitmap: Bitmap =
        BitmapUtils.tintedIcon(context, R.drawable.upvote, themer.secondaryColor())
    private val downvoteBitmap: Bitmap =
        BitmapUtils.tintedIcon(context, R.drawable.downvote, themer.secondaryColor())
    private val upvoteFilledBitmap: Bitmap =
        BitmapUtils.tintedIcon(context, R.drawable.upvote_filled, themer.secondaryColor())
    private val downvoteFilledBitmap: Bitmap =
        BitmapUtils.tintedIcon(context, R.drawable.downvote_filled, themer.secondaryColor())
    /**
     * The star is tinted with the text-on-secondary colour so it stands out on the
     * secondary-coloured star container.
     */
    private val starBitmap: Bitmap =
        BitmapUtils.tintedIcon(context, R.drawable.star_selected, themer.textOnSecondaryColor())

    /**
     * The two factories give the adapter one place that decides which repository classes it uses.
     */
    private fun createUpvoteRepo(
        context: Context,
        level: Level,
        userId: String?
    ): UpvoteRepository {
        return UpvoteRepositoryImpl(context, level, userId)
    }

    private fun createDownvoteRepo(
        context: Context,
        level: Level,
        userId: String?
    ): DownvoteRepository {
        return DownvoteRepositoryImpl(context, level, userId)
    }

    /**
     * Every optional view is set to visible or gone explicitly, so a recycled holder carries
     * nothing over from the comment it showed before.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {


        // The avatar view is made visible on every bind.
        holder.itemView.findViewById<AvatarView>(ViewIds.source_image_profile).visibility =
            View.VISIBLE
        val comment = comments.get(position)
        if (showVotes) {
            holder.showBottomBar()
            // The net vote count is shown as text; for a value of 2 the accessibility description
            // becomes "2 Up Votes".
            val votes = comment.getNetVotes().toString()
            holder.itemView.findViewById<TextView>(ViewIds.upvote_count).setText(votes)

            if (StringUtils.isPresent(votes)) {
                holder.itemView.findViewById<TextView>(ViewIds.upvote_count).contentDescription = "$votes Up Votes"
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.upvote_count).contentDescription = ""

            }
        } else {
            holder.hideBottomBar()
        }



        holder.bindPosition(position)
        // Time is shown relative to now through the shared PrettyTime formatter.
        holder.itemView.findViewById<TextView>(ViewIds.created_time)
            .text = timeFormatter.format(comment.getTime())

        // Comments without text hide the description view instead of leaving an empty block.
        if (StringUtils.isPresent(comment.text)) {


            holder.itemView.findViewById<SocialTextView>(ViewIds.top_description)
                .visibility = View.VISIBLE
            holder.itemView.findViewById<SocialTextView>(ViewIds.top_description).text = comment.text
        } else {
            holder.itemView.findViewById<SocialTextView>(ViewIds.top_description)
                .visibility = View.GONE

        }
        holder.itemView.findViewById<TextView>(ViewIds.source_name)
            .text = comment.getAuthorName()
        // From here on the vote handlers act on this comment, and pending callbacks for the
        // earlier comment stop changing this holder's icons.
        holder.comment = comment
        val user = comment.user
        holder.bindStanding(user.standing)

        // The comment's icon resource is set on the avatar view first, then AvatarLoader gets the
        // user's avatar URL and full name for the same view.
        holder.itemView.findViewById<AvatarView>(ViewIds.source_image_profile).setImageResource(comment.getIconRes()!!)

        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(
            holder.itemView.findViewById<AvatarView>(ViewIds.source_image_profile),
            user.avatarUrl,
            user.fullName
        )

        // Shows the star badge only when the comment's user is in highlightIfCommentedBy.
        if (highlightIfCommentedBy.containsUser(comment.user)) {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.star_container).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.star_container).visibility = View.GONE
        }


        // Reflect the current user's existing votes on this comment
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            // Each icon is set both ways, filled or outline, from the local repositories so it
            // matches the current user's stored votes on this comment.
            override fun onAction() {

                // The vote state can only be looked up with a known user id, because the
                // repositories are built with it.
                if (currentUserId != null) {

                    val upvoteRepository = createUpvoteRepo(context, level, currentUserId)

                    val downvoteRepository = createDownvoteRepo(context, level, currentUserId)

                    // A stored upvote for this comment key means the user has upvoted it.
                    if (upvoteRepository.find(
                            comment.getKey()
                        ) != null
                    ) {
                        holder.showUpvoteFilled()
                    } else {
                        holder.showUpvoteOutline()

                    }

                    // The downvote is checked separately from the upvote, with its own repository.
                    if (downvoteRepository.find(
                            comment.getKey()
                        ) != null
                    ) {
                        holder.showDownvoteFilled()
                    } else {
                        holder.showDownvoteOutline()
                    }


                }
            }
        })


    }

}
