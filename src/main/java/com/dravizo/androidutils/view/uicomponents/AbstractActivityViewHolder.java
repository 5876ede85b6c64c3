package com.dravizo.androidutils.view.uicomponents;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract class for ViewHolder that works with an activity context
 */
public abstract class AbstractActivityViewHolder<T> extends AbstractViewHolder<Activity, T> {
    
    /**
     * Creates a ViewHolder whose root view is inflated from the layout returned by getLayoutResId()
     * 
     * @param activity
     *            the activity that will be used to inflate the root view
     * @param parent
     *            the parent view group passed to the inflater
     */
    public AbstractActivityViewHolder(Activity activity, ViewGroup parent) {
        // inflateView runs inside the base constructor, before this subclass's own field
        // initializers, so getLayoutResId() must not depend on instance fields.
        super(activity, parent);
    }
    
    
    /**
     * Implementation of the inflate method of the parent class. Inflates the root view with the activity layout inflater.
     */
    @NonNull
    @Override
    protected View inflateView(Activity activity, ViewGroup parent) {
        // attachToRoot is false so the inflated layout itself is returned and tagged; parent only
        // supplies layout params and is left unchanged.
        return activity.getLayoutInflater().inflate(this.getLayoutResId(), parent, false);
    }
    
}
