/*
 * Reads a leaderboard feature's boolean options from its JSON; each is false when the key is
 * missing or cannot be read as a boolean.
 */
package io.aida.plato.activities.leaderboards

import io.aida.plato.models.FeatureOptions
import org.json.JSONObject

/** A leaderboard feature's options. */
class RankingSettings(featureOptions: FeatureOptions) {
    private val options: JSONObject = featureOptions.json
    fun hasStandings(): Boolean = options.optBoolean("standings", false)

    fun isPointsOnly(): Boolean = options.optBoolean("points_only", false)
}
