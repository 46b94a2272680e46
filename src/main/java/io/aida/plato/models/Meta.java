package io.aida.plato.models;

/** Display hints of a calendar slot. */
public class Meta {
}
