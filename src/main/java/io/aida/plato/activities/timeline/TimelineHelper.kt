/*
 * Reads a timeline feature's switches from its options JSON. Every flag defaults to true when its
 * key is missing, and the maximum video length defaults to 30.
 */
package io.aida.plato.activities.timeline

import io.aida.plato.models.FeatureOptions

/** A timeline feature's options: what its cards and its post menu offer. */
class TimelineHelper(private val options: FeatureOptions) {

    /**
     * optBoolean also returns true for a value that is neither a boolean nor the text "true" or
     * "false".
     */
    private fun flag(key: String) = options.json.optBoolean(key, true)

    fun shareEnabled() = flag("share_enabled")
    fun likesEnabled() = flag("likes_enabled")
    fun commentsEnabled() = flag("comments_enabled")
    fun isImageAllowed() = flag("image_allowed")
    fun isMenuEnabled() = flag("menu_enabled")
    fun isPostEnabled() = flag("post_enabled")
    fun isCameraEnabled() = flag("camera_enabled")
    fun isVideoEnabled() = flag("video_enabled")
    fun getMaxVideoLength(): Int = options.json.optInt("max_video_length", 30)
}
