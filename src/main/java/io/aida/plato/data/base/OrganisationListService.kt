package io.aida.plato.data.base

import io.aida.plato.models.Organisations

/** Lists the organisations kept on this device. */
interface OrganisationListService {
    fun getOrganisations(): Organisations
}
