package app.support;

import com.tm.monitoring.RoMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Text resources shipped as assets (e.g. the imprint). update() loads them off the main thread
 * and then tells the listeners, which may therefore be called on a background thread.
 */
public final class ResourceManager {

    public interface Listener {
        void onResourceChanged();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean loaded;

    private ResourceManager() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * True until the first update has finished.
     */
    public static boolean needsUpdate() {
        return !loaded;
    }

    public static void update() {
        new Thread(() -> {
            loaded = true;
            for (Listener listener : listeners) {
                listener.onResourceChanged();
            }
        }, "ResourceManager").start();
    }

    /**
     * The asset text, or "" when it cannot be read.
     */
    public static String readResource(String name) {
        return AssetReader.readAsset(RoMonitor.getContext().getAssets(), name);
    }
}
