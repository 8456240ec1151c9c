package belveza;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts between engine parts: a sent intent goes to every registered receiver
 * whose filter matches its action.
 */
public final class BroadcastHelper {
    private static final BroadcastHelper instance = new BroadcastHelper();
    private final List<Object[]> receivers = new ArrayList<>();

    public static BroadcastHelper getInstance() {
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i)[0] == receiver) receivers.remove(i);
        }
    }

}
