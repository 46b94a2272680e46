package io.aida.plato

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.AppConfig
import io.aida.plato.util.IntentBuilder

/**
 * The app's start: loads the config from the backend, then opens the home screen of the app level.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val level = Level.app()
        val store = level.forContext(this)
        store.load(object : ResultCallback<AppConfig> {
            override fun onResult(data: AppConfig) = open(level)

            override fun onError(messages: List<String>?) {
                if (store.hasConfig()) {
                    open(level)
                } else {
                    Toast.makeText(this@LauncherActivity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun open(level: Level) {
        val intent = Intent(this, AppHelper.appSettings.getHomeClass(this, level))
        startActivity(IntentBuilder(intent).withLevel(level).build())
        finish()
    }
}
