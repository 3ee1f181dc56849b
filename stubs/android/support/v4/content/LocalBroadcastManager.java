// Stand-in for the support library's android.support.v4.content.LocalBroadcastManager (support-v4,
// which no registry here serves), called by the Paho Android service (MqttAndroidClient, MqttService):
// broadcasts within the process, handed to the receivers whose filter matches, on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.appContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Object[]{receiver, filter});
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            registrations.removeIf(registration -> registration[0] == receiver);
        }
    }

    /** True when at least one receiver matched; each gets the intent later on the main thread. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matching = new ArrayList<>();
        synchronized (registrations) {
            for (Object[] registration : registrations) {
                IntentFilter filter = (IntentFilter) registration[1];
                if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matching.add((BroadcastReceiver) registration[0]);
                }
            }
        }
        for (final BroadcastReceiver receiver : matching) {
            mainHandler.post(() -> receiver.onReceive(appContext, intent));
        }
        return !matching.isEmpty();
    }
}
