/*
 * Shared dialog click listener that ignores clicks; the survey's cancel button uses it.
 */
package io.aida.plato.survey

import android.content.DialogInterface

internal class NoOpDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

    }

    companion object {
        val instance = NoOpDialogClickListener()
    }
}
