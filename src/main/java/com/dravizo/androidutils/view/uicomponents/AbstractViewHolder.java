package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Base class for ViewHolders
 *
 * @param <C>
 *            context
 * @param <T>
 *            content class
 */
public abstract class AbstractViewHolder<C, T> {
    
    
    /**
     * The root view that "contains" this ViewHolder. This view has already set the tag of this ViewHolder instance to allow the static methods declared below to retrieve the specific ViewHolder instance contained in a convertView
     */
    @NonNull
    public final View rootView;
    
    
    /**
     * Creates a ViewHolder whose root view is inflated by inflateView
     * 
     * @param context
     *            the context that will be used to inflate the root view
     * @param parent
     *            the parent view parameter, used for when holding views for an element of the listview, ignore for dialogs
     */
    public AbstractViewHolder(C context, ViewGroup parent) {
        // inflateView runs before subclass field initializers, so it may use only its parameters;
        // a null return fails at setTag.
        this.rootView = this.inflateView(context, parent);
        // getViewHolder reads this tag back from a recycled convertView; replacing the root view's
        // tag elsewhere breaks recycling.
        this.rootView.setTag(this);
    }
    
    /**
     * Method used by subclasses to inflate their root view layout
     * 
     * @param context the context used to inflate the view
     * @param parent the parent view group
     * @return the inflated view
     */
    @NonNull
    protected abstract View inflateView(C context, ViewGroup parent);
    
    /**
     * Method used by subclasses to provide their layout resource ID
     * 
     * @return layout resource ID
     */
    protected abstract int getLayoutResId();
    
    /**
     * Method used by subclasses to update their held instances with the provided content
     * 
     * @param content the content to display
     */
    protected abstract void setViewHolderContent(T content);
    
    
    /**
     * Method used when calling {@link android.widget.BaseAdapter#getView(int, View, ViewGroup)} methods
     * Assumes that the view used when creating instances of instances extending AbstractViewHolder has the following tag: new ViewHolderClassName(context, parentView)
     * 
     * @param viewHolderClass the ViewHolder class to instantiate
     * @param context the context
     * @param parent the parent view group
     * @param convertView the view to recycle, or null
     * @param content the content to display
     * @return the root view of a new or recycled AbstractViewHolder
     */
    public static <C, T, V extends AbstractViewHolder<C, T>> View getViewHolderRootView(Class<V> viewHolderClass, C context, ViewGroup parent, View convertView, T content) {
        // Throws NullPointerException when getViewHolder returns null.
        return getViewHolder(viewHolderClass, context, parent, convertView, content).rootView;
    }
    
    
    
    /**
     * Method used when calling {@link android.widget.BaseAdapter#getView(int, View, ViewGroup)} methods
     * Assumes that the view used when creating instances of instances extending AbstractViewHolder has the following tag: new ViewHolderClassName(context, parentView)
     * 
     * @param viewHolderClass the ViewHolder class to instantiate
     * @param context the context
     * @param parent the parent view group
     * @param convertView the view to recycle, or null
     * @param content the content to display
     * @return a new or recycled AbstractViewHolder
     */
    @SuppressWarnings({ "unchecked", "boxing" })
    protected static <C, T, V extends AbstractViewHolder<C, T>> V getViewHolder(Class<V> viewHolderClass, C context, ViewGroup parent, View convertView, T content) {
        if (convertView == null) {
            try {
                
                Constructor<V> constructor = null;
                // Takes the first declared two-argument constructor whose first parameter accepts
                // the context's runtime class and whose second is ViewGroup or a supertype.
                // Declaration order is unspecified, so with several matches the choice is not
                // fixed.
                for (Constructor<?> c : viewHolderClass.getDeclaredConstructors()) {
                    if (c != null) {
                        Class<?>[] parameterTypes = c.getParameterTypes();
                        if (parameterTypes.length == 2 &&
                                parameterTypes[0].isAssignableFrom(context.getClass()) &&
                                parameterTypes[1].isAssignableFrom(ViewGroup.class)) {
                            if (!c.isAccessible()) {
                                c.setAccessible(true);
                            }
                            constructor = (Constructor<V>) c;
                            break;
                        }
                    }
                }
                
                // If no constructor matched, constructor is null and the resulting exception, like
                // any thrown by the constructor, ends in the catch block, which returns null.
                V viewHolder = constructor.newInstance(context, parent);
                viewHolder.setViewHolderContent(content);
                return viewHolder;
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        } else {
            @SuppressWarnings("rawtypes")
            V viewHolder = (V) convertView.getTag();
            viewHolder.setViewHolderContent(content);
            return viewHolder;
        }
    }
    
}
