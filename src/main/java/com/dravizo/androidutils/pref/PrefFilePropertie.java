package com.dravizo.androidutils.pref;

import android.content.Context;

/**
 * @param <T> the type of object stored in the shared preferences
 */
public abstract class PrefFilePropertie<T> {

    private final Context context;

    private final String prefFileName;
    private final String prefName;

    /**
     * Cached copy of the stored value. Only the constructor and setValue change it. The file is
     * never re-read, so edits made outside this object are not seen here.
     */
    private T value;

    /**
     * @param context the Context object
     * @param prefFileName the SharedPreferences file name that will contain this pref value
     * @param prefName the preference name
     * @param defaultValue the default value for this pref
     */
    protected PrefFilePropertie(Context context, String prefFileName, String prefName, T defaultValue) {
        super();
        this.context = context;
        this.prefFileName = prefFileName;
        this.prefName = prefName;

        // This calls the subclass hook while the object is still being built. Subclass fields are
        // not yet set, so implementations must work only from the arguments.
        this.value = this.readValue(this.context, this.prefFileName, this.prefName, defaultValue);
    }

    /**
     * Get the value
     * <p>
     * Possibly doesn't match the underlying shared pref value if
     * the shared pref was modified other than through this class
     * @return the current value
     */
    public T getValue() {
        return this.value;
    }

    /**
     * Set and save the value
     * @param value the new value to set
     */
    public void setValue(T value) {
        // The cache is updated before the write. If writeValue throws, getValue already returns
        // the new value even though the file may not hold it.
        this.value = value;
        this.writeValue(this.context, this.prefFileName, this.prefName, this.value);
    }

    /**
     * @param context the Context object
     * @param prefFileName the SharedPreferences file name that will contain this pref value
     * @param prefName the preference name
     * @param defaultValue the default value for this pref
     * @return the shared pref value
     */
    protected abstract T readValue(Context context, String prefFileName, String prefName, T defaultValue);

    /**
     * @param context the Context object
     * @param prefFileName the SharedPreferences file name that will contain this pref value
     * @param prefName the preference name
     * @param value the value to write
     */
    protected abstract void writeValue(Context context, String prefFileName, String prefName, T value);
}
