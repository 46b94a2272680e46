/*
 * Declares an empty options type with no state or behaviour.
 */
package io.aida.plato.models

class FormItemOptions
