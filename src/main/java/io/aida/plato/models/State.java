package io.aida.plato.models;

/** The state of a calendar slot. */
public class State {
}
