// Stand-in for the bridge library's activity: the subclass fills C before onCreate, which builds
// the bridge z and shows its WebView; back presses go through the dispatcher that g() returns.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the plain Activity, unlike Capacitor's BridgeActivity, which extends AppCompatActivity.
 */
public class BridgeActivity extends Activity {
    public final Builder C = new Builder();
    public f_2 z;
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        z = new f_2(this, C.b, C.e);
        setContentView(z.k);
    }

    public OnBackPressedDispatcher g() {
        return backDispatcher;
    }

    @Override
    public void onBackPressed() {
        g().c();
    }

    /** b: the plugin classes; e: the WebView listeners. */
    public static final class Builder {
        public final List<Class<? extends Plugin>> b = new ArrayList<>();
        public final List<Object> e = new ArrayList<>();
    }
}
