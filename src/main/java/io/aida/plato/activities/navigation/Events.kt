/*
 * Four event classes with no behavior; only TabSelectedEvent carries a value, a position.
 */
package io.aida.plato.activities.navigation

class DataChangedEvent

class AdapterRefreshEvent

class RatingResetEvent

class TabSelectedEvent(val position: Int)
