/*
 * Result callback for remote survey submission that ignores both success and error.
 */
package io.aida.plato.survey

import io.aida.plato.data.ResultCallback

class SubmitAnswersCallback : ResultCallback<String> {
    override fun onSuccess(data: String) {

    }

    override fun onError(messages: List<String>?) {

    }
}
