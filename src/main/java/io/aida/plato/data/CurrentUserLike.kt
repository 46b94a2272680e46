package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level

/** The signed-in user's likes of items outside any feature (notifications). */
class CurrentUserLike(context: Context, level: Level) : ContentRepository(context, level, null)
