/*
 * A consumer that only prints each event it receives through Debug.
 */
package dataq.core.event;

import dataq.util.Debug;

public class SimpleEventConsumer implements EventConsumer {
    @Override
    public void accept(Event t) {
        Debug.println(t);
    }
}
