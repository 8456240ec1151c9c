// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file. */
public class Share {
    final SharedPreferences preferences;

    public Share(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
