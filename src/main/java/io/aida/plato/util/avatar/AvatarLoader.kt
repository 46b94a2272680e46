package io.aida.plato.util.avatar

import agency.tango.android.avatarview.views.AvatarView
import com.squareup.picasso.Picasso
import io.aida.plato.util.StringUtils

/** Shows a person's picture, or the initial of the name while there is none. */
class AvatarLoader {
    fun loadAvatar(view: AvatarView, imageUrl: String?, name: String?) {
        view.setInitials(name)
        if (StringUtils.isPresent(imageUrl)) Picasso.get().load(imageUrl).into(view)
    }
}
