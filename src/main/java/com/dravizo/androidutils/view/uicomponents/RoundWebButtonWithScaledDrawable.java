package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;

/**
 * A button that is cropped to a round shape and sets it's drawable as an image from the web
 *
 */
public class RoundWebButtonWithScaledDrawable extends AbstractButtonWithScaledDrawable<WebRoundImageView>
{
    /**
     * The image view, instance generated in {@link #createImageView(Context)}
     */
    private WebRoundImageView imageView;
    
    /**
     * Constructor
     * @param context
     */
    public RoundWebButtonWithScaledDrawable ( Context context )
    {
        super( context );
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public RoundWebButtonWithScaledDrawable ( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }
    
    @Override
    protected WebRoundImageView createImageView ( Context context )
    {
        // The field is set only here; setBitmapUrl depends on this having run.
        this.imageView = new WebRoundImageView( context );
        // FIT_CENTER keeps the image's aspect ratio inside the bounds.
        this.imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
        return this.imageView;
    }
    
    /**
     * Set the url of the image to display
     * @param url
     */
    public void setBitmapUrl ( String url )
    {
        // Fails if createImageView has not yet set imageView.
        this.imageView.setBitmapUrl( url );
    }
    
    /**
     * Resource IDs are ignored; the image comes only from setBitmapUrl.
     */
    @Override
    protected void setImageResourceResId ( WebRoundImageView imageView, int drawableResourceId )
    {
        // for a web only image, we do nothing
    }
}
