package io.aida.plato.util

import android.os.Bundle
import io.aida.plato.Level

/** Fragment arguments: the level a fragment works in, read back by BaseFragment2. */
object ArgumentsHelper {
    @JvmStatic
    fun putContext(bundle: Bundle, level: Level) {
        bundle.putString("level", level.toJsonString())
    }
}
