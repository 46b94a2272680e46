/*
 * Shows a whole feature in a modal. onCreate finds the feature named by the feature_id extra in
 * the app config, relabels its title and puts the fragment from FragmentFactory into the content
 * container; if nothing matches, it finishes. The stored fragment then receives the base class's
 * action clicks, resume calls and activity results. Its type decides whether the action button is
 * shown and which icon it gets.
 */
package io.aida.plato.activities.navigation

import android.content.Intent
import android.os.Bundle
import io.aida.plato.activities.themables.ActionableFragment
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Feature
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

class FeatureModalActivity : ModalActivity() {

    private var fragment: BaseFragment2? = null

    private var feature: Feature? = null

    override fun getModalTitle(): String {
        // Asserts that a feature was found; with none, the !! throws.
        return feature!!.title()!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

    override fun onActionClicked() {
        val f = fragment
        // The action runs only when the fragment is actionable and reports that it can act now.
        // Otherwise close is re-enabled at once, because the base class disabled it before this
        // call.
        if (f is ActionableFragment && f.canPerformAction()) {
            (f as ActionableFragment).performAction(object : ResultCallback<Any> {
                override fun onSuccess(data: Any) {
                    enableClose()
                }

                override fun onError(messages: List<String>?) {
                    enableClose()
                }
            })
        } else {
            enableClose()
        }
    }

    override fun getActionIcon(): Int {
        val f = fragment
        return if (f is ActionableFragment) {
            (f as ActionableFragment).actionIcon()
        } else {
            -1
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the fragment first, then to the base class.
        if (fragment != null) {
            fragment!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = intent.extras
        val featureId = args!!.getString("feature_id")
        val featureObj = level().forContext(this).config()
        feature = featureObj.findFeature(featureId!!)
        // The title is the feature's label, as on the tab bar.
        feature = feature?.let { it.withTitle(labelProvider().getLabel(it.title()!!)) }
        if (feature != null) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            fragment = FragmentFactory.Companion.createFragment(this, level(), feature!!)
            ft.replace(R.id.fragment_container, fragment!!)
            ft.commit()
            if (fragment !is ActionableFragment) {
                hideActionButton()
            }
            title = getModalTitle()
        } else {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        fragment!!.onModalResume()
    }

    override fun onContentReady() {

    }

    override fun onSheetReady() {

    }

    override fun onModalDismissed() {

    }

}
