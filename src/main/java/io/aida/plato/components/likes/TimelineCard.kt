/*
 * A RecyclerView view holder that renders one timeline item as a card and picks the layout by item
 * type: profile, post, notification, poll, Instagram post or tweet. The constructor finds every
 * view, tints the icons, wires the click handlers once and applies the theme. bind(position, item)
 * then stores the item and calls the binder for its type, and resetCard returns every part of the
 * card to its default visibility. Click handlers read the item field when they fire, so they act
 * on whatever was bound last. Likes go through a like store per type, video through an ExoPlayer
 * the card creates and releases, and changes are announced on EventBus.
 */
package io.aida.plato.components.likes

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.AppHelper
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.PostDeletedEvent
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.activities.timeline.TimelineHelper
import io.aida.plato.activities.timeline.TimelineSearchModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.components.camera.FullScreenPlayerModalActivity
import io.aida.plato.components.socialview.SocialTextView
import io.aida.plato.components.socialview.SocialTextViewBase
import io.aida.plato.data.ContentRepository
import io.aida.plato.data.CurrentUserLike
import io.aida.plato.data.CurrentUserStore
import io.aida.plato.data.InstagramHelper
import io.aida.plato.data.LevelStore
import io.aida.plato.data.LikeRepository
import io.aida.plato.data.PollResponseStore
import io.aida.plato.data.PostDeleter
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Comment
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.Likable
import io.aida.plato.models.Notification
import io.aida.plato.models.Poll
import io.aida.plato.models.PostModel
import io.aida.plato.models.Standing
import io.aida.plato.models.Tweet
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.images.BitmapWriter
import org.ocpsoft.prettytime.PrettyTime
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.Like
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder

/**
 * showViewer decides whether the whole card answers taps and long presses. The show flags drive
 * resetCard and notification cards, while post cards follow their feature's options. featureId is
 * used only for hashtag searches.
 */
