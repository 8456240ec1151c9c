/*
 * A singleton registry of receivers and their filters. sendBroadcast calls onReceive directly, on
 * the caller's thread, for each receiver whose filter has the intent's action. Registering the
 * same receiver again replaces its filter, and receivers are called in the order they were first
 * registered.
 */
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process broadcasts: receivers registered here get matching intents at once, on the sending
 * thread.
 */
public class LocalBroadcaster {
    private static final LocalBroadcaster instance = new LocalBroadcaster();
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    public static LocalBroadcaster getInstance() {
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Returns how many receivers took the intent. */
    public int sendBroadcast(Context context, Intent intent) {
        Map<BroadcastReceiver, IntentFilter> copy;
        synchronized (this) {
            // Dispatches over a copy taken under the lock, so receivers can register or unregister
            // during onReceive without breaking the loop, and no lock is held while they run.
            copy = new LinkedHashMap<>(receivers);
        }
        int n = 0;
        for (Map.Entry<BroadcastReceiver, IntentFilter> e : copy.entrySet()) {
            // Only the action is matched; the filter's data, type and categories play no part.
            if (e.getValue().hasAction(intent.getAction())) {
                e.getKey().onReceive(context, intent);
                n++;
            }
        }
        return n;
    }
}
