/*
 * An empty list of offline contacts that does no parsing of its own.
 */
package io.aida.plato.models

class OfflineContactList : ArrayList<OfflineContact>()
