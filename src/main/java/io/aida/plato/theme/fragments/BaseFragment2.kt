package io.aida.plato.theme.fragments

import androidx.fragment.app.Fragment

/**
 * Base of the feature fragments: the home screen calls onEnter and onLeave as its pages change,
 * a modal calls onModalResume when it comes back.
 */
abstract class BaseFragment2 : Fragment() {

    open fun onEnter() {}

    open fun onLeave() {}

    open fun onModalResume() {}
}
