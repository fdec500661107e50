/*
 * Saves two content URIs as strings in one private preferences file and reads them back. Each
 * getter returns Uri.EMPTY, never null, when its key has not been written.
 */
package com.rallevik.builderformcpe.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class SharedPreference {

    public static final String PREFS_NAME = "MINECRAFT_AUTO_BUILDER_APP";
    public static final String MOJANG_URI = "MOJANG_URI";
    public static final String MOJANG_OLD_URI = "MOJANG_OLD_URI";

    public Uri getMojangUri(Context context){
        SharedPreferences myPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uri = myPrefs.getString(MOJANG_URI, "");
        // The stored string came from Uri.toString in the setter and is turned back into a Uri
        // with Uri.parse.
        if(!uri.isEmpty()) {
            return Uri.parse(uri);
        }
        return Uri.EMPTY;
    }
    public Uri getOldMojangUri(Context context){
        SharedPreferences myPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uri = myPrefs.getString(MOJANG_OLD_URI, "");
        if(!uri.isEmpty()) {
            return Uri.parse(uri);
        }
        return Uri.EMPTY;
    }
    public void setMojangUri(Context context, Uri value){
        // A null value is ignored and any earlier URI stays in place; this class offers no way to
        // clear a key.
        if(value != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(MOJANG_URI, value.toString());
            // apply writes to disk in the background, but later reads in the same process see the
            // new value right away.
            editor.apply();
        }
    }
    public void setOldMojangUri(Context context, Uri value){
        if(value != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(MOJANG_OLD_URI, value.toString());
            editor.apply();
        }
    }
}
