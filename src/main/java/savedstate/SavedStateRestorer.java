/*
 * Observes an owner's lifecycle: it registers a callback under a key on start, unregisters it on
 * stop and calls owner.e(key) on destroy. On each start it also delivers any result stored for the
 * key. A raw entry from owner.f goes first, then a PendingResult read from the owner.g bundle and
 * parsed by the ResultContract. Each result is removed as it is delivered, so it reaches the
 * callback only once.
 */
package savedstate;

import android.os.Bundle;

import androidx.activity.q_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bundles.BundleReader;

import compat.ResultContract;

import java.util.LinkedHashMap;

public final class SavedStateRestorer implements LifecycleEventObserver {
    public final q_2 owner;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract stateSaver;

    public SavedStateRestorer(
            q_2 owner, String key, ResultCallback callback,
            ResultContract stateSaver) {
        this.owner = owner;
        this.key = key;
        this.callback = callback;
        this.stateSaver = stateSaver;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (Lifecycle.Event.ON_START == event) {
            owner.e.put(key, new CallbackEntry(
                    callback,
                    stateSaver));
            LinkedHashMap restored = owner.f;
            Bundle bundle = owner.g;
            // Both sources are checked, so a single start can deliver two results.
            if (restored.containsKey(key)) {
                Object entry = restored.remove(key);
                callback.onResult(entry);
            }
            PendingResult bundledState = (PendingResult) BundleReader.readParcelable(key, bundle);
            if (bundledState != null) {
                // The result is removed from the bundle before delivery, so a later start does not
                // read it again.
                bundle.remove(key);
                callback.onResult(stateSaver.parseResult(bundledState.data,
                        bundledState.resultCode));
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            owner.e.remove(key);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            owner.e(key);
        }
    }
}
