package io.aida.plato.util.avatar

import agency.tango.android.avatarview.IImageLoader
import agency.tango.android.avatarview.views.AvatarView
import com.squareup.picasso.Picasso
import io.aida.plato.util.StringUtils

/** Shows a user's avatar image, or the initial of the name when there is no image. */
class AvatarLoader : IImageLoader {
    override fun loadImage(view: AvatarView, url: String?, name: String?) {
        view.setInitial(name)
        if (StringUtils.isPresent(url)) Picasso.get().load(url).into(view)
    }
}
