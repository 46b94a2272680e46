package io.aida.plato.activities.leaderboards

import org.json.JSONObject

/** A leaderboard feature's options. */
class RankingSettings(private val options: JSONObject) {
    fun hasStandings(): Boolean = options.optBoolean("standings", false)

    fun isPointsOnly(): Boolean = options.optBoolean("points_only", false)
}
