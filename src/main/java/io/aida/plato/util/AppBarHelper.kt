package io.aida.plato.util

import android.view.ViewGroup
import androidx.core.view.ViewCompat

object AppBarHelper {
    /** A header bar that lies flat on the screen: no shadow. */
    @JvmStatic
    fun setup(bar: ViewGroup) {
        ViewCompat.setElevation(bar, 0f)
    }
}
