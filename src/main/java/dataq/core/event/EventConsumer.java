/*
 * Callback type registered on an EventQueue; accept receives each dispatched event.
 */
package dataq.core.event;

import java.util.function.Consumer;

public interface EventConsumer extends Consumer<Event> {

}
