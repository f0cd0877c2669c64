/*
 * Receives the string result of an evaluateJavascript call. In mode 2 it parses the localStorage
 * snapshot the page returned and keeps only the pairs that PreferenceUtils.filterPrefs passes.
 * Those pairs are written into a private SharedPreferences file, and every other mode does
 * nothing. Parse errors are swallowed, so a malformed answer leaves the backup untouched.
 */
package app.valdelor.ios;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import support.PreferenceUtils;

// ValueCallback for evaluateJavascript results; mode 2 backs up the localStorage pairs that
// MainActivity.saveLocalStorage read.
public final class BackupCallback implements ValueCallback<String> {
  public final int mode;
  public final MainActivity activity;

  public BackupCallback(int mode, MainActivity activity) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onReceiveValue(String result) {
    switch (mode) {
      case 2: {
        try {
          // The result is a JSON literal: a string holding the object's JSON, or null when
          // localStorage threw.
          Object value = new JSONTokener(result).nextValue();
          // JSONTokener turns a JSON null into JSONObject.NULL, which is not a String, so a null
          // answer stops here with no change.
          if (!(value instanceof String)) return;
          JSONObject stored = new JSONObject((String) value);
          Map<String, Object> pairs = new HashMap<>();
          for (Iterator<String> keys = stored.keys(); keys.hasNext();) {
            String key = keys.next();
            pairs.put(key, stored.get(key));
          }
          Map<String, String> kept = PreferenceUtils.filterPrefs(pairs);
          // Nothing known: the backup stays as it was.
          if (kept.isEmpty()) return;
          // BridgeWebViewClient.onPageFinished seeds localStorage from this file.
          SharedPreferences.Editor backup = activity.getSharedPreferences("hexsweeper_backup", Context.MODE_PRIVATE).edit();
          // Keys are written over one at a time, and keys missing from this snapshot stay in the
          // file because nothing is cleared first.
          for (Map.Entry<String, String> e : kept.entrySet()) backup.putString(e.getKey(), e.getValue());
          // apply() commits to memory at once and writes to disk in the background.
          backup.apply();
        } catch (JSONException ignored) {}
        break;
      }
    }
  }
}
