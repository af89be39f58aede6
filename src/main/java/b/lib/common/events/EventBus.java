/*
 * Maps each constant of an enum class to its own Android broadcast action. broadcastIntent builds
 * the Intent a sender broadcasts, and register subscribes one listener to every constant through
 * the stored context. Each register call adds a fresh receiver per constant, so a listener
 * registered twice hears each event twice.
 */
package b.lib.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Carries the constants of an enum as broadcasts: each constant has its own action.
 */
public class EventBus<E extends Enum<E>> {
    private Context context;
    private Class<E> eventClass;

    public EventBus(Context context, Class<E> eventClass) {
        this.context = context;
        this.eventClass = eventClass;
    }

    private static String action(Enum<?> event) {
        // getDeclaringClass keeps constants with bodies on their enum's name: constant RED of
        // top-level enum x.Color gives x.Color.RED.
        return event.getDeclaringClass().getName() + "." + event.name();
    }

    public static Intent broadcastIntent(Enum<?> event) {
        return new Intent(action(event));
    }

    /**
     * Registers a receiver on the bus's context for each constant; the broadcast's extras are
     * handed on as the event's params.
     */
    public void register(final EventListener<E> listener) {
        for (final E event : eventClass.getEnumConstants()) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listener.onEvent(event, intent.getExtras());
                }
            }, new IntentFilter(action(event)));
        }
    }
}
