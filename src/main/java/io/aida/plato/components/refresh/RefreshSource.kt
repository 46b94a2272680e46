package io.aida.plato.components.refresh

/** Where a fragment's refresh comes from: a modal coming back to the foreground. */
enum class RefreshSource {
    MODAL
}
