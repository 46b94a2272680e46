/*
 * Lists every feature of the current level as a tappable text row in a modal whose action button
 * is hidden and only closes it. Each row's text is the label looked up by the feature's title key,
 * and a tap starts FeatureModalActivity with the level and that feature's id.
 */
package io.aida.plato.activities.admin

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.IntentBuilder

/** The admin menu: each feature of the level, opened in its own modal. */
class AdminModalActivity : ModalActivity() {

    override fun getLayoutResId(): Int = R.layout.admin_modal

    override fun getModalTitle(): String = labelProvider().getLabel("admin.labels.title")

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        val items = findViewById<LinearLayout>(R.id.admin_items)
        // getDataStore and each feature's title are asserted non-null, so a missing store or an
        // untitled feature throws here.
        getDataStore()!!.features.forEach { feature ->
            items.addView(TextView(this).apply {
                text = labelProvider().getLabel(feature.title()!!)
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    startActivity(IntentBuilder(Intent(this@AdminModalActivity, FeatureModalActivity::class.java))
                        .withLevel(level()).put("feature_id", feature.id).build())
                }
            })
        }
    }
}
