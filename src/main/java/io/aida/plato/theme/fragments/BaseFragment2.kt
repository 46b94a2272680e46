package io.aida.plato.theme.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.components.refresh.RefreshSource
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.IntentBuilder
import org.json.JSONObject

/**
 * Base of the feature and item fragments. The view comes from getLayoutId; once it exists the
 * fragment binds its views, applies the theme, binds its listeners and loads its content.
 * The home screen calls onEnter and onLeave as its pages change; a modal calls onModalResume
 * (or refresh) when it comes back, which refreshes the content.
 */
abstract class BaseFragment2 : Fragment() {

    /** The level from the arguments ("level", as JSON), else from the activity's intent. */
    val level: Level by lazy {
        arguments?.getString("level")?.let { Level.fromJson(JSONObject(it)) } ?: IntentBuilder.levelOf(activity?.intent)
    }
    val viewStyler: ViewStyler by lazy { ViewStyler(requireActivity(), level) }
    private var loadedLabels: LabelProvider? = null
    val labelProvider: LabelProvider get() = loadedLabels ?: LabelProvider(requireActivity(), level).also { loadedLabels = it }

    /** The labels the fragment shows from now on (by default those of its level). */
    fun loadLabels(labelProvider: LabelProvider) {
        loadedLabels = labelProvider
    }

    // Other names of the level, the styler and the labels, as the fragments call them.
    fun level() = level
    fun styler() = viewStyler
    fun theme() = viewStyler
    fun appThemer() = viewStyler
    val styler get() = viewStyler
    val themer get() = viewStyler
    fun labels() = labelProvider
    fun localizer() = labelProvider
    val labels get() = labelProvider
    val translator get() = labelProvider

    abstract fun getLayoutId(): Int

    open fun bindViews() {}
    open fun applyTheme() {}
    open fun setupListeners() {}
    open fun loadContent() {}
    open fun refreshContent() {}

    /** Called by a fragment once its content has loaded and is shown. */
    protected open fun onContentReady() {}

    open fun onEnter() {}
    open fun onLeave() {}

    /** Loads the content again; the modals call it as they come back. */
    fun refresh() {
        onRefresh(RefreshSource.MODAL)
    }

    /** A refresh from the given source: by default the content loads again. */
    open fun onRefresh(source: RefreshSource) {
        refreshContent()
    }

    open fun onModalResume() {
        refresh()
    }

    /** Whether the fragment still has its view, so a late result may touch it. */
    fun isActive(): Boolean = isAdded && view != null

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): RecyclerView.Adapter<*> = adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        applyTheme()
        setupListeners()
        loadContent()
    }
}
