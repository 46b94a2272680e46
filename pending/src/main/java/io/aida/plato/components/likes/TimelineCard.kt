package io.aida.plato.components.likes

import android.content.Context
import android.content.DialogInterface
import android.view.View
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Like
import io.aida.plato.models.Likable
import io.aida.plato.models.PollModel
import io.aida.plato.models.PostModel
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder

class TimelineCard {

    private inner class LikeClickListener constructor(private val context: Context, private val level: Level) : View.OnClickListener {
        override fun onClick(v: View?) {

            AccessChecker.checkAccess(context, level, object : ActionCallback {
                override fun perform() {
                    // Only posts and polls can be liked. Any other feature type ignores the click.
                    if (item.featureType == PostModel.TYPE.value() || item.featureType == PollModel.TYPE.value()) {
                        val likable = item as Likable
                        val json = JsonBuilder()
                        json.put("user_id", CurrentUser.userId(context, level))
                        json.put("item_id", likable.getId())
                        // Built before the request so that store and remove on success use the
                        // same user and item ids.
                        val like = Like(json.build())
                        val likeStore = getLikeStore(item.featureType)
                        // With no stored like, this tap likes the item; otherwise it unlikes it.
                        if (likeStore.findLike(likable.getId()) == null) {
                            // The icon flips before the server replies. Half alpha marks the
                            // request as pending until either callback restores it.
                            showLikedIcon()
                            likeButton.alpha = 0.5f
                            likeStore.like(likable, object : ResultCallback<String>() {
                                override fun onSuccess(data: String) {
                                    likeButton.alpha = 1.0f
                                    // The like is stored only after the server confirms it, so a
                                    // failed request leaves the store unchanged.
                                    likeStore.store(like, true)
                                    showLikedIcon()
                                    g.a.a.c_2.b().a(PostEvent(data, item.featureType))
                                }

                                override fun onFailure(errors: List<String>?) {
                                    likeButton.alpha = 1.0f
                                    ToastUtils.show(context, "Like failed")
                                    // Reverts the icon that was flipped before the request.
                                    showUnlikedIcon()
                                }
                            })
                        } else {
                            likeButton.alpha = 0.5f
                            likeStore.unlike(likable, object : ResultCallback<String>() {
                                override fun onSuccess(data: String) {
                                    likeButton.alpha = 1.0f
                                    likeStore.remove(like)
                                    showUnlikedIcon()
                                    g.a.a.c_2.b().a(PostEvent(data, item.featureType))
                                }

                                // The icon was not changed before the unlike request, so a failure
                                // only restores alpha.
                                override fun onFailure(errors: List<String>?) {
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
