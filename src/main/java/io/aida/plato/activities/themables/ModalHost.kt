package io.aida.plato.activities.themables

/** What a modal's base calls on its screen as it comes up and back. */
interface ModalHost {
    fun onSheetReady() {}
    fun onContentReady() {}
    fun onModalDismissed() {}
}
