package io.aida.plato.util.avatar

import agency.tango.android.avatarview.IImageLoader
import agency.tango.android.avatarview.views.AvatarView
import com.squareup.picasso.Picasso

/** Loads a user's picture into an AvatarView; with no picture the view shows the name's initial. */
class AvatarLoader : IImageLoader {
    override fun loadImage(avatarView: AvatarView, avatarUrl: String?, name: String?) {
        avatarView.setName(name)
        if (!avatarUrl.isNullOrBlank()) Picasso.get().load(avatarUrl).into(avatarView)
    }
}
