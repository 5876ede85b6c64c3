/*
 * A LinearLayout that shows a TextView next to an image view made by a subclass, with the image on
 * the side chosen by whichever drawable resource id is set. The image's size is a total size minus
 * its margins. The two-argument constructor reads these values once from XML; after that, each
 * setter that changes a value calls rebuildUI. rebuildUI removes the children and adds the same
 * two views back with new layout params. Subclasses create the image view in createImageView and
 * load a resource into it in setImageResourceResId.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.R;

/**
 * Button which consists  of a TextView and of a scaled Drawable (ImageView)
 * 
 * Note that there is a matching style declaration ButtonWithScaledDrawable (see <declare-styleable> usages and attrs.xml)
 *
 * @param <T> the type of the view displaying the drawable
 */
public abstract class AbstractButtonWithScaledDrawable<T extends View> extends LinearLayout {
    
    /**
     * Kept so that rebuildUI can give the inner TextView the same XML attributes as this layout;
     * null for buttons created in code.
     */
    private final AttributeSet attrs;
    private TextView textView;
    /**
     * Created together with textView on the first rebuildUI and reused after that.
     */
    private T imageView;
    
    
    /**
     * Zero means no drawable on that side; rebuildUI uses the first non-zero id in the order left,
     * right, top, bottom.
     */
    private int drawableTopResId = 0;
    private int drawableLeftResId = 0;
    private int drawableBottomResId = 0;
    private int drawableRightResId = 0;
    
    /**
     * Pixel size of the image area including its margins; the image view gets this size minus the
     * two margins on the same axis.
     */
    private int drawableWidthWithMargins = 0, drawableHeightWithMargins = 0;
    private int drawableMarginTop = 0, drawableMarginLeft = 0, drawableMarginBottom = 0, drawableMarginRight = 0;
    
    
    /**
     * Without attributes every drawable field stays zero, so the image view is added with zero
     * width and height until setters change the sizes.
     */
    public AbstractButtonWithScaledDrawable(Context context) {
        super(context);
        this.attrs = null;
        this.rebuildUI();
    }
    
    public AbstractButtonWithScaledDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        
        // Read with no default style, so any attribute missing from the XML keeps the default of
        // 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(this.attrs, R.styleable.ButtonWithScaledDrawable, 0, 0);
        try {
            this.drawableTopResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableTop, 0);
            this.drawableLeftResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableLeft, 0);
            this.drawableBottomResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableBottom, 0);
            this.drawableRightResId = a.getResourceId(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableRight, 0);
            
            this.drawableWidthWithMargins = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableWidthWithMargins, 0);
            this.drawableHeightWithMargins = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableHeightWithMargins, 0);
            
            this.drawableMarginTop = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginTop, 0);
            this.drawableMarginLeft = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginLeft, 0);
            this.drawableMarginBottom = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginBottom, 0);
            this.drawableMarginRight = a.getDimensionPixelSize(R.styleable.ButtonWithScaledDrawable_buttonScaledDrawableMarginRight, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            a.recycle();
        }
        
        // Runs only after the fields are read, so the first layout uses the XML values.
        this.rebuildUI();
    }
    
    
    
    /**
     * Builds the children from the current field values only, so the result does not depend on the
     * order in which setters were called.
     */
    private void rebuildUI() {
        //clean original layout
        this.removeAllViews();
        
        // Both children are created only on the first call; later rebuilds reuse them, so text and
        // state set on them are kept.
        if (this.textView == null) {
            //create new elements if necessary
            this.textView = new TextView(this.getContext(), this.attrs);
            // The inner TextView gets the same attrs as this layout, so background and padding
            // from the XML would also apply to it; these calls reset them on the inner view.
            this.textView.setLinksClickable(false);
            this.textView.setAutoLinkMask(0);
            this.textView.setBackgroundDrawable(null);
            this.textView.setPadding(0, 0, 0, 0);
            this.textView.setVisibility(VISIBLE);
            
            this.imageView = this.createImageView(this.getContext());
        }
        
        //compute drawable orientation and id
        int orientation;
        int drawableResId;
        // With more than one id set, the earlier one wins: left and top set gives a horizontal
        // layout with the left drawable, and the top id is ignored.
        if (this.drawableLeftResId != 0) {
            drawableResId = this.drawableLeftResId;
            orientation = HORIZONTAL;
        } else if (this.drawableRightResId != 0) {
            drawableResId = this.drawableRightResId;
            orientation = HORIZONTAL;
        } else if (this.drawableTopResId != 0) {
            drawableResId = this.drawableTopResId;
            orientation = VERTICAL;
        } else if (this.drawableBottomResId != 0) {
            drawableResId = this.drawableBottomResId;
            orientation = VERTICAL;
        } else {
            //no drawable: keep the current orientation
            orientation = this.getOrientation();
            drawableResId = 0;
        }
        
        //compute image position and dimension
        int imagePosition = (this.drawableLeftResId != 0 || this.drawableTopResId != 0)?0:1;
        int layoutWidth;
        int layoutHeight;
        // The text gets size 0 on the main axis with weight 1, so it fills whatever the image
        // leaves, and the full size on the cross axis.
        if (orientation == HORIZONTAL) {
            layoutWidth = 0;
            layoutHeight = LayoutParams.MATCH_PARENT;
        } else {
            layoutWidth = LayoutParams.MATCH_PARENT;
            layoutHeight = 0;
        }
        LayoutParams textViewLayoutParams = new LayoutParams(layoutWidth, layoutHeight);
        textViewLayoutParams.weight = 1;
        // No margins on the text, so only the image margins separate the two views.
        textViewLayoutParams.topMargin = 0;
        textViewLayoutParams.leftMargin = 0;
        textViewLayoutParams.bottomMargin = 0;
        textViewLayoutParams.rightMargin = 0;
        
        this.setOrientation(orientation);
        this.addView(this.textView, textViewLayoutParams);
        
        //set imageView params
        int imageWidth = this.drawableWidthWithMargins - this.drawableMarginLeft - this.drawableMarginRight;
        int imageHeight = this.drawableHeightWithMargins - this.drawableMarginTop - this.drawableMarginBottom;
        LayoutParams imageViewLayoutParams = new LayoutParams(imageWidth, imageHeight);
        imageViewLayoutParams.topMargin = this.drawableMarginTop;
        imageViewLayoutParams.leftMargin = this.drawableMarginLeft;
        imageViewLayoutParams.bottomMargin = this.drawableMarginBottom;
        imageViewLayoutParams.rightMargin = this.drawableMarginRight;
        // The text view was already added, so index 0 puts the image first and index 1 puts it
        // last.
        this.addView(this.imageView, imagePosition, imageViewLayoutParams);
        
        
        // With no resource id the image view is still added at its computed size, but its content
        // is left as it is.
        if (drawableResId != 0) {
            this.setImageResourceResId(this.imageView, drawableResId);
        }
    }
    
    /**
     * Called once, during the first rebuildUI, to create the view that shows the drawable.
     */
    protected abstract T createImageView(Context context);
    /**
     * Called on each rebuild that has a non-zero resource id, to show that drawable in the view
     * from createImageView.
     */
    protected abstract void setImageResourceResId(T imageView, int resId);
    
    
    /**
     * Never null once construction is done, because both constructors call rebuildUI.
     */
    public T getImageView() {
        return this.imageView;
    }
    
    
    /**
     * Set the text color of this button
     * 
     * @param color the text color
     * @see TextView#setTextColor(int)
     */
    public void setTextColor(int color) {
        if (this.textView != null) {
            this.textView.setTextColor(color);
        }
    }
    
    
    public void setText(String text) {
        if (this.textView != null) {
            this.textView.setText(text);
        }
    }
    
    
    
    /**
     * Applies the same visibility to both children as well as to the layout; the null checks cover
     * calls made before rebuildUI has created them.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (this.imageView != null) {
            this.imageView.setVisibility(visibility);
        }
        if (this.textView != null) {
            this.textView.setVisibility(visibility);
        }
    }

    /**
     * An id of -1 is ignored, leaving the current text; any other id is passed to the TextView as
     * a string resource.
     */
    public void setText(int textId) {
        if (textId != -1 && this.textView != null) {
            this.textView.setText(textId);
        }
    }


    /**
     * Like every setter below, this returns early when the value is unchanged, which avoids a
     * rebuild; otherwise it stores the value and rebuilds.
     */
    public void setDrawableBottomResId(int drawableBottomResId) {
        if (this.drawableBottomResId == drawableBottomResId) {
            return;
        }
        this.drawableBottomResId = drawableBottomResId;
        this.rebuildUI();
    }

    public void setDrawableHeightWithMargins(int drawableHeightWithMargins) {
        if (this.drawableHeightWithMargins == drawableHeightWithMargins) {
            return;
        }
        this.drawableHeightWithMargins = drawableHeightWithMargins;
        this.rebuildUI();
    }

    /**
     * A non-zero left id takes priority over the other three sides and makes the layout horizontal
     * with the image first.
     */
    public void setDrawableLeftResId(int drawableLeftResId) {
        if (this.drawableLeftResId == drawableLeftResId) {
            return;
        }
        this.drawableLeftResId = drawableLeftResId;
        this.rebuildUI();
    }

    public void setDrawableMarginBottom(int drawableMarginBottom) {
        if (this.drawableMarginBottom == drawableMarginBottom) {
            return;
        }
        this.drawableMarginBottom = drawableMarginBottom;
        this.rebuildUI();
    }

    public void setDrawableMarginLeft(int drawableMarginLeft) {
        if (this.drawableMarginLeft == drawableMarginLeft) {
            return;
        }
        this.drawableMarginLeft = drawableMarginLeft;
        this.rebuildUI();
    }

    public void setDrawableMarginRight(int drawableMarginRight) {
        if (this.drawableMarginRight == drawableMarginRight) {
            return;
        }
        this.drawableMarginRight = drawableMarginRight;
        this.rebuildUI();
    }

    public void setDrawableMarginTop(int drawableMarginTop) {
        if (this.drawableMarginTop == drawableMarginTop) {
            return;
        }
        this.drawableMarginTop = drawableMarginTop;
        this.rebuildUI();
    }

    public void setDrawableRightResId(int drawableRightResId) {
        if (this.drawableRightResId == drawableRightResId) {
            return;
        }
        this.drawableRightResId = drawableRightResId;
        this.rebuildUI();
    }

    /**
     * Only takes effect when left and right are both zero; it makes the layout vertical with the
     * image above the text.
     */
    public void setDrawableTopResId(int drawableTopResId) {
        if (this.drawableTopResId == drawableTopResId) {
            return;
        }
        this.drawableTopResId = drawableTopResId;
        this.rebuildUI();
    }

    /**
     * Value in pixels, margins included; the image width is this minus the left and right margins.
     */
    public void setDrawableWidthWithMargins(int drawableWidthWithMargins) {
        if (this.drawableWidthWithMargins == drawableWidthWithMargins) {
            return;
        }
        this.drawableWidthWithMargins = drawableWidthWithMargins;
        this.rebuildUI();
    }
    
}
