package com.pelvovik.database;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A small store of downloaded resources: one JSON object per key, kept in the app's preferences
 * (file "pelvovik_&lt;name&gt;"). CollectUtils.init gives it the context.
 */
public abstract class ResourceData<T> {
    private static Context sContext;
    private final String mName;

    ResourceData(String name) {
        mName = name;
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return sContext.getSharedPreferences("pelvovik_" + mName, Context.MODE_PRIVATE);
    }

    abstract String key(T item);

    abstract JSONObject toJson(T item) throws JSONException;

    abstract T fromJson(JSONObject json);

    /** Adds the item, or replaces the one with its key. */
    public void replace(T item) {
        try {
            prefs().edit().putString(key(item), toJson(item).toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    List<T> all() {
        List<T> list = new ArrayList<>();
        if (sContext == null) {
            return list;
        }
        for (Iterator<?> it = prefs().getAll().values().iterator(); it.hasNext(); ) {
            try {
                list.add(fromJson(new JSONObject((String) it.next())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
