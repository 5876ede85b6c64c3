package com.dravizo.view.page.campusguide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

/**
 * Custom component used to display option buttons in the campus guide
 * page
 */
public class CampusGuideOptionView extends FrameLayout {
	
    private WebImageView backgroundImageView;
    private View backgroundView;
    private TextView titleTextView;
    
    private float padding = 0;
	
	/**
	 * Constructor
	 * @param context the android context
	 */
	public CampusGuideOptionView(Context context) {
		super(context);
        this.init(context, null);
	}
	
	/**
	 * Constructor
	 * @param context the android context
	 * @param attrs the custom layout attributes
	 */
	public CampusGuideOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.init(context, attrs);
	}
	
	/**
	 * Constructor
	 * @param context the android context
	 * @param attrs the custom layout attributes
	 * @param defStyleAttr the default style attributes
	 */
	public CampusGuideOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        this.init(context, attrs);
	}
	
	
	/**
	 * Method called in every constructor
	 * Initializes some attributes and the view inflation
	 * @param context the android context
	 * @param attrs the custom layout attributes
	 */
	private void init(Context context, AttributeSet attrs) {

    	// FrameLayout is created not to draw itself, and the framework can then skip draw() for
    	// it. Without this line the white fill and the rounded border in draw() would never
    	// appear.
    	this.setWillNotDraw(false);
    	this.padding = this.getResources().getDimension(R.dimen.campus_guide_options_padding);
		
		int backgroundColor = Color.WHITE;
		// -1 means "no image". The image setter ignores it, so the image view keeps whatever its
		// layout gives it.
		int backgroundImageResId = -1;
		CharSequence titleText = null;
		
        if (attrs != null) {
            //get the custom attributes
        	TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CampusGuideOptionView, 0, 0);
            try {
            	// These indexes follow the attribute order of the CampusGuideOptionView styleable.
            	// Adding or renaming attributes there can shift which value each index reads.
            	backgroundColor = a.getColor(1, Color.WHITE);
            	backgroundImageResId = a.getResourceId(0, -1);
            	titleText = a.getText(2);
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                a.recycle();
            }
        }
        
        
        //inflate the view
        AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_campus_guide_option, this, true);
        
        this.backgroundImageView = findViewById(R.id.component_campus_guide_option_background_image_view);
        this.backgroundView = findViewById(R.id.component_campus_guide_option_background_view);
        this.titleTextView = findViewById(R.id.component_campus_guide_option_title_textview);
        
        View viewToDarken = findViewById(R.id.component_campus_guide_option_foreground_view);
        OLLRFBGDrawable.createRoundDarkBgLightBorder(viewToDarken);
        
        // These setters use the child views, so they must run after the layout is inflated and the
        // fields are looked up.
        this.setCampusGuideOptionViewBackgroundColor(backgroundColor);
        this.setCampusGuideOptionViewBackgroundImageResId(backgroundImageResId);
        this.setCampusGuideOptionViewTitleText(titleText);
	}
	
	
	/**
	 * Set the current background image for this view
	 * Ignored when the resource id is -1
	 * @param resId the resource id
	 */
	private void setCampusGuideOptionViewBackgroundImageResId(int resId) {
    	if(resId != -1) {
    		this.backgroundImageView.setImageResource(resId);
    	}
		
	}
	
	
	/**
	 * Method called to draw the view
	 * Used to add the rounded border
	 */
	@Override
    public void draw(Canvas canvas) {
		// Drawing order matters: a white fill first, then the children, then the border on top so
		// the children never cover it.
		Paint paint = new Paint();

	    //draw background
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
        
        super.draw(canvas);
        
	    //draw the border
	    paint.setAntiAlias(true);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(this.padding);
	    
	    float curve = AndroidUtils.dipToPixels(this.getContext(), 8);
	    // A stroke is centred on its path, so the rectangle is inset by half the stroke width to
	    // keep the whole border inside the view. With padding 8px the rectangle runs from 4 to
	    // width-4, and the stroke covers 0..8 at each edge.
	    float halfPadding = this.padding / 2;

	    canvas.drawRoundRect(new RectF(halfPadding, halfPadding, this.getWidth() - halfPadding, this.getHeight() - halfPadding), curve, curve, paint);
	}
	
	
	// setters for outside use
	
	public void setCampusGuideOptionViewBackgroundColor(int color) {
		this.backgroundView.setBackgroundColor(color);
	}
	public void setCampusGuideOptionViewBackgroundImageBitmapURL(String url) {
		this.backgroundImageView.setBitmapUrl(url);
	}
	public void setCampusGuideOptionViewTitleText(@Nullable CharSequence text) {
		// A null or empty title hides the text view entirely rather than showing an empty label.
		if (text == null || Utils.isStringNullOrEmpty(text.toString())) {
			this.titleTextView.setVisibility(GONE);
			return;
		}
		
		this.titleTextView.setVisibility(VISIBLE);
		this.titleTextView.setText(text);
	}
}
