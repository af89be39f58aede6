/*
 * Called with the matching constant and the broadcast's extras, which may be null.
 */
package b.lib.common.events;

import android.os.Bundle;

/**
 * Receives the events of an {@link EventBus}.
 */
public interface EventListener<E extends Enum<E>> {
    void onEvent(E event, Bundle params);
}
