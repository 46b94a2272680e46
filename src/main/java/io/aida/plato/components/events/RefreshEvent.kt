package io.aida.plato.components.events

/** Posted when data changed: listening screens reload. */
class RefreshEvent
