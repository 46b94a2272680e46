package io.aida.plato.util.avatar

import agency.tango.android.avatarview.IImageLoader
import agency.tango.android.avatarview.views.AvatarView
import com.squareup.picasso.Picasso
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** Loads a user's avatar: the picture when there is one, else the default profile image. */
class AvatarLoader : IImageLoader {
    override fun loadImage(avatarView: AvatarView, avatarUrl: String?, name: String?) {
        if (avatarUrl.isNullOrBlank()) avatarView.setImageResource(R.drawable.profile_default)
        else Picasso.get().load(avatarUrl).placeholder(R.drawable.profile_default).into(avatarView)
    }
}
