package io.aida.plato.activities.workforce

import io.aida.plato.models.FeatureOptions
import org.json.JSONObject

/** The job feature's options: whether transitions queue offline, whether times show. */
class JobRules(featureOptions: FeatureOptions) {
    private val options: JSONObject = featureOptions.json
    val offlineMode: Boolean? = options.optBoolean("offline_mode", false)
    val showsTime: Boolean? = options.optBoolean("shows_time", true)
}
