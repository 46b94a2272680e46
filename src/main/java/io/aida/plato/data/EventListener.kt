package io.aida.plato.data

import android.app.Activity
import io.aida.plato.Level

/** A ticket-master screen's listener; the screens listen on the event bus through BaseActivity. */
class EventListener(activity: Activity, level: Level)
