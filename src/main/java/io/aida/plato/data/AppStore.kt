package io.aida.plato.data

import android.content.Context
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.navigation.DataChangedEvent
import io.aida.plato.models.AppConfig
import org.json.JSONObject

/**
 * The config of a level as last loaded from the backend, kept in shared preferences.
 */
class AppStore(private val context: Context, private val level: Level) {

    private val prefs = context.getSharedPreferences("app_store", Context.MODE_PRIVATE)

    fun config(): AppConfig = AppConfig(JSONObject(prefs.getString("config." + level.id, "{}")!!))

    fun hasConfig(): Boolean = prefs.contains("config." + level.id)

    /** Loads the config from the backend, stores it, and hands it on. */
    fun load(callback: ResultCallback<AppConfig>) {
        Api.get("api/config", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                prefs.edit().putString("config." + level.id, data.toString()).apply()
                EventBus.getDefault().post(DataChangedEvent())
                callback.onSuccess(AppConfig(data))
            }

            override fun onError(messages: List<String>?) {
                callback.onError(messages)
            }
        })
    }
}
