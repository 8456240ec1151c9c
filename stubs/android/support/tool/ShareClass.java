// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.SharedPreferences;
import android.support.custom.ext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Persists the public, non-static int/long/float/double/boolean/String fields of an object in a
 * Share, one key per field name. Other fields (lists, contexts) are left alone.
 */
public class ShareClass {
    private final Share share;

    public ShareClass(Share share) {
        this.share = share;
    }

    private static boolean stored(Field field) {
        Class<?> t = field.getType();
        return !Modifier.isStatic(field.getModifiers()) && (t == int.class || t == long.class || t == float.class
                || t == double.class || t == boolean.class || t == String.class);
    }

    /** Fills the target's fields from the store (fields without a stored value keep theirs). */
    public void getAll(Object target) {
        SharedPreferences p = share.preferences;
        for (Field field : target.getClass().getFields()) {
            if (!stored(field) || !p.contains(field.getName())) continue;
            String key = field.getName();
            Class<?> t = field.getType();
            try {
                if (t == int.class) field.setInt(target, p.getInt(key, 0));
                else if (t == long.class) field.setLong(target, p.getLong(key, 0));
                else if (t == float.class) field.setFloat(target, p.getFloat(key, 0));
                else if (t == double.class) field.setDouble(target, Double.longBitsToDouble(p.getLong(key, 0)));
                else if (t == boolean.class) field.setBoolean(target, p.getBoolean(key, false));
                else field.set(target, p.getString(key, null));
            } catch (IllegalAccessException | ClassCastException e) {
                ext.error("ShareClass " + key + ": " + e);
            }
        }
    }

    /** Stores every field of the source. */
    public void setAll(Object source) {
        SharedPreferences.Editor editor = share.preferences.edit();
        for (Field field : source.getClass().getFields()) {
            if (stored(field)) put(editor, field, source);
        }
        editor.apply();
    }

    /** Sets one field by name and stores it. */
    public void setValue(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getField(name);
            field.set(target, value);
            SharedPreferences.Editor editor = share.preferences.edit();
            if (stored(field)) put(editor, field, target);
            editor.apply();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            ext.error("ShareClass " + name + ": " + e);
        }
    }

    private static void put(SharedPreferences.Editor editor, Field field, Object source) {
        String key = field.getName();
        try {
            Object v = field.get(source);
            if (v instanceof Integer) editor.putInt(key, (Integer) v);
            else if (v instanceof Long) editor.putLong(key, (Long) v);
            else if (v instanceof Float) editor.putFloat(key, (Float) v);
            else if (v instanceof Double) editor.putLong(key, Double.doubleToLongBits((Double) v));
            else if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
            else if (v == null) editor.remove(key);
            else editor.putString(key, (String) v);
        } catch (IllegalAccessException e) {
            ext.error("ShareClass " + key + ": " + e);
        }
    }
}
