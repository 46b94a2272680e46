/*
 * Binds one forum post into a recycled list row and handles that row's taps: opening the comments
 * screen, voting up or down, and an edit or delete sheet for the post's owner or a moderator. The
 * constructor tints and caches the icons, attaches the listeners and applies the theme once. After
 * that, bindTimelineItem fills in the text, stores the post in `item` and calls bindDetails for
 * the image, the counts and the vote icons. Every handler and both vote-store factories read
 * `item`, so a post must be bound before any tap. A vote passes a login check, updates the icon
 * before the server answers, calls the vote store, and on success records the vote locally, clears
 * the opposite vote and posts a PostEvent on the EventBus.
 */
package io.aida.plato.activities.forum

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.squareup.picasso.Picasso
import io.aida.plato.AppHelper
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.PostDeletedEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.data.DownvoteDataStore
import io.aida.plato.data.PostDeleter
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.UpvoteDataStore
import io.aida.plato.data.UserService
import io.aida.plato.models.DownVote
import io.aida.plato.models.Post
import io.aida.plato.models.UpVote
import io.aida.plato.models.User
import io.aida.plato.app.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import de.greenrobot.event.EventBus
import org.ocpsoft.prettytime.PrettyTime

/**
 * `rootClickable` decides whether the whole row reacts to taps and long presses. `bottomSheet` may
 * be null, and then a long press shows no menu. The class implements both listener interfaces so
 * that it can act as the root view's listener.
 */