class TimelineCard<T : BaseModel>(
    private val view: View,
    private val level: Level,
    private val context: Context,
    private val themer: ViewStyler,
    showViewer: Boolean,
    private val collapsible: Boolean,
    private val showComments: Boolean,
    private val showLikes: Boolean,
    private val showShare: Boolean,
    private val bottomSheet: BottomSheetLayout?,
    private val featureId: String?
) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    /**
     * A new loader is created on each profile or post-author bind.
     */
    private var avatarHelper: AvatarLoader? = null

    /**
     * Level config: features, settings and branding looked up while binding.
     */
    private val dataStore = level.forContext(context).config()

    private val card: View = view.findViewById(R.id.card)
    private val sourceName: TextView = view.findViewById(R.id.source_name)

    private val createdTime: TextView = view.findViewById(R.id.created_time)
    private val tag: TextView = view.findViewById(R.id.tag)
    private val topDescription: SocialTextView = view.findViewById(R.id.top_description)
    private val readMore: TextView = view.findViewById(R.id.read_more)
    private val actionButton: Button = view.findViewById(R.id.action_button)
    private val publishButton: Button = view.findViewById(R.id.publish_button)
    private val sourceImage: ImageView = view.findViewById(R.id.source_image)
    private val sourceImageProfile: AvatarView = view.findViewById(R.id.source_image_profile)
    private val sourceBadgeImage: ImageView = view.findViewById(R.id.source_badge_image)
    private val logoContainer: RelativeLayout = view.findViewById(R.id.logo_container)
    private val contentImage: FitImageView = view.findViewById(R.id.content_image)
    /**
     * Non-null only while a video plays; playVideo creates the player and stopVideo releases and
     * clears it.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private val videoPlayer: PlayerView = view.findViewById(R.id.video_player)
    private val videoContainer: RelativeLayout = view.findViewById(R.id.video_container)
    private val videoImage: ImageView = view.findViewById(R.id.video_image)
    private val playImage: ImageView = view.findViewById(R.id.play_image)
    private val playImageContainer: View = view.findViewById(R.id.play_image_container)
    private val likeButton: ImageView = view.findViewById(R.id.like)
    private val shareButton: ImageView = view.findViewById(R.id.share)
    private val deleteButton: ImageView = view.findViewById(R.id.delete)
    private val likeCount: TextView = view.findViewById(R.id.like_count)
    /**
     * The view is found as a plain View and cast, so the layout must hold an AspectImageView under
     * this id.
     */
    private val commentButton: ImageView = view.findViewById<View>(R.id.comment) as AspectImageView
    private val commentsCount: TextView = view.findViewById(R.id.comments_count)
    private val tagCard: RelativeLayout = view.findViewById(R.id.tag_card)
    private val profileCard: View = view.findViewById(R.id.profile_card)

    private val bottomSeparator: View = view.findViewById(R.id.bottom_separator)
    private val publishSeparator: View = view.findViewById(R.id.publish_separator)
    private val bottomBar: View = view.findViewById(R.id.bottom_bar)
    private val profileName: TextView = view.findViewById(R.id.profile_name)
    private val profilePoints: TextView = view.findViewById(R.id.profile_points)
    private val profileStatus: TextView = view.findViewById(R.id.profile_status)
    private val likersText: TextView = view.findViewById(R.id.likers_text)
    private val profileImage: AvatarView = view.findViewById(
        R.id.profile_image
    )
    private val badgeImage: ImageView = view.findViewById(R.id.badge_image)
    private val pinImage: ImageView = view.findViewById(R.id.pin_image)
    private val standingImageCard: View = view.findViewById(R.id.standing_image_card)
    private val standingContainerProfileCard: RelativeLayout = view.findViewById(R.id.standing_container_profile_card)
    private val standingImageProfileCard: ImageView = view.findViewById(R.id.standing_image_profile_card)
    private val standingTitleProfileCard: TextView = view.findViewById(R.id.standing_title_profile_card)
    private val standingImageCardProfileCard: View = view.findViewById(R.id.standing_image_card_profile_card)

    private val standingContainer: RelativeLayout = view.findViewById(R.id.standing_container)
    private val standingImage: ImageView = view.findViewById(R.id.standing_image)

    private val standingTitle: TextView = view.findViewById(R.id.standing_title)

    /**
     * These views start hidden; bindPostLogo and the badge loaders show them when there is
     * something to show.
     */
    init {
        sourceImageProfile.visibility = View.GONE
        sourceBadgeImage.visibility = View.GONE
        profilePoints.visibility = View.GONE
        badgeImage.visibility = View.GONE
    }

    /**
     * Each icon is tinted once per holder with the theme colour and reused on every bind.
     */
    private val likeBitmap = BitmapUtils.tintedIcon(context, R.drawable.like, themer.primaryColor())
    private val shareBitmap = BitmapUtils.tintedIcon(context, R.drawable.share, themer.primaryColor())
    private val commentBitmap = BitmapUtils.tintedIcon(context, R.drawable.comments, themer.primaryColor())
    private val deleteBitmap = BitmapUtils.tintedIcon(context, R.drawable.delete_black_filled, themer.primaryColor())

    init {
        BitmapUtils.tintedIcon(context, R.drawable.checked_balck_filled, themer.primaryColor())
    }

    private val checkedBitmap = BitmapUtils.tintedIcon(context, R.drawable.checked_black, themer.primaryColor())
    private val pinBitmap = BitmapUtils.tintedIcon(context, R.drawable.pin_selected, themer.secondaryColor())
    private val playBitmap = BitmapUtils.tintedIcon(context, R.drawable.play_filled, themer.primaryColor())

    /**
     * Initializers run top to bottom, so every bitmap used in this block must be declared above
     * it. likeFilledBitmap, declared below, is only read later by showLikedIcon.
     */
    init {
        commentButton.setImageBitmap(commentBitmap)
        likeButton.setImageBitmap(likeBitmap)
        pinImage.setImageBitmap(pinBitmap)
        shareButton.setImageBitmap(shareBitmap)
        deleteButton.setImageBitmap(deleteBitmap)
        playImage.setImageBitmap(playBitmap)
    }

    private val likeFilledBitmap = BitmapUtils.tintedIcon(context, R.drawable.like_filled, themer.primaryColor())
    private val pollBitmap = BitmapUtils.tintedIcon(context, R.drawable.polls, themer.separatorColor())

    init {
        BitmapUtils.tintedIcon(context, R.drawable.quiz, themer.separatorColor())
    }

    /**
     * Like store for notifications, kept for the holder's life; likeStoreFor returns it for the
     * notification type.
     */
    private val actionHelper =
        CurrentUserLike(context, level)

    init {
        LevelStore(context, level)
    }

    /**
     * Formats created times relative to now, in the level's locale set in the init block below.
     */
    private val prettyTime = PrettyTime()
    private val labelProvider = LabelProvider(context, level)

    /**
     * bind sets this to true when it clamps the description to five lines; the read-more tap then
     * restores full height and flips it.
     */
    private var expanded: Boolean = false

    /**
     * Assigned by bind before the binders for each type run, since they cast and read it. Any
     * handler fired before the first bind would meet an uninitialized lateinit.
     */
    lateinit var item: T

    /**
     * Adapter position from the last bind or setPosition; a post or notification video autoplays
     * only at position 0.
     */
    private var position = 0
    /**
     * Turned on by setStatusCallback; resetCard reads it to show the publish button and its
     * separator.
     */
    private var publishEnabled = false

    /**
     * Must stay after every field above. bind and applyTheme use those views and bitmaps, and
     * Kotlin runs property initializers and init blocks in declaration order.
     */
    init {
        prettyTime.setLocale(AppHelper.AppSettings.getLocale(context, level))
        bind(view, level, context, showViewer)
        applyTheme()
    }

    /**
     * Replaces the normal card with the profile card. A logged-in user gets name, points, status,
     * avatar, a badge and, when standings are enabled, a standing chip in the standing's colour.
     * Without a user the card shows a default picture and a Login prompt.
     */
    private fun bindProfile() {
        profileCard.visibility = View.VISIBLE
        card.visibility = View.GONE
        if (CurrentUser.getUser(context, level) != null) {
            val user = loadCurrentUser()!!

            profileName.text = user.fullName
            profilePoints.text = user.points.toString()

            if (StringUtils.isPresent(user.status())) {
                profileStatus.visibility = View.VISIBLE
                profileStatus.text = user.status()
            } else {
                profileStatus.visibility = View.GONE
            }
            avatarHelper = AvatarLoader()
            avatarHelper!!.loadImage(profileImage, user.avatarUrl, user.avatarName())

            // The user's own badge wins; otherwise the first entry of the badge list is used, and
            // with neither no badge is loaded.
            val badge = user.badge()

            if (null != badge) {
                loadSourceImage(badge.imageUrl)
            } else {
                val badges = user.badges()
                if (badges.size != 0) {
                    loadSourceImage(badges[0].imageUrl)
                }
            }

            val standing = user.standing
            if (dataStore.settings().standingsEnabled() && standing != null) {
                standingContainerProfileCard.visibility = View.VISIBLE
                Picasso.get().load(standing.imageUrl).into(standingImageProfileCard)
                standingTitleProfileCard.text = standing.title
                // The container's background must be a GradientDrawable for this cast to hold.
                val drawable = standingContainerProfileCard.background as GradientDrawable
                drawable.setColor(themer.parseColor(standing.color))
            } else {
                standingContainerProfileCard.visibility = View.GONE
            }
        } else {
            standingContainerProfileCard.visibility = View.GONE
            badgeImage.visibility = View.GONE
            Picasso.get().load(R.drawable.profile_default).into(profileImage)
            profileName.text = "Login"
            profilePoints.text = ""
            profileStatus.text = ""
        }
    }

    /**
     * Hides the bar and every icon on it; the separator is left as it is.
     */
    private fun hideActionIcons() {
        bottomBar.visibility = View.GONE
        likeButton.visibility = View.GONE
        likeCount.visibility = View.GONE
        commentButton.visibility = View.GONE
        commentsCount.visibility = View.GONE
        shareButton.visibility = View.GONE
        deleteButton.visibility = View.GONE
    }

    /**
     * Opens the level's Profile feature when the config has one; with none, nothing happens.
     */
    private fun openProfileFeature() {
        val profile = dataStore.featureByType("Profile")

        if (profile != null) {

            val intent = Intent(context, FeatureModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.put("feature_id", profile.id)
            intentBuilder.build()

            context.startActivity(intent)
        }
    }

    /**
     * Sends the item as its string form together with its type and the three display flags; posts
     * also carry their feature id.
     */
    private fun openTimelineItemModal() {
        val intent = Intent(context, TimelineItemModalActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.withLevel(level)
        intentBuilder.put("data", item.toString())
        intentBuilder.put("type", item.itemType())
        intentBuilder.put("show_likes", showLikes)
        intentBuilder.put("show_comments", showComments)
        intentBuilder.put("show_share", showShare)
        if (item.itemType() == PostModel.type()) {
            intentBuilder.put("feature_id", (item as PostModel).featureId())
        }
        intentBuilder.build()
        context.startActivity(intent)
    }

    /**
     * Shows the bar with like, comment and share. Delete stays hidden here, and only the admin
     * binds for social posts show it. Callers then narrow the set with their own flags.
     */
    private fun showActionIcons() {
        bottomSeparator.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE

        likeButton.visibility = View.VISIBLE
        likeCount.visibility = View.VISIBLE
        commentButton.visibility = View.VISIBLE
        commentsCount.visibility = View.VISIBLE
        shareButton.visibility = View.VISIBLE
        deleteButton.visibility = View.GONE
    }

    private fun loadCurrentUser(): User? {
        return CurrentUserStore(context, level).load()
    }

    /**
     * Like store for posts, scoped to the post's feature. It casts item, so it is only valid while
     * a PostModel is bound.
     */
    private fun createLikeHelper(): ContentRepository {
        return ContentRepository(
            context,
            level,
            (item as PostModel).featureId()
        )
    }

    /**
     * Colours the tag from the poll's feature, shows the poll icon and image, and sets up a like
     * bar without comments. The tag text starts as the poll type and becomes the closed label for
     * a closed poll. For an open poll, the callback below then sets the feature title if the poll
     * is unanswered, or the answered label if it has a stored response.
     */
    private fun bindPoll() {
        val poll = item as Poll
        // The poll's feature must exist in the config; its title is treated as a label key and run
        // through the label provider.
        val feature = dataStore.findFeature(poll.featureId()!!)!!.let { it.withTitle(labelProvider.getLabel(it.title()!!)) }
        if (StringUtils.isPresent(feature.color())) {
            tagCard.setBackgroundColor(themer.parseColor(feature.color()!!))
        } else {
            themer.styleTag(tagCard, Arrays.asList(tag), ArrayList())
        }

        if (null != pollBitmap) {
            sourceImage.visibility = View.VISIBLE
            sourceImage.setImageBitmap(pollBitmap)
        }
        tagCard.visibility = View.VISIBLE
        tag.text = Poll.type()

        if (StringUtils.isPresent(poll.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(poll.imageUrl)
        }

        // A closed poll keeps this label, since the callback below changes the tag only for open
        // polls.
        if (poll.isClosed()) {
            tag.text = labelProvider.getLabel("polls.labels.closed")
        }

        // A poll is liked from its card, as a post is: the bar shows the like button and count.
        bottomSeparator.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE
        commentButton.visibility = View.GONE
        commentsCount.visibility = View.GONE
        likeCount.text = countText(poll.likeCount())

        // Reads the local like store for the icon and the local poll responses for the tag text.
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                if (likeStoreFor(Poll.type()).find(poll.identity()) != null) showLikedIcon() else showUnlikedIcon()
                if (!poll.isClosed()) {
                    if (PollResponseStore(
                            context,
                            feature.id!!,
                            level
                        ).find(poll.identity()) == null
                    ) {
                        getTag().text = feature.title()
                    } else {
                        getTag().text = labelProvider.getLabel("polls.labels.answered")
                    }
                }
            }
        })
    }

    /**
     * Routes a card tap by item type. A profile requires login and opens the Profile feature, a
     * poll opens its feature item, a post opens the detail modal, and a notification may open its
     * action. Other types do nothing.
     */
    override fun onClick(v: View) {
        if (item.itemType() == "Profile") {
            AccessChecker.requireLogin(context, level, object : ActionCallback {
                override fun onAction() {
                    openProfileFeature()
                }
            })
        } else if (item.itemType() == Poll.type()) {
            val poll = item as Poll
            val featureId = poll.featureId()
            val intent = Intent(context, FeatureItemModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.put("feature_id", featureId)
            intentBuilder.put("item_id", poll.identity())
            intentBuilder.build()
            context.startActivity(intent)
        } else if (item.itemType() == PostModel.type()) {
            openTimelineItemModal()
        } else if (item.itemType() == Notification.type()) {
            val notification = item as Notification
            val actionObject = notification.action()

            // Notifications without a button label open their action directly
            if (actionObject != null && notification.actionLabel().isNullOrBlank()) {
                // When no intent can be built for the action, the tap falls back to the detail
                // modal.
                val intent = Notification.actionIntent(context, actionObject, level, notification.id, false)

                if (intent != null) {
                    context.startActivity(intent)
                } else {
                    openTimelineItemModal()
                }
            } else {
                openTimelineItemModal()
            }
        }
    }

    /**
     * Always consumes the long press. The edit/delete menu appears only for posts, only when a
     * bottom sheet was given, and only for the author or an admin.
     */
    override fun onLongClick(v: View): Boolean {
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                if (bottomSheet != null &&
                    item.itemType() == PostModel.type()
                ) {

                    // Only the author or an admin may edit or delete a post
                    val post = item as PostModel
                    if (post.author().id != loadCurrentUser()!!.id &&
                        !loadCurrentUser()!!.isAdmin()
                    ) {
                        return
                    }

                    val menuSheetView = MenuSheetView(
                        context,
                        MenuSheetView.MenuType.LIST,
                        "",
                        object :
                            MenuSheetView.OnMenuItemClickListener {
                            override fun onMenuItemClick(menuItem: MenuItem): Boolean {

                                // The sheet closes before either action starts.
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet()
                                }

                                // Edit opens the editor with the post's string form and its
                                // feature id.
                                if (menuItem.itemId == R.id.edit_post) {

                                    val intent = Intent(
                                        context,
                                        EditPostModalActivity::class.java
                                    )
                                    val intentBuilder = IntentBuilder(intent)
                                    intentBuilder.withLevel(level)
                                    intentBuilder.put(
                                        "post",
                                        item.toString()
                                    )
                                    intentBuilder.put(
                                        "feature_id",
                                        (item as PostModel).featureId()
                                    )
                                    intentBuilder.build()

                                    context.startActivity(intent)

                                } else if (menuItem.itemId == R.id.delete_post) {

                                    val alertDialogBuilder =
                                        androidx.appcompat.app.AlertDialog.Builder(
                                            context
                                        )
                                    alertDialogBuilder
                                        .setMessage(labelProvider.getLabel("timeline.message.confirm_delete"))
                                        .setPositiveButton(
                                            labelProvider.getLabel("timeline.labels.yes"),
                                            object :
                                                DialogInterface.OnClickListener {
                                                override fun onClick(
                                                    dialog: DialogInterface,
                                                    id: Int
                                                ) {

                                                    // Deletion runs only after Yes is tapped. Success
                                                    // posts PostDeletedEvent with the post's string form
                                                    // and type for other screens to act on; failure only
                                                    // shows a toast.
                                                    val postDeleter =
                                                        PostDeleter(
                                                            context,
                                                            (item as PostModel).featureId(),
                                                            level
                                                        )

                                                    postDeleter.delete(
                                                        item as PostModel,
                                                        object :
                                                            ResultCallback<PostModel> {
                                                            override fun onError(errors: List<String>?) {
                                                                ToastUtils.showError(context, "Deleting Post Failed")
                                                            }

                                                            override fun onSuccess(data: PostModel) {
                                                                EventBus.getDefault().post(
                                                                    PostDeletedEvent(
                                                                        item.toString(),
                                                                        PostModel.type()
                                                                    )
                                                                )
                                                                ToastUtils.showSuccess(context, "Post Deleted")
                                                            }

                                                        })

                                                }
                                            })
                                        .setNegativeButton(
                                            labelProvider.getLabel("timeline.labels.no"),
                                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                        )


                                    val alertDialog = alertDialogBuilder.create()
                                    alertDialog.show()
                                }
                                return true
                            }
                        })

                    menuSheetView.inflateMenu(R.menu.post_options)

                    val menu = menuSheetView.menu

                    val editPostMenu = menu.findItem(
                        R.id.edit_post
                    )

                    val deletePostMenu = menu.findItem(
                        R.id.delete_post
                    )

                    // Edit's title is fixed text, while Delete's comes from the labels.
                    editPostMenu.title = "Edit"
                    deletePostMenu.title = labelProvider.getLabel("timeline.labels.delete")

                    bottomSheet.showWithSheetView(menuSheetView)
                }
            }

        })

        return true
    }

    fun getTopDescription(): SocialTextView {
        return topDescription
    }

    fun getItemView(): View {
        return view
    }

    /**
     * Plays the bound post's or notification's video inline, looping. A player from an earlier
     * call is stopped first, so a card holds one player at most. Returns false without touching
     * any view when the item has no video path.
     */
    fun playVideo(): Boolean {
        var path: String? = null
        if (item.itemType() == PostModel.type()) {
            path = (item as PostModel).videoPath()
        }

        if (item.itemType() == Notification.type()) {
            path = (item as Notification).videoPath()
        }

        if (StringUtils.isPresent(path)) {
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

            if (null != exoPlayer) {
                stopVideo()
            }

            exoPlayer = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter).build()

            // Hides the poster image and play overlay so the player surface shows through.
            videoImage.visibility = View.GONE
            playImageContainer.visibility = View.GONE

            videoPlayer.player = exoPlayer

            // The argument is the user-agent string; the path is loaded as a single progressive
            // stream.
            val dataSourceFactory = DefaultHttpDataSourceFactory("plato")
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(path))
            // After prepare, setPlayWhenReady(true) starts playback once enough is buffered, and
            // REPEAT_MODE_ALL loops the video.
            exoPlayer!!.prepare(mediaSource)
            exoPlayer!!.setRepeatMode(Player.REPEAT_MODE_ALL)
            exoPlayer!!.setPlayWhenReady(true)
            return true
        }

        return false
    }

    /**
     * Returns the card to its defaults before a new bind. The plain card is shown; media, tag,
     * pin, standings, likers and action icons are hidden; the description is unclamped; any player
     * attached to the view is stopped and released. Publish, share, comment and like then follow
     * setStatusCallback and the constructor flags.
     */
    fun resetCard() {
        badgeImage.visibility = View.GONE
        sourceImage.visibility = View.GONE
        sourceImageProfile.visibility = View.GONE
        sourceBadgeImage.visibility = View.GONE
        profileCard.visibility = View.GONE
        card.visibility = View.VISIBLE
        contentImage.visibility = View.GONE
        videoContainer.visibility = View.GONE
        bottomSeparator.visibility = View.GONE
        tagCard.visibility = View.GONE
        actionButton.visibility = View.GONE
        readMore.visibility = View.GONE
        topDescription.visibility = View.VISIBLE
        pinImage.visibility = View.GONE
        hideActionIcons()
        standingContainerProfileCard.visibility = View.GONE
        standingContainer.visibility = View.GONE
        likersText.text = ""
        likersText.visibility = View.GONE
        val player = videoPlayer.player
        if (null != player) {
            player.stop()
            player.release()
        }
        // Undoes the five-line clamp that bind may have applied.
        topDescription.maxLines = Integer.MAX_VALUE
        if (publishEnabled) {
            publishSeparator.visibility = View.VISIBLE
            publishButton.visibility = View.VISIBLE
        } else {
            publishSeparator.visibility = View.GONE
            publishButton.visibility =
                View.GONE
        }

        if (showShare) {
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.GONE

        }

        if (showComments) {
            commentsCount.visibility = View.VISIBLE
            commentButton.visibility = View.VISIBLE
        } else {
            commentsCount.visibility = View.GONE
            commentButton.visibility = View.GONE
        }

        if (showLikes) {
            likeButton.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
        }
    }

    /**
     * Only the bitmap changes; whether the item is liked is kept in the like store.
     */
    fun showLikedIcon() {
        likeButton.setImageBitmap(likeFilledBitmap)
    }

    fun showUnlikedIcon() {
        likeButton.setImageBitmap(likeBitmap)
    }

    /**
     * Styles the card from the theme and wires the description's text handling. Mentions are off,
     * hashtags open a timeline search when the card has a feature id, and links open in a browser.
     */
    fun applyTheme() {
        bottomSeparator.setBackgroundColor(themer.separatorColor())
        publishSeparator.setBackgroundColor(themer.separatorColor())
        themer.styleCard(
            card, Arrays.asList(
                createdTime, topDescription, likeCount,
                readMore, commentsCount, likersText
            ), Arrays.asList(sourceName)
        )
        themer.styleTag(tagCard, Arrays.asList(tag), ArrayList())
        themer.styleButtons(Arrays.asList<Button>(actionButton, publishButton))

        themer.styleProfileCard(
            profileCard, Arrays.asList<TextView>(
                profileStatus, profileName,
                profilePoints
            ), ArrayList()
        )
        // Profile background at 85% opacity.
        profileCard.setBackgroundColor(BitmapUtils.withAlpha(themer.profileBackgroundColor(), 0.85f))

        standingTitle.setTextColor(themer.accentTextColor())
        standingTitleProfileCard.setTextColor(themer.accentTextColor())

        readMore.text = labelProvider.getLabel("global.labels.read_more")

        playImageContainer.setBackgroundColor(
            BitmapUtils.withAlpha(
                themer.secondaryColor(),
                0.5f
            )
        )
        // Both standing image cards need GradientDrawable backgrounds; each gets the accent colour
        // at 20% opacity.
        val drawable = standingImageCard.background as GradientDrawable
        drawable.setColor(themer.accentTextColor())
        standingImageCard.alpha = 0.2f

        val drawableProfileCard = standingImageCardProfileCard.background as GradientDrawable
        drawableProfileCard.setColor(themer.accentTextColor())
        standingImageCardProfileCard.alpha = 0.2f

        itemView.findViewById<SocialTextView>(ViewIds.top_description).setMentionEnabled(false)

        itemView.findViewById<SocialTextView>(ViewIds.top_description).setHashtagEnabled(true)
        itemView.findViewById<SocialTextView>(ViewIds.top_description).setHashtagColor(themer.primaryColor())
        itemView.findViewById<SocialTextView>(ViewIds.top_description).setOnHashtagClickListener(object :
            SocialTextViewBase.OnClickListener {
            override fun onClick(
                view: SocialTextViewBase,
                text: CharSequence
            ) {
                // A hashtag search needs a feature to search in, so without featureId the tap does
                // nothing. The tag is passed with a leading #.
                val searchFeatureId = getFeatureId()
                if (searchFeatureId != null) {
                    val intent = Intent(context, TimelineSearchModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.withLevel(level)
                    builder.put("feature_id", searchFeatureId)
                    builder.put(
                        "hashtag",
                        "#$text"
                    )
                    builder.build()
                    context.startActivity(intent)
                }
            }
        })

        itemView.findViewById<SocialTextView>(ViewIds.top_description).setHyperlinkEnabled(true)
        itemView.findViewById<SocialTextView>(ViewIds.top_description).setHyperlinkColor(themer.primaryColor())
        itemView.findViewById<SocialTextView>(ViewIds.top_description).setOnHyperlinkClickListener(object :
            SocialTextViewBase.OnClickListener {
            override fun onClick(
                view: SocialTextViewBase,
                text: CharSequence
            ) {
                var url = text.toString()
                if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) {
                    url = "http://$url"
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            }
        })

    }

    //region Getters

    fun getLikeCountView(): TextView {
        return likeCount
    }

    fun getBottomSeparator(): View {
        return bottomSeparator
    }

    fun getCommentsCount(): TextView {
        return commentsCount
    }

    fun getFeatureId(): String? {
        return featureId
    }

    fun getLikeButton(): ImageView {
        return likeButton
    }

    fun getReadMoreView(): TextView {
        return readMore
    }

    fun getSourceImage(): ImageView {
        return sourceImage
    }

    fun getSourceName(): TextView {
        return sourceName
    }

    fun getContentImage(): FitImageView {
        return contentImage
    }


    fun getShareButton(): ImageView {
        return shareButton
    }

    fun getDeleteButton(): ImageView {
        return deleteButton
    }


    fun getTag(): TextView {
        return tag
    }

    fun getBottomBar(): View {
        return bottomBar
    }

    fun getCreatedTime(): TextView {
        return createdTime
    }

    //end region

    private fun loadSourceImage(url: String?) {
        // Shows badgeImage and fills it from url, or with the sponsors drawable when url is blank.
        badgeImage.visibility = View.VISIBLE
        if (StringUtils.isPresent(url)) {
            Picasso.get().load(url).into(badgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(badgeImage)
        }
    }

    /**
     * A square placeholder shows until Picasso delivers the image.
     */
    private fun loadContentImage(url: String?) {
        val requestCreator = Picasso.get().load(url)
        requestCreator.placeholder(R.drawable.image_loading_placeholder_square)
        requestCreator.into(contentImage)
    }

    /**
     * Same fallback as loadSourceImage, but for the small badge next to a post author's avatar.
     */
    private fun loadBadge(url: String?) {
        sourceBadgeImage.visibility = View.VISIBLE
        if (StringUtils.isPresent(url)) {
            Picasso.get().load(url).into(sourceBadgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(sourceBadgeImage)
        }
    }

    private fun loadVideoImage(url: String?) {
        val requestCreator = Picasso.get().load(url)
        requestCreator.placeholder(R.drawable.image_loading_placeholder_square)
        requestCreator.into(videoImage)
    }

    /**
     * A tap on publish hands the currently bound item to f.onSuccess. The button itself appears
     * only at the next resetCard, which reads publishEnabled.
     */
    fun setStatusCallback(f: ResultCallback<T>) {
        publishEnabled = true
        publishButton.setOnClickListener { f.onSuccess(item) }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Installs every handler once per holder; each handler reads item when it fires, so it acts on
     * the latest bind. Card tap and long press are only set when clickable.
     */
    private fun bind(view: View, level: Level, context: Context, clickable: Boolean) {
        if (clickable) {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }
        // Opens the full image only when the item has an image URL.
        contentImage.setOnClickListener {
            if (StringUtils.isPresent(item.imageUrl)) {
                val intent = Intent(context, ShowImageModalActivity::class.java)
                val intentBuilder =
                    IntentBuilder(intent)
                intentBuilder.withLevel(level)
                intentBuilder.put("url", item.imageUrl)
                intentBuilder.build()
                context.startActivity(intent)
            }
        }
        likeButton.setOnClickListener(
            LikeClickListener(
                context,
                level
            )
        )

        // Shares the source name as subject and the description as text, each only when present.
        shareButton.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)

                if (StringUtils.isPresent(item.sourceName())) {
                    shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        item.sourceName()
                    )
                }

                if (StringUtils.isPresent(item.description())) {
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        item.description()
                    )
                }

                // The picture shared is the bitmap already shown in contentImage, not a fresh
                // download. If that image has not loaded, or is not a BitmapDrawable, the share
                // falls back to text only.
                val drawable = getContentImage().drawable as? BitmapDrawable
                val bitmap = drawable?.bitmap
                if (StringUtils.isPresent(item.imageUrl) && bitmap != null) {

                    // Written as a PNG under a random name in the level's cache directory, then
                    // attached by file URI.
                    val file =
                        File.createTempFile(
                            UUID.randomUUID().toString(),
                            ".png",
                            FileUtils.cacheDir(context, level)
                        )

                    BitmapWriter.write(
                        bitmap,
                        file
                    )
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                } else {
                    shareIntent.type = "text/plain"
                }

                context.startActivity(shareIntent)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Opens the likers list for the bound item; the cast means the item type must implement
        // Likable.
        likersText.setOnClickListener {
            val intent = Intent(context, LikesModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.put(
                "identity",
                (item as Likable).identity()
            )
            intentBuilder.put("type", item.itemType())
            if (item.itemType() == PostModel.type()) {
                intentBuilder.put("feature_id", (item as PostModel).featureId())
            }
            intentBuilder.build()
            context.startActivity(intent)
        }

        // Opens the comments for the bound item, with the feature id added for posts as in the
        // likers handler.
        commentButton.setOnClickListener {
            val intent = Intent(context, CommentsModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(level)
            intentBuilder.put(
                "identity",
                (item as Likable).identity()
            )
            intentBuilder.put("type", item.itemType())
            if (item.itemType() == PostModel.type()) {
                intentBuilder.put("feature_id", (item as PostModel).featureId())
            }
            intentBuilder.build()
            context.startActivity(intent)
        }

        // Author avatars open a profile only for posts and comments.
        logoContainer.setOnClickListener {
            if (item.itemType() == PostModel.type()) {
                val postModel = item as PostModel
                val user = postModel.author()
                openProfile(user, context, level)
            } else if (item.itemType() == Comment.getTypeName()) {
                val comment = item as Comment
                openProfile(comment.user, context, level)
            }
        }

        // On collapsible cards, when bind has clamped the description (expanded is true), a tap
        // shows it in full and hides read more; otherwise the tap acts as a card tap.
        readMore.setOnClickListener {
            if (collapsible) {
                if (expanded) {

                    getTopDescription().maxLines = Integer.MAX_VALUE
                    expanded = !expanded

                    getTopDescription().requestLayout()
                    getTopDescription().invalidate()
                    getReadMoreView().visibility = View.GONE
                } else {
                    getItemView().performClick()
                }
            }
        }

        // For Instagram posts and tweets, toggles whether the post is hidden, based on its current
        // hidden flag. Other types do nothing.
        deleteButton.setOnClickListener {
            if (item.itemType() == InstagramPost.type()) {
                val instagramPost = item as InstagramPost
                val helper = InstagramHelper(context, instagramPost.featureId()!!, level)
                // Dimmed while the request runs. The icon shows the state: delete while the post
                // is shown, check while it is hidden. On failure the icon returns to the one for
                // the unchanged state.
                getDeleteButton().alpha = 0.5f
                if (instagramPost.isHidden()) {
                    helper.show(instagramPost, object :
                        ResultCallback<Boolean> {
                        override fun onSuccess(data: Boolean) {
                            getDeleteButton().alpha = 1f
                            instagramPost.markShown()
                            getDeleteButton().setImageBitmap(deleteBitmap)
                            // PostDeletedEvent is posted for both hiding and showing, with the
                            // item's string form and type.
                            EventBus.getDefault()
                                .post(PostDeletedEvent(instagramPost.toString(), instagramPost.itemType()))
                            ToastUtils.showSuccess(context, "Showing post")
                        }

                        override fun onError(errors: List<String>?) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(checkedBitmap)
                            ToastUtils.showError(context, "Showing post failed.")

                        }
                    })
                } else

                    helper.hide(instagramPost, object :
                        ResultCallback<Boolean> {
                        override fun onSuccess(data: Boolean) {
                            getDeleteButton().alpha = 1f
                            instagramPost.markHidden()
                            getDeleteButton().setImageBitmap(checkedBitmap)
                            EventBus.getDefault()
                                .post(PostDeletedEvent(instagramPost.toString(), instagramPost.itemType()))
                            ToastUtils.showSuccess(context, "Post hidden")
                        }

                        override fun onError(errors: List<String>?) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(deleteBitmap)
                            ToastUtils.showError(context, "Hiding post failed")
                        }

                    })


            } else if (item.itemType() == Tweet.type()) {
                // Tweets go through the same helper and the same toggle flow as Instagram posts.
                val tweet = item as Tweet
                val helper = InstagramHelper(context, tweet.featureId()!!, level)
                getDeleteButton().alpha = 0.5f
                if (tweet.isHidden()) {
                    helper.show(tweet, object :
                        ResultCallback<Boolean> {
                        override fun onSuccess(data: Boolean) {
                            getDeleteButton().alpha = 1f
                            tweet.markShown()
                            getDeleteButton().setImageBitmap(deleteBitmap)
                            EventBus.getDefault()
                                .post(PostDeletedEvent(tweet.toString(), tweet.itemType()))
                            ToastUtils.showSuccess(context, "Showing post")
                        }

                        override fun onError(errors: List<String>?) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(checkedBitmap)
                            ToastUtils.showError(context, "Showing post Failed")
                        }
                    })
                } else
                    helper.hide(tweet, object :
                        ResultCallback<Boolean> {
                        override fun onSuccess(data: Boolean) {
                            getDeleteButton().alpha = 1f
                            tweet.markHidden()
                            getDeleteButton().setImageBitmap(checkedBitmap)
                            EventBus.getDefault()
                                .post(PostDeletedEvent(tweet.toString(), tweet.itemType()))
                            ToastUtils.showSuccess(context, "Post hidden")
                        }

                        override fun onError(errors: List<String>?) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(deleteBitmap)
                            ToastUtils.showError(context, "Hiding post failed")
                        }

                    })

            } else if (item.itemType() == PostModel.type()) {
                // posts have no show/hide action
            }
        }

        // Tapping the inline video opens it full screen with the toolbar hidden; if the player
        // view has no surface view, no handler is set.
        videoPlayer.videoSurfaceView?.setOnClickListener {
            val intent = Intent(context, FullScreenPlayerModalActivity::class.java)
            val intentBuilder =
                IntentBuilder(intent)
            intentBuilder.put("hide_toolbar", true)
            intentBuilder.put("video_path", item.videoPath())
            intentBuilder.withLevel(level)
            intentBuilder.build()
            context.startActivity(intent)
        }

    }

    /**
     * Only posts and notifications play video. Stops and releases the player, detaches it from the
     * view and brings back the poster and play overlay; with no player this does nothing.
     */
    fun stopVideo() {
        val item = item
        if (item.itemType() == PostModel.type() ||
            item.itemType() == Notification.type()
        ) {
            val imageUrl = item.imageUrl
            if (null != exoPlayer) {
                exoPlayer!!.stop(true)
                exoPlayer!!.release()
                exoPlayer = null
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE
                videoPlayer.player = null
                // Reloads the item's image into contentImage when the item has one.
                if (StringUtils.isPresent(imageUrl)) {
                    loadContentImage(imageUrl)
                }
            }
        }
    }

    /**
     * The current user's own avatar opens the Profile feature; any other user opens a user modal
     * with that user's string form.
     */
    private fun openProfile(user: User, f: Context, b: Level) {
        if (user.id == CurrentUser.getUserId(f, b)) {
            openProfileFeature()
        } else {
            val intent = Intent(f, UserModalActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(b)
            intentBuilder.put(
                "user",
                user.toString()
            )
            intentBuilder.build()
            f.startActivity(intent)
        }
    }

    // Like storage for the given item type: posts and polls by their feature, notifications per user
    private fun likeStoreFor(s: String): LikeRepository {
        // Unknown types throw, so callers check the type first, as LikeClickListener does.
        return if (PostModel.type() == s) {
            createLikeHelper()
        } else if (Notification.type() == s) {
            actionHelper
        } else if (Poll.type() == s) {
            ContentRepository(context, level, (item as Poll).featureId())
        } else {
            throw RuntimeException("What ??")
        }
    }

    /**
     * Sets position first, because the post and notification binders read it to decide on
     * autoplay, then fills the fields every type shares. item is stored before the binders for
     * each type, which cast and read it. The type checks are independent, so an unknown type
     * leaves only the shared fields.
     */
    fun bind(position: Int, timelineItem: T) {
        this.position = position
        createdTime.text = prettyTime.format(timelineItem.createdAt())
        if (StringUtils.isPresent(timelineItem.description())) {
            topDescription.visibility = View.VISIBLE
            topDescription.text = timelineItem.description()
            // lineCount is read right after the text is set. With more than five lines the text is
            // clamped, read more shown and expanded set to true; for example, eight lines show
            // five plus read more.
            if (collapsible && topDescription.lineCount > 5) {
                topDescription.maxLines = 5
                topDescription.requestLayout()
                readMore.visibility = View.VISIBLE
                expanded = true
            }
        } else {
            topDescription.visibility = View.GONE
        }

        sourceName.text = timelineItem.sourceName()
        sourceImage.visibility = View.VISIBLE
        // sourceImageRes must be non-null for every item type; later binders may replace this
        // image or hide it.
        Picasso.get().load(timelineItem.sourceImageRes()!!).into(sourceImage)
        item = timelineItem
        if (timelineItem.itemType() == "Profile") {
            bindProfile()
        }

        if (timelineItem.itemType() == PostModel.type()) {
            bindPost(timelineItem as PostModel)
        }

        if (timelineItem.itemType() == Notification.type()) {
            bindNotification(position, timelineItem as Notification)
        }

        if (timelineItem.itemType() == Poll.type()) {
            bindPoll()
        }

        if (timelineItem.itemType() == InstagramPost.type()
        ) {
            bindInstagram(position, timelineItem as InstagramPost)
        }
        if (timelineItem.itemType() == Tweet.type()
        ) {
            bindTweet(position, timelineItem as Tweet)
        }
    }

    /**
     * Shows the author picture, the image and a via label. Logged-in admins also get the bar with
     * the hide/show button in place of share, its icon matching the hidden flag.
     */
    private fun bindInstagram(i: Int, b: InstagramPost) {

        bindCommon(this, i, b.profileImageUrl())

        if (StringUtils.isPresent(b.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(b.imageUrl)
        }

        tagCard.visibility = View.VISIBLE
        tag.text = labelProvider.getLabel("social.labels.via_instagram")
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                if (loadCurrentUser()!!.isAdmin()) {
                    getBottomBar().visibility = View.VISIBLE
                    getBottomSeparator().visibility = View.VISIBLE
                    getShareButton().visibility = View.GONE
                    getDeleteButton().visibility = View.VISIBLE

                    if (!b.isHidden()) {
                        getDeleteButton().setImageBitmap(deleteBitmap)
                    } else {
                        getDeleteButton().setImageBitmap(checkedBitmap)
                    }
                }
            }
        })
    }

    /**
     * Same layout as bindInstagram, with the Twitter label.
     */
    private fun bindTweet(i: Int, b: Tweet) {

        bindCommon(this, i, b.profileImageUrl())

        if (StringUtils.isPresent(b.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(b.imageUrl)
        }

        tagCard.visibility = View.VISIBLE
        tag.text = labelProvider.getLabel("social.labels.via_twitter")
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                if (loadCurrentUser()!!.isAdmin()) {
                    getBottomBar().visibility = View.VISIBLE
                    getBottomSeparator().visibility = View.VISIBLE
                    getDeleteButton().visibility = View.VISIBLE
                    getShareButton().visibility = View.GONE

                    if (!b.isHidden()) {
                        getDeleteButton().setImageBitmap(deleteBitmap)
                    } else {
                        getDeleteButton().setImageBitmap(checkedBitmap)
                    }
                }
            }
        })
    }

    /**
     * The constructor flags decide which actions show. Tag colour and text come from the
     * notification, or fall back to the theme and a label. A video takes the place of a still
     * image, and an action button appears only with a label plus either a URL or an action type.
     */
    private fun bindNotification(i: Int, f: Notification) {

        tagCard.visibility = View.VISIBLE
        sourceImage.visibility = View.VISIBLE
        // The bar shows if any action is enabled; the checks below then hide the actions that are
        // off.
        if (showComments || showLikes || showShare) {
            showActionIcons()
        } else {
            hideActionIcons()
        }
        if (showLikes) {
            likeButton.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
            likersText.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
            likersText.visibility = View.GONE
        }

        if (showShare) {
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.GONE
        }

        if (showComments) {
            commentsCount.visibility = View.VISIBLE
            commentButton.visibility = View.VISIBLE
        } else {
            commentsCount.visibility = View.GONE
            commentButton.visibility = View.GONE
        }

        // An empty likers line is hidden even when likes are enabled above.
        if (StringUtils.isPresent(setLikeBackground(f))) {
            likersText.visibility = View.VISIBLE
            likersText.text = setLikeBackground(f)
        } else {
            likersText.visibility = View.GONE
        }

        if (StringUtils.isPresent(f.tagColor())) {
            tagCard.setBackgroundColor(themer.parseColor(f.tagColor()!!))
        } else {
            themer.styleTag(tagCard, Arrays.asList(tag), ArrayList())
        }

        if (StringUtils.isPresent(f.tagText())) {
            tag.text = f.tagText()
        } else {
            tag.text = labelProvider.getLabel("timeline.labels.notification")
        }

        // pinned must be non-null for every notification.
        if (f.pinned()!!) {
            pinImage.visibility = View.VISIBLE
        } else {
            pinImage.visibility = View.GONE
        }

        // With a video, the image becomes its poster rather than the content image.
        if (StringUtils.isPresent(f.videoPath())) {
            videoContainer.visibility = View.VISIBLE
            videoImage.visibility = View.VISIBLE
            playImageContainer.visibility = View.VISIBLE
            if (StringUtils.isPresent(f.imageUrl)) {
                loadVideoImage(f.imageUrl)
            }
            // Only the card at position 0 autoplays.
            if (position == 0) {
                playVideo()
            }
        }

        if (StringUtils.isPresent(f.actionLabel())) {
            if (StringUtils.isPresent(f.actionUrl()) || StringUtils.isPresent(f.actionType())) {
                actionButton.visibility = View.VISIBLE
                actionButton.text = f.actionLabel()
                actionButton.setOnClickListener {
                    if (StringUtils.isPresent(f.actionUrl())) {
                        var url = f.actionUrl()!!
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + f.actionUrl()
                        }
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                        context.startActivity(intent)
                    } else if (StringUtils.isPresent(f.actionType())) {
                        val action = f.action()
                        val intent = Notification.actionIntent(
                            context,
                            action,
                            level,
                            f.id,
                            false
                        )
                        // When no intent can be built for the action, the tap does nothing.
                        if (intent != null) {
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }

        val s2 = countText(f.commentCount())
        commentsCount.text = s2
        // The accessibility text reads, for example, "12 Comments", and is empty when no count is
        // shown.
        if (StringUtils.isPresent(s2)) {
            commentsCount.contentDescription = "$s2 Comments"
        } else {
            commentsCount.contentDescription = ""
        }

        val s3 =
            countText(f.likeCount())
        likeCount.text = s3
        if (StringUtils.isPresent(s3)) {
            likeCount.contentDescription = "$s3 Likes"
        } else {
            likeCount.contentDescription = ""
        }

        // A still image shows only when there is no video.
        if (StringUtils.isEmpty(f.videoPath())) {
            if (StringUtils.isPresent(f.imageUrl)) {
                contentImage.visibility = View.VISIBLE
                loadContentImage(f.imageUrl)
            }
        }

        // Without a source image URL the level's branding logo is used.
        if (StringUtils.isPresent(f.sourceImageUrl())) {
            bindCommon(this, i, f.sourceImageUrl())
        } else {
            Picasso.get().load(dataStore.branding().logoUrl()).into(sourceImage)
        }

        // The like icon reflects the notification like store.
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {

            override fun onAction() {
                if (actionHelper.find(f.id) != null) {
                    showLikedIcon()
                } else {
                    showUnlikedIcon()
                }
            }
        })
    }

    /**
     * Zero becomes an empty string so no count is shown; for example 0 gives "" and 12 gives "12".
     */
    private fun countText(count: Int?): String {
        val s: String
        s = if (count == null || count != 0) count.toString() else ""
        return s
    }

    /**
     * Actions follow the options of the post's feature, and all of them show when the feature is
     * missing from the config. Video and image are exclusive, the author's avatar and badge
     * replace the source image, and the counts, likers line and standing follow.
     */
    private fun bindPost(b: PostModel) {
        val s2 = b.featureId()
        val feature = dataStore.findFeature(s2 ?: "")
        if (feature != null) {
            val timelineHelper =
                TimelineHelper(feature.options)

            if (timelineHelper.shareEnabled() ||
                timelineHelper.likesEnabled() ||
                timelineHelper.commentsEnabled()
            ) {
                showActionIcons()
            } else {
                hideActionIcons()
            }

            if (StringUtils.isPresent(b.videoPath())) {
                videoContainer.visibility = View.VISIBLE
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE
                if (StringUtils.isPresent(b.imageUrl)) {
                    loadVideoImage(b.imageUrl)
                }

                if (position == 0) {
                    playVideo()
                }
            }

            if (timelineHelper.shareEnabled()) {
                shareButton.visibility = View.VISIBLE
            } else {

                shareButton.visibility = View.GONE
            }

            // Shows the likers line when likes are enabled, but the check below still hides it
            // when there are no likers.
            if (timelineHelper.likesEnabled()) {
                likeButton.visibility = View.VISIBLE
                likeCount.visibility = View.VISIBLE
                likersText.visibility = View.VISIBLE
            } else {
                likeButton.visibility = View.GONE
                likeCount.visibility = View.GONE
                likersText.visibility = View.GONE
            }

            if (timelineHelper.commentsEnabled()) {
                commentsCount.visibility = View.VISIBLE
                commentButton.visibility = View.VISIBLE
            } else {
                commentsCount.visibility = View.GONE
                commentButton.visibility = View.GONE
            }
        } else {
            showActionIcons()
        }

        if (StringUtils.isPresent(setLikeBackground(b))) {
            likersText.visibility = View.VISIBLE
            likersText.text = setLikeBackground(b)
        } else {
            likersText.visibility = View.GONE
        }


        // Switches the header to the round author avatar and hides the square source image.
        bindPostLogo(this, b.author())

        if (StringUtils.isEmpty(b.videoPath())) {
            if (StringUtils.isPresent(b.imageUrl)) {
                contentImage.visibility = View.VISIBLE
                loadContentImage(b.imageUrl)
            }
        }

        val s4 = countText(b.commentCount())
        commentsCount.text = s4
        if (StringUtils.isPresent(s4)) {
            commentsCount.contentDescription = "$s4 Comments"
        } else {
            commentsCount.contentDescription = ""
        }

        val s5 = countText(b.likeCount())
        likeCount.text = s5
        if (StringUtils.isPresent(s5)) {
            likeCount.contentDescription = "$s5 Likes"
        } else {
            likeCount.contentDescription = ""
        }

        setStanding(b.author().standing)
        // For a logged-in user the like icon reflects the post's feature like store; the second
        // callback hides the delete button.
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                if (b.identity() != null) {
                    if (createLikeHelper().find(b.identity()) != null) {
                        showLikedIcon()
                    } else {
                        showUnlikedIcon()
                    }
                }
            }
        }, object : ActionCallback {
            override fun onAction() {
                getDeleteButton().visibility = View.GONE
            }
        })
    }



    /**
     * Loads the default avatar first, so a reused view doesn't keep a previous item's picture
     * while the remote one loads. RGB_565 uses two bytes per pixel against four for ARGB_8888.
     */
    private fun bindCommon(holder: TimelineCard<*>, position: Int, imageUrl: String?) {
        Picasso.get().load(R.drawable.profile_default).into(
            holder.sourceImage
        )
        sourceImage.visibility = View.VISIBLE
        if (StringUtils.isPresent(imageUrl)) {
            val requestCreator = Picasso.get().load(Uri.parse(imageUrl))
            requestCreator.config(Bitmap.Config.RGB_565)
            requestCreator.into(holder.sourceImage)
        }
    }

    /**
     * The author's avatar goes into the round profile view. The badge is the author's own badge,
     * or else the first one in the list.
     */
    private fun bindPostLogo(holder: TimelineCard<*>, user: User) {
        Picasso.get().load(R.drawable.profile_default).into(holder.sourceImageProfile)
        sourceImageProfile.visibility = View.VISIBLE
        sourceImage.visibility = View.GONE

        avatarHelper = AvatarLoader()
        avatarHelper!!.loadImage(holder.sourceImageProfile, user.avatarUrl, user.avatarName())

        val badge = user.badge()
        if (null != badge) {
            loadBadge(badge.imageUrl)
        } else {
            val badges = user.badges()
            if (badges.size != 0) {
                loadBadge(badges[0].imageUrl)
            }
        }
    }

    /**
     * Shown only when standings are enabled in settings and the author has a standing.
     */
    fun setStanding(s: Standing?) {
        if (dataStore.settings().standingsEnabled() && s != null) {
            standingContainer.visibility = View.VISIBLE
            Picasso.get().load(s.imageUrl).into(standingImage)
            standingTitle.text = s.title

            val drawable = standingContainer.background as GradientDrawable
            // Each card's background gets its own state, so one card's colour stays its own.
            drawable.mutate()
            drawable.setColor(themer.parseColor(s.color))
        } else {
            standingContainer.visibility = View.GONE
        }
    }

    /**
     * Builds the likers line from the first two likers and the total count. With no likers it is
     * empty. One liker gives "A" plus the one label. Exactly two likers and two likes give "A & B"
     * plus the two label. Otherwise it is "A, B & N" plus the more label, where N = likeCount − 2;
     * for example, five likes give "A, B & 3".
     */
    fun setLikeBackground(likable: Likable): String {
        if (likable.likers().size == 0) {
            return ""
        } else if (likable.likers().size == 1) {
            return likable.likers()[0].fullName + " " + labelProvider.getLabel("like_likers.labels.one")
        } else if (likable.likers().size == 2 && likable.likeCount() == 2) {
            return (likable.likers()[0].fullName + " & " + likable.likers()[1].fullName + " " +
                    labelProvider.getLabel("like_likers.labels.two"))
        } else {
            return (likable.likers()[0].fullName + ", " + likable.likers()[1].fullName +
                    " & " + (likable.likeCount() - 2) + " " + labelProvider.getLabel("like_likers.labels.more"))
        }
    }

    /**
     * Toggles the like on posts, polls and notifications after login. Liking shows the filled icon
     * at once and dims the button; success records the like locally and posts PostEvent, while
     * failure restores the empty icon. Unliking keeps the icon until the server replies; success
     * removes the local like and posts PostEvent.
     */
    private inner class LikeClickListener constructor(private val context: Context, private val level: Level) : View.OnClickListener {
        override fun onClick(v: View?) {

            AccessChecker.requireLogin(context, level, object : ActionCallback {
                override fun onAction() {
                    // Posts, polls and notifications can be liked. Any other item type ignores the click.
                    if (item.itemType() == PostModel.type() || item.itemType() == Poll.type() || item.itemType() == Notification.type()) {
                        val likable = item as Likable
                        val json = JsonBuilder()
                        json.put("user_id", CurrentUser.getUserId(context, level))
                        json.put("item_id", likable.identity())
                        // Local Like record built from the user id and item id; store and remove
                        // use it to keep the local store in step with the server.
                        val like = Like(json.build())
                        val likeStore = likeStoreFor(item.itemType())
                        // The local store, not the icon, decides whether this tap likes or
                        // unlikes.
                        if (likeStore.find(likable.identity()) == null) {
                            showLikedIcon()
                            likeButton.alpha = 0.5f
                            likeStore.like(likable, object : ResultCallback<String> {
                                override fun onSuccess(data: String) {
                                    likeButton.alpha = 1.0f
                                    likeStore.store(like, true)
                                    showLikedIcon()
                                    EventBus.getDefault().post(PostEvent(data, item.itemType()))
                                }

                                override fun onError(errors: List<String>?) {
                                    likeButton.alpha = 1.0f
                                    ToastUtils.show(context, "Like failed")
                                    showUnlikedIcon()
                                }
                            })
                        } else {
                            // Failure leaves the filled icon in place, since it was never changed.
                            likeButton.alpha = 0.5f
                            likeStore.unlike(likable, object : ResultCallback<String> {
                                override fun onSuccess(data: String) {
                                    likeButton.alpha = 1.0f
                                    likeStore.remove(like)
                                    showUnlikedIcon()
                                    EventBus.getDefault().post(PostEvent(data, item.itemType()))
                                }

                                override fun onError(errors: List<String>?) {
                                    likeButton.alpha = 1.0f
                                    ToastUtils.show(context, "Post unlike failed")
                                }
                            })
                        }
                    }
                }
            })

        }
    }

    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }
}
