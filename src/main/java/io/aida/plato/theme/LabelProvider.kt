package io.aida.plato.theme

/** The one LabelProvider, under the package some of its callers name. */
typealias LabelProvider = io.aida.plato.ui.theme.LabelProvider
