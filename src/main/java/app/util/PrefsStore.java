/*
 * Stores and reads typed values by key, choosing the SharedPreferences getter or putter from the
 * runtime type of the value passed in. One Editor, made in the constructor, is reused by every
 * write.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Thin wrapper over one SharedPreferences file, opened with MODE_PRIVATE. Every write is
 * committed at once.
 */
public class PrefsStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    public PrefsStore(Context ctx,String name){
        prefs = ctx.getSharedPreferences(name,Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void clearAll(){
        editor.clear();
        editor.commit();
    }

    public Boolean contains(String key){
        return prefs.contains(key);
    }

    public Map<String,?> getAll(){
        return prefs.getAll();
    }

    /**
     * The default decides the getter: get("n", 0) calls getInt and returns an Integer. A null or
     * other default reads a string with null as its default. A stored value of a different type
     * makes SharedPreferences throw ClassCastException.
     */
    public Object get(String key,Object defValue){
        if (defValue instanceof String) {
            return prefs.getString(key,(String)defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key,(Integer)defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key,(Boolean)defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key,(Float)defValue);
        } else if(defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else {
            return prefs.getString(key,null);
        }
    }

    public void put(String key,Object value){
        if (value instanceof String) {
            editor.putString(key,(String)value);
        } else if (value instanceof Integer) {
            editor.putInt(key,(Integer)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key,(Boolean)value);
        } else if (value instanceof Float) {
            editor.putFloat(key,(Float)value);
        } else if(value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are saved as their toString text, so reading them back yields a String.
            editor.putString(key,value.toString());
        }
        editor.commit();
    }

    public void remove(String key){
        editor.remove(key);
        editor.commit();
    }

}
