package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level

/** The stored data of a level. */
class LevelStore(context: Context, level: Level)
