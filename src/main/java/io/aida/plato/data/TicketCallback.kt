package io.aida.plato.data

import android.app.Activity
import io.aida.plato.Level
import io.aida.plato.models.AppConfig

/** The ticket screen's hook for ticket updates of an organisation; it holds nothing here. */
class TicketCallback(organisation: AppConfig, activity: Activity, level: Level)
