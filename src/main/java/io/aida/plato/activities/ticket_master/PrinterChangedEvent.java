/*
 * An empty event type that carries no data and defines no behavior.
 */
package io.aida.plato.activities.ticket_master;

public final class PrinterChangedEvent {
}
