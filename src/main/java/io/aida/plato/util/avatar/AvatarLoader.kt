package io.aida.plato.util.avatar

import agency.tango.android.avatarview.views.AvatarView
import com.squareup.picasso.Picasso
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.StringUtils

/** Shows a user's avatar: the picture at its URL, else the default picture. */
class AvatarLoader {
    fun loadImage(view: AvatarView, url: String?, name: String?) {
        view.contentDescription = name
        if (StringUtils.isPresent(url)) {
            Picasso.get().load(url).placeholder(R.drawable.profile_default).into(view)
        } else {
            view.setImageResource(R.drawable.profile_default)
        }
    }
}
