/*
 * Base for result contracts, whose parseResult maps a result Intent and code to a value; it also
 * wraps Context.getDrawable.
 */
package compat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

// Turns an activity result into the value that the result callback receives.
public abstract class ResultContract {

    public abstract Object parseResult(Intent data, int resultCode);

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
