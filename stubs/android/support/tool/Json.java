// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object with short typed getters; missing values read as 0, false, "", an empty Json or list. */
public class Json {
    private final JSONObject object;

    public Json() {
        this(new JSONObject());
    }

    /** Parses JSON object text; bad text gives an empty Json. */
    public Json(String text) {
        this(parse(text));
    }

    private Json(JSONObject object) {
        this.object = object;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public Json put(String key, Object value) {
        try {
            object.put(key, value instanceof Json ? ((Json) value).object : value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public int i(String key) {
        return object.optInt(key, 0);
    }

    public float f(String key) {
        return (float) object.optDouble(key, 0);
    }

    /** true, "true" or a non-zero number. */
    public boolean b(String key) {
        Object v = object.opt(key);
        return v instanceof Number ? ((Number) v).doubleValue() != 0 : object.optBoolean(key, false);
    }

    public String s(String key) {
        return s(key, "");
    }

    public String s(String key, String def) {
        return object.isNull(key) ? def : object.optString(key, def);
    }

    public Json j(String key) {
        JSONObject child = object.optJSONObject(key);
        return child == null ? new Json() : new Json(child);
    }

    public ArrayList<Json> getJsonList(String key) {
        return list(object.optJSONArray(key));
    }

    public static ArrayList<Json> loadList(String text) {
        try {
            return list(new JSONArray(text));
        } catch (JSONException | NullPointerException e) {
            return new ArrayList<>();
        }
    }

    private static ArrayList<Json> list(JSONArray array) {
        ArrayList<Json> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) list.add(new Json(item));
        }
        return list;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