class ForumPostViewHolder(
    view: View,
    private val level: Level,
    private val context: Context,
    private val themer: ViewStyler,
    rootClickable: Boolean,
    private val bottomSheet: BottomSheetLayout?
) :
    BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    /**
     * This is the same view that is passed to BaseViewHolder. It is only used to attach the root
     * click and long-click listeners.
     */
    private val rootView: View

    /**
     * All five icons are tinted once per holder with the theme's icon colour. The show* methods
     * only swap between these bitmaps, so binding a row never tints an icon again.
     */
    private val commentIcon: Bitmap
    private val upvoteIcon: Bitmap
    private val downvoteIcon: Bitmap
    private val upvoteFilledIcon: Bitmap
    private val downvoteFilledIcon: Bitmap
    /**
     * This is set only by bindTimelineItem. Reading it earlier throws
     * UninitializedPropertyAccessException, which affects every click handler and both vote-store
     * factories.
     */
    lateinit var item: Post

    /**
     * Formats `createdAt` as a time relative to now, using the locale that AppSettings returns for
     * this level.
     */
    private val prettyTime: PrettyTime
    /**
     * Supplies the translated labels used by the delete sheet and its confirmation dialog.
     */
    private val translator: LabelProvider


    init {

        rootView = view

        // This runs before the locale is read below for PrettyTime and LabelProvider.
        level.getLocale(context).refresh()

        // The comment icon never changes, so it is set here once instead of on every bind.
        commentIcon = BitmapUtils.tintedIcon(context, R.drawable.comments, themer.iconColor())
        itemView.findViewById<AspectImageView>(ViewIds.comment).setImageBitmap(commentIcon)

        upvoteIcon = BitmapUtils.tintedIcon(context, R.drawable.upvote, themer.iconColor())
        downvoteIcon = BitmapUtils.tintedIcon(context, R.drawable.downvote, themer.iconColor())

        upvoteFilledIcon =
            BitmapUtils.tintedIcon(context, R.drawable.upvote_filled, themer.iconColor())
        downvoteFilledIcon =
            BitmapUtils.tintedIcon(context, R.drawable.downvote_filled, themer.iconColor())

        // The dot uses the accent colour, unlike the other icons. It is not kept in a field
        // because nothing swaps it later.
        val dot = BitmapUtils.tintedIcon(context, R.drawable.circle_selected, themer.accentColor())
        itemView.findViewById<AspectImageView>(ViewIds.upvote).setImageBitmap(upvoteIcon)
        itemView.findViewById<AspectImageView>(ViewIds.downvote)
            .setImageBitmap(downvoteIcon)
        itemView.findViewById<ImageView>(ViewIds.dot).setImageBitmap(dot)

        prettyTime =
            PrettyTime().apply { setLocale(AppHelper.AppSettings.getLocale(context, level)) }
        translator = LabelProvider(context, level)


        // With `rootClickable`, a tap anywhere on the row opens the comments and a long press may
        // open the sheet. Otherwise only the content image opens the comments, and there is no
        // long-press menu at all.
        if (rootClickable) {
            rootView.setOnClickListener(this)
            rootView.setOnLongClickListener(this)
        } else {
            itemView.findViewById<AspectImageView>(ViewIds.content_image)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        openCommentsModal()
                    }

                })
        }

        // The comment icon opens the comments in both modes.
        itemView.findViewById<AspectImageView>(ViewIds.comment)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openCommentsModal()
                }

            })


        itemView.findViewById<AspectImageView>(ViewIds.upvote)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // onAction runs only once AccessChecker lets the user through its login check.
                    AccessChecker.requireLogin(
                        context,
                        level,
                        object : ActionCallback {
                            override fun onAction() {
                                // The tapped post: the holder may show another one by the time
                                // the server answers.
                                val item = item

                                // The UpVote built from these two ids is the record that saveVote
                                // and deleteVote keep in the local store.
                                val jsonData =
                                    JsonBuilder().apply {
                                        put("user_id", CurrentUser.getUserId(context, level))
                                        put("item_id", item.getIdentity())
                                    }.build()
                                val upVote =
                                    UpVote(jsonData)

                                // Both stores are created on each tap from the tapped post's
                                // featureId, so they are scoped to that post's feature.
                                val upVoteDataStore = createUpvoteStore(context, level)
                                val downVoteDataStore = createDownvoteStore(context, level)

                                // The local store decides which way the tap goes. If no upvote is
                                // stored, it creates one; if one is stored, it removes it. For
                                // example, the first tap sends createVote, and a second tap after
                                // a successful first one finds the record and sends removeVote.
                                if (upVoteDataStore.findVote(item.getIdentity()) == null) {
                                    // The filled icon appears before the server answers, and an
                                    // alpha of 0.5 marks the request as pending. Both callbacks
                                    // set the alpha back to 1.
                                    ForumPostViewHolder@ showUpvoteFilled()
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote)
                                        .alpha = 0.5F
                                    upVoteDataStore.createVote(
                                        item,
                                        object : ResultCallback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote)
                                                    .alpha = 1F
                                                // The vote is recorded locally only after the server
                                                // confirms it. A failed request therefore leaves the
                                                // store empty, and the next tap tries to create the
                                                // vote again.
                                                upVoteDataStore.saveVote(upVote, true)
                                                // A successful upvote drops any locally stored
                                                // downvote for the same identity, so the two stay
                                                // exclusive from this side.
                                                downVoteDataStore.findVote(item.getIdentity())
                                                    ?.let {
                                                        downVoteDataStore.deleteVote(
                                                            it
                                                        )
                                                    }
                                                // Icons change only if the holder still shows the
                                                // same Post instance, compared by reference. If the
                                                // row was rebound meanwhile, its icons belong to the
                                                // new post. The alpha reset above still applies to
                                                // whatever post the row now shows.
                                                if (item === this@ForumPostViewHolder.item) {
                                                    ForumPostViewHolder@ showDownvote()
                                                    ForumPostViewHolder@ showUpvoteFilled()
                                                }
                                                // The event carries the server's response string and
                                                // the post type to its EventBus subscribers.
                                                EventBus.getDefault().post(
                                                    PostEvent(
                                                        data,
                                                        item.getType()
                                                    )
                                                )
                                            }

                                            override fun onError(errors: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote)
                                                    .alpha = 1F

                                                ToastUtils.show(context, "Up Vote failed")
                                                // Puts back the outline icon that was shown
                                                // optimistically before the request.
                                                if (item === this@ForumPostViewHolder.item)
                                                    ForumPostViewHolder@ showUpvote()
                                            }


                                        }

                                    )
                                } else {
                                    // Removing a vote is not optimistic. The icon stays filled and
                                    // is only dimmed until the server answers.
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote)
                                        .alpha = 0.5F
                                    upVoteDataStore.removeVote(
                                        item,
                                        object : ResultCallback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote)
                                                    .alpha = 1F
                                                upVoteDataStore.deleteVote(upVote)
                                                if (item === this@ForumPostViewHolder.item)
                                                    ForumPostViewHolder@ showUpvote()
                                                // Like a successful create, a successful removal
                                                // posts a PostEvent with the server's response.
                                                EventBus.getDefault().post(
                                                    PostEvent(
                                                        data,
                                                        item.getType()
                                                    )
                                                )
                                            }

                                            override fun onError(errors: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.upvote)
                                                    .alpha = 1F
                                                ToastUtils.show(
                                                    context,
                                                    "Post Removing Up Vote failed"
                                                )
                                            }

                                        }
                                    )
                                }
                            }
                        })

                }
            });

        itemView.findViewById<AspectImageView>(ViewIds.downvote)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    AccessChecker.requireLogin(
                        context,
                        level,
                        object : ActionCallback {
                            override fun onAction() {
                                // Captured once, so every callback below compares against, and
                                // reports, the post that was actually tapped.
                                val item = item

                                val jsonData = JsonBuilder().apply {
                                    put(
                                        "user_id",
                                        CurrentUser.getUserId(context, level)
                                    )
                                    put("item_id", item.getIdentity())
                                }.build()
                                val downVote = DownVote(
                                    jsonData
                                )
                                val downVoteDataStore = createDownvoteStore(context, level)
                                val upVoteDataStore = createUpvoteStore(context, level)

                                // Mirrors the upvote handler: the local downvote record decides
                                // between createVote and removeVote.
                                if (downVoteDataStore.findVote(item.getIdentity()) == null) {
                                    // An optimistic filled icon, dimmed while the request is
                                    // pending.
                                    ForumPostViewHolder@ showDownvoteFilled()
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote)
                                        .alpha = 0.5F
                                    downVoteDataStore.createVote(
                                        item,
                                        object : ResultCallback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote)
                                                    .alpha = 1F
                                                downVoteDataStore.saveVote(downVote, true)
                                                // A confirmed downvote removes any local upvote for
                                                // the same identity, so the two stay exclusive from
                                                // this side as well.
                                                var findVote = upVoteDataStore.findVote(
                                                    item.getIdentity()
                                                )
                                                if (findVote != null) {
                                                    upVoteDataStore.deleteVote(findVote)
                                                }
                                                // The same reference check as for upvotes: only the
                                                // post still shown gets its icons updated.
                                                if (item === this@ForumPostViewHolder.item) {
                                                    ForumPostViewHolder@ showUpvote()
                                                    ForumPostViewHolder@ showDownvoteFilled()
                                                }
                                                EventBus.getDefault().post(
                                                    PostEvent(
                                                        data,
                                                        item.getType()
                                                    )
                                                )
                                            }

                                            override fun onError(errors: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote)
                                                    .alpha = 1F
                                                ToastUtils.show(context, "Down Vote failed")
                                                if (item === this@ForumPostViewHolder.item)
                                                    // Reverts the optimistic filled downvote icon.
                                                    ForumPostViewHolder@ showDownvote()
                                            }

                                        }

                                    )
                                } else {
                                    // Like upvote removal, the icon stays filled and is only
                                    // dimmed until the server confirms.
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote)
                                        .alpha = 0.5F
                                    downVoteDataStore.removeVote(
                                        item,
                                        object : ResultCallback<String> {
                                            override fun onSuccess(data: String) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote)
                                                    .alpha = 1F
                                                downVoteDataStore.deleteVote(downVote)
                                                if (item === this@ForumPostViewHolder.item)
                                                    ForumPostViewHolder@ showDownvote()
                                                EventBus.getDefault().post(
                                                    PostEvent(
                                                        data,
                                                        item.getType()
                                                    )
                                                )
                                            }

                                            override fun onError(errors: List<String>?) {
                                                itemView.findViewById<AspectImageView>(ViewIds.downvote)
                                                    .alpha = 1F
                                                ToastUtils.show(
                                                    context,
                                                    "Post Removing Down Vote failed"
                                                )
                                            }

                                        }
                                    )
                                }
                            }
                        }
                    )

                }
            }
            );

        // The theme is applied once at construction. Binding changes content and visibility, not
        // colours.
        applyTheme();


    }

    /**
     * A new UserService is created on each call, and onLongClick can call this twice for one
     * press.
     */
    private fun fetchCurrentUser(): User? {
        val userService =
            UserService(
                context,
                level
            )
        return userService.getCurrentUser()
    }

    /**
     * Hides the bar, the comment icon and the count, but not `bottom_separator`.
     * showTextOnlyLayout hides the separator itself.
     */
    private fun hideActionBar() {
        itemView.findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.GONE
        itemView.findViewById<AspectImageView>(ViewIds.comment).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.comments_count).visibility = View.GONE
    }

    /**
     * Passes the post's identity, type, its `toString()` form, a votable flag and the feature id.
     * The value from `build()` is not kept; startActivity receives the Intent object that was
     * handed to IntentBuilder.
     */
    private fun openCommentsModal() {

        val intent = Intent(context, ForumCommentsModalActivity::class.java)
        IntentBuilder(intent).apply {
            withLevel(level)
            put("identity", item.getIdentity())
            put("type", item.getType())
            put("post", item.toString())
            put("votable", true)
            put("feature_id", item.featureId)
            build()
        }
        context.startActivity(intent)
    }

    /**
     * The counterpart to hideActionBar, and it also shows the separator. bindDetails runs it on
     * every bind, so a row that was left in text-only mode gets its bar back.
     */
    private fun showActionBar() {
        itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
        itemView.findViewById<AspectImageView>(ViewIds.comment).visibility = View.VISIBLE
        itemView.findViewById<TextView>(ViewIds.comments_count).visibility = View.VISIBLE
    }

    fun showUpvoteFilled() {
        itemView.findViewById<AspectImageView>(ViewIds.upvote)
            .setImageBitmap(upvoteFilledIcon)
    }

    /**
     * The listener for the root view, attached only when `rootClickable` is true.
     */
    override fun onClick(v: View) {
        openCommentsModal()
    }

    /**
     * Always returns true, so the long press is consumed even when no sheet appears. That happens
     * when the user is logged out, the sheet is null, the item is not a plain post, or the user is
     * neither the owner nor a moderator.
     */
    override fun onLongClick(v: View): Boolean {
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                // Only items whose type equals `Post.postType()` get the menu, and only when the
                // holder was given a sheet.
                if (bottomSheet != null && item.getType() == Post.postType()) {
                    val postOwnerId = item.user.id
                    val authUserId = fetchCurrentUser()!!.id
                    // Either the owner or a moderator sees the sheet. For example, owner id 7 with
                    // current user 7 shows it; owner 7 with user 9 shows it only if canModerate()
                    // is true.
                    if (postOwnerId == authUserId || fetchCurrentUser()!!.canModerate()) {
                        val sheetView = MenuSheetView(
                            context,
                            MenuSheetView.MenuType.LIST,
                            ""
                        ) { menuItem ->
                            if (bottomSheet.isSheetShowing) {
                                // The sheet is closed before either action runs, so it does not
                                // stay open behind the editor or the dialog.
                                bottomSheet.dismissSheet()
                            }
                            if (menuItem.itemId == R.id.edit_post) {
                                // The editor receives the post in its `toString()` form and its
                                // feature id.
                                val intent = Intent(context, EditPostModalActivity::class.java)
                                IntentBuilder(intent).apply {
                                    withLevel(level)
                                    put("post", item.toString())
                                    put("feature_id", item.featureId)
                                    build()
                                }
                                context.startActivity(intent)

                            } else if (menuItem.itemId == R.id.delete_post) {
                                // Deleting needs a confirmation with translated message and button
                                // labels. Only the positive button runs PostDeleter; the negative
                                // button just dismisses the dialog.
                                var dialog = AlertDialog.Builder(context)
                                var confirmDeleteLabel =
                                    translator.translate("timeline.message.confirm_delete")
                                var yesLabel = translator.translate("timeline.labels.yes")
                                var noLabel = translator.translate("timeline.labels.no")
                                dialog.setMessage(confirmDeleteLabel)
                                dialog.setPositiveButton(yesLabel,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {

                                            val postDeleter = PostDeleter(
                                                context,
                                                item.featureId,
                                                level
                                            )
                                            // On success, a PostDeletedEvent is posted with the
                                            // post's `toString()` form and the post type, and a
                                            // success toast is shown. On failure, only a toast is
                                            // shown.
                                            postDeleter.delete(item,
                                                object : ResultCallback<Post> {
                                                    override fun onSuccess(data: Post) {
                                                        EventBus.getDefault()
                                                            .post(
                                                                PostDeletedEvent(
                                                                    item.toString(),
                                                                    Post.postType()
                                                                )
                                                            )
                                                        ToastUtils.showSuccess(
                                                            context,
                                                            "Post Deleted"
                                                        )


                                                    }

                                                    override fun onError(errors: List<String>?) {
                                                        ToastUtils.show(
                                                            context,
                                                            "Deleting Post Failed"
                                                        )
                                                    }


                                                })


                                        }
                                    })
                                dialog.setNegativeButton(noLabel,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            dialog.dismiss()
                                        }
                                    })
                                dialog.create().show()
                            }
                            // Every menu item returns true as handled, including any item that
                            // neither branch matches.
                            return@MenuSheetView true
                        }
                        // The inflated titles are then replaced: edit gets the fixed text "Edit",
                        // and delete gets a translated label.
                        sheetView.inflateMenu(R.menu.post_options)
                        val menu = sheetView.menu
                        val editItem = menu.findItem(R.id.edit_post)
                        val deleteItem = menu.findItem(R.id.delete_post)
                        editItem.setTitle("Edit")
                        deleteItem.setTitle(
                            translator.translate("timeline.labels.delete")
                        )
                        bottomSheet.showWithSheetView(sheetView)
                    }
                }
            }
        })

        return true
    }

    /**
     * Swaps in the cached filled downvote bitmap. The vote handlers and bindDetails call it.
     */
    fun showDownvoteFilled() {
        itemView.findViewById<AspectImageView>(ViewIds.downvote).setImageBitmap(
            downvoteFilledIcon
        )
    }


    /**
     * Swaps in the cached outline downvote bitmap.
     */
    fun showDownvote() {
        itemView.findViewById<AspectImageView>(ViewIds.downvote)
            .setImageBitmap(downvoteIcon)

    }

    /**
     * Swaps in the cached outline upvote bitmap.
     */
    fun showUpvote() {
        itemView.findViewById<AspectImageView>(ViewIds.upvote)
            .setImageBitmap(upvoteIcon)
    }

    /**
     * The separator gets the accent colour. styleCard receives the card, the four text views
     * listed here and an empty second list.
     */
    fun applyTheme() {

        itemView.findViewById<View>(ViewIds.bottom_separator).setBackgroundColor(themer.accentColor())

        val textViews = listOf<TextView>(
            itemView.findViewById<TextView>(ViewIds.source_name),
            itemView.findViewById<TextView>(ViewIds.created_time),
            itemView.findViewById<TextView>(ViewIds.top_description),
            itemView.findViewById<TextView>(ViewIds.comments_count)
        )

        themer.styleCard(
            itemView.findViewById<LinearLayout>(ViewIds.card), textViews,
            ArrayList()
        )
    }

    /**
     * Reads `item.featureId`, so it may only be called once a post is bound.
     */
    private fun createUpvoteStore(
        context: Context,
        level: Level
    ): UpvoteDataStore {
        return UpvoteDataStore(
            context,
            level,
            item.featureId
        )
    }


    /**
     * Shows the card and the description, and hides the image, the separator and the action bar.
     * bindTimelineItem resets every one of these, so this has an effect only when called after
     * binding.
     */
    fun showTextOnlyLayout() {
        itemView.findViewById<LinearLayout>(ViewIds.card).visibility = View.VISIBLE
        itemView.findViewById<AspectImageView>(ViewIds.content_image).visibility = View.GONE
        itemView.findViewById<View>(ViewIds.bottom_separator).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.top_description).visibility = View.VISIBLE
        hideActionBar()
    }

    fun bindTimelineItem(position: Int, timelineItem: Post) {

        // For example, a post created two hours earlier shows a relative phrase such as "2 hours
        // ago" in the level's locale.
        itemView.findViewById<TextView>(ViewIds.created_time)
            .setText(prettyTime.format(timelineItem.createdAt))
        // set top description
        if (StringUtils.isNotEmpty(timelineItem.topDescription)) {
            itemView.findViewById<TextView>(ViewIds.top_description).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.top_description).text =
                timelineItem.topDescription
        } else {
            itemView.findViewById<TextView>(ViewIds.top_description).visibility = View.GONE
        }
        // set title text
        if (StringUtils.isNotEmpty(timelineItem.title)) {
            itemView.findViewById<TextView>(ViewIds.title_text).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.title_text).text = timelineItem.title
        } else {
            itemView.findViewById<TextView>(ViewIds.title_text).visibility = View.GONE
        }

        // The source name is set on every bind, with no emptiness check.
        itemView.findViewById<TextView>(ViewIds.source_name).text = timelineItem.sourceName

        // Must be assigned before bindDetails, because the vote-store factories that bindDetails
        // uses read `item.featureId`.
        item = timelineItem

        bindDetails(timelineItem);

    }

    /**
     * Picasso shows the placeholder until the URL loads into the content image.
     */
    private fun loadImage(url: String) {
        val creator = Picasso.get().load(url)
        creator.placeholder(R.drawable.image_loading_placeholder)
        creator.into(itemView.findViewById<AspectImageView>(ViewIds.content_image))

    }

    /**
     * Zero becomes an empty string, so no "0" is shown. For example, 0 gives "" and 12 gives "12".
     */
    private fun formatCount(count: Int?): String {
        return if (count == 0) "" else count.toString()
    }


    private fun bindDetails(post: Post) {
        showActionBar()
        // An image is loaded only when the post has a non-empty URL; otherwise the image is hidden.
        if (StringUtils.isNotEmpty(post.imageUrl)) {
            itemView.findViewById<AspectImageView>(ViewIds.content_image).visibility = View.VISIBLE
            loadImage(post.imageUrl!!)
        } else {
            itemView.findViewById<AspectImageView>(ViewIds.content_image).visibility = View.GONE
        }

        // An empty result also clears the content description below, so no "0 Comments" is
        // announced.
        val commentsCount = formatCount(post.commentsCount)

        itemView.findViewById<TextView>(ViewIds.comments_count).text = commentsCount
        if (StringUtils.isNotEmpty(commentsCount)) {
            itemView.findViewById<TextView>(ViewIds.comments_count)
                .setContentDescription("$commentsCount Comments")
        } else {
            itemView.findViewById<TextView>(ViewIds.comments_count).setContentDescription("")
        }

        // Unlike the comment count, the upvote count is shown even when it is 0.
        val upvotes = post.upVotesCount.toString()
        itemView.findViewById<TextView>(ViewIds.upvote_count).text = upvotes
        if (StringUtils.isNotEmpty(upvotes)) {
            itemView.findViewById<TextView>(ViewIds.upvote_count)
                .setContentDescription("$upvotes Up Votes")
        } else {
            itemView.findViewById<TextView>(ViewIds.upvote_count).setContentDescription("")
        }

        // Vote icons come only from the local stores, and only for a logged-in user and a non-null
        // identity. Otherwise the icons keep whatever an earlier bind or tap left on this row.
        AccessChecker.ifLoggedIn(context, level, object : ActionCallback {
            override fun onAction() {
                if (post.identity != null) {
                    val upVoteDataStore = createUpvoteStore(context, level)
                    val downVoteDataStore = createDownvoteStore(context, level)
                    if (upVoteDataStore.findVote(post.identity) != null) {
                        ForumPostViewHolder@ showUpvoteFilled()
                    } else {
                        ForumPostViewHolder@ showUpvote()
                    }
                    if (downVoteDataStore.findVote(post.identity) != null) {
                        ForumPostViewHolder@ showDownvoteFilled()
                    } else {
                        ForumPostViewHolder@ showDownvote()
                    }
                }
            }
        })

    }

    private
    /**
     * Scoped to the bound post's feature like createUpvoteStore, and likewise requires `item` to
     * be set.
     */
    fun createDownvoteStore(
        context: Context,
        level: Level
    ): DownvoteDataStore {
        return DownvoteDataStore(
            context,
            level,
            item.featureId
        )
    }


}
