/*
 * Shows one item of a feature in a modal. onCreate reads the feature id, item id and optional
 * forced feature type from the intent extras and looks the feature up in the app config. It then
 * relabels the feature's title and puts the fragment built by PollNavigator into the content
 * container; if no feature matches, it finishes instead. The base class reads the action icon and
 * title only after onCreate, so both see the fragment and feature stored here.
 */
package io.aida.plato.activities.navigation

import android.os.Bundle
import io.aida.plato.activities.themables.ActionableFragment
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.components.fragments.PollNavigator
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Feature
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

class FeatureItemModalActivity : ModalActivity() {

    private var fragment: BaseFragment2? = null

    private var feature: Feature? = null

    override fun getModalTitle(): String {
        // Falls back to an empty string when no feature was found.
        return if (feature != null) feature!!.title()!! else ""
    }

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

    /**
     * The base class blocks further action clicks before calling this. Each path calls enableClose
     * so the button works again, including the success and error results of the fragment's action.
     */
    override fun onActionClicked() {
        val f = fragment
        if (f is ActionableFragment) {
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
        // -1 tells the base class's toolbar setup to skip setting an action icon.
        return if (f is ActionableFragment) {
            (f as ActionableFragment).actionIcon()
        } else {
            -1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = intent.extras
        // A missing feature_id or item_id extra makes a !! below throw.
        val featureId = args!!.getString("feature_id")
        val itemId = args.getString("item_id")!!
        val featureType = args.getString("force_feature_type")
        val featureObj = level().forContext(this).config()
        feature = featureObj.findFeature(featureId!!)
        // The title is the feature's label, as on the tab bar.
        feature = feature?.let { it.withTitle(labelProvider().getLabel(it.title()!!)) }
        if (feature != null) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            fragment = PollNavigator.Companion.createFragment(this, level(), feature!!, itemId, featureType)
            ft.replace(R.id.fragment_container, fragment!!)
            ft.commit()
            // A fragment that cannot act gets no action button.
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
        // The fragment is set only when a feature was found, so this check guards the forward to
        // onModalResume.
        if (feature != null) {
            fragment!!.onModalResume()
        }
    }

    override fun onContentReady() {

    }

    override fun onSheetReady() {

    }

    override fun onModalDismissed() {

    }

}
