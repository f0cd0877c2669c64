// Stand-in for the activity library's back dispatcher: a back press goes to the last enabled
// callback, else to the activity's default back, which finishes it.
package androidx.activity;

import android.app.Activity;

import androidx.fragment.app.m_2;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {
    private final Activity activity;
    private final List<m_2> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Activity activity) {
        this.activity = activity;
    }

    /** The callbacks live as long as the activity, the only owner here. */
    public void a(Object owner, m_2 callback) {
        // The owner is ignored, unlike the activity library, which drops the callback when the
        // owner's lifecycle is destroyed.
        callbacks.add(callback);
    }

    public void c() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).a) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        activity.finish();
    }
}
