package com.dravizo.androidutils.pref;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Binds one Integer key in a named SharedPreferences file. The value is read once, in the base
 * constructor, so getValue shows the file as it was then or as of the last setValue.
 */
public class IntegerPrefFilePropertie extends PrefFilePropertie<Integer> {

    /**
     * @param context the Context object
     * @param prefFileName the SharedPreferences file name that will contain this pref value
     * @param prefName the preference name
     * @param defaultValue the default value for this pref
     */
    public IntegerPrefFilePropertie(Context context, String prefFileName, String prefName, Integer defaultValue) {
        super(context, prefFileName, prefName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.androidutils.pref.PrefFilePropertie#readValue(android.content.Context, java.lang.String, java.lang.String,
     * java.lang.Object)
     */
    @Override
    protected Integer readValue(Context context, String prefFileName, String prefName, Integer defaultValue) {
        // Runs from the base constructor before this class's constructor body, so it may rely only
        // on its arguments and never on fields of this class.
        return AndroidUtils.getSharedPreferenceInteger(context, prefFileName, prefName, defaultValue);
    }

    /*
     * (non-Javadoc)
     * @see com.dravizo.androidutils.pref.PrefFilePropertie#writeValue(android.content.Context, java.lang.String, java.lang.String,
     * java.lang.Object)
     */
    @Override
    protected void writeValue(Context context, String prefFileName, String prefName, Integer value) {
        AndroidUtils.writeIntegerSharedPreference(context, prefFileName, prefName, value);
    }

}
