package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rounded Image View
 *
 * This is a straightforward Image view implementation that takes in as src a Bitmap and draw it rounded
 * Provide src using setImageBitmap
 */
public class RoundImageView extends ImageView
{
    /**
     * The color of the outline
     */
    private Integer outlineColor = null;
    /**
     * The outline width. This value is ignored if outlineColor is null
     */
    private int outlineWidth = 0;
    
    /**
     * Cached bitmap and related canvas, reused for performance
     * It stores how the image will be displayed before cropping/clipping
     */
    private Bitmap rawRenderCachedBitmap;
    /**
     * super.onDraw draws into this canvas, not the real one, so the image can be masked before
     * display.
     */
    private Canvas rawRenderCachedBitmapCanvas;
    
    /**
     * Cached bitmap and related canvas, reused for performance
     * It stores how the image will be final displayed (after cropping/clipping)
     */
    private Bitmap circleRenderCachedBitmap;
    private Canvas circleRenderCachedBitmapCanvas;
    
    /**
     * Last recorded width and height
     * This is used to determine when to re-allocate the cached bitmaps
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    
    /**
     * Constructor
     * @param context
     */
    public RoundImageView ( Context context )
    {
        super( context );
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public RoundImageView ( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RoundImageView ( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }
    
    /**
     * Create a bitmap with the defined width and height
     * @param width
     * @param height
     * @return the new bitmap
     */
    private Bitmap createCachedBitmap ( int width, int height )
    {
        // ARGB_8888 keeps an alpha channel. Cleared areas stay transparent and the SRC_IN mask has
        // alpha to work with.
        return Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
    }
    
    /**
     * Draw the cropped bitmap onto the given canvas, reusing the two cached bitmaps
     * @param canvas
     */
    private void drawCroppedBitmap ( Canvas canvas )
    {
        // Example: a 200x120 view gives centre (100, 60) and radius 60, the shorter side halved.
        // Integer division rounds down, so 101 wide gives a centre x of 50.
        int centerImageX = this.rawRenderCachedBitmap.getWidth() / 2;
        int centerImageY = this.rawRenderCachedBitmap.getHeight() / 2;
        int radius = Math.min( this.rawRenderCachedBitmap.getWidth(), this.rawRenderCachedBitmap.getHeight() ) / 2;
        
        // The circle bitmap is reallocated only when its size no longer matches the raw bitmap;
        // otherwise it is reused across draws.
        if ( this.circleRenderCachedBitmap == null || this.circleRenderCachedBitmap.getWidth() != this.rawRenderCachedBitmap.getWidth()
                || this.circleRenderCachedBitmap.getHeight() != this.rawRenderCachedBitmap.getHeight() ) {
            
            if ( this.circleRenderCachedBitmap != null ) {
                // The canvas is detached before recycle so it never points at a recycled bitmap.
                this.circleRenderCachedBitmapCanvas.setBitmap( null );
                this.circleRenderCachedBitmap.recycle();
            }
        
            this.circleRenderCachedBitmap = Bitmap.createBitmap(
                this.rawRenderCachedBitmap.getWidth(),
                this.rawRenderCachedBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
            );
            
            this.circleRenderCachedBitmapCanvas = new Canvas( this.circleRenderCachedBitmap );
        }
        
        // The reused bitmap still holds the previous frame and must be cleared before the mask is
        // drawn.
        this.circleRenderCachedBitmapCanvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
        Paint paint = new Paint();
        Rect rect = new Rect( 0, 0, this.rawRenderCachedBitmap.getWidth(), this.rawRenderCachedBitmap.getHeight() );
        
        // enable anti-aliasing features
        paint.setAntiAlias( true );
        paint.setFilterBitmap( true );
        paint.setDither( true );
        
        // clear bitmap
        this.circleRenderCachedBitmapCanvas.drawARGB( 0, 0, 0, 0 );
        
        // draw mask
        this.drawRoundedShape( this.circleRenderCachedBitmapCanvas, centerImageX, centerImageY, radius, paint );
        
        // write image in mask
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
        // SRC_IN keeps image pixels only where the mask drawn just above is opaque. The shape must
        // be drawn before this.
        this.circleRenderCachedBitmapCanvas.drawBitmap( this.rawRenderCachedBitmap, rect, rect, paint );
        
        // draw cropped image
        canvas.drawBitmap( this.circleRenderCachedBitmap, 0, 0, null );
        
        // make the actual outline
        if ( this.outlineColor != null ) {
            Paint outlinePaint = new Paint();
            outlinePaint.setFlags( Paint.ANTI_ALIAS_FLAG );
            outlinePaint.setStyle( Paint.Style.STROKE );
            outlinePaint.setStrokeWidth( this.outlineWidth );
            outlinePaint.setColor( this.outlineColor );
            
            // A stroke is centred on its path, so the radius is reduced by half the width to keep
            // the outline inside the bitmap. Example: radius 60 and width 4 give 58, and the
            // stroke spans 56 to 60.
            this.drawRoundedShape( canvas, centerImageX, centerImageY, radius - this.outlineWidth / 2, outlinePaint );
        }
    }
    
    /**
     * Update the cached bitmap.
     * This method either creates the bitmap if it is null, or reuse the existing bitmap
     */
    private void updateCachedBitmap ()
    {
        int width = this.getWidth();
        int height = this.getHeight();
        
        // Reallocated only on the first draw, after setImageBitmap, or when the view size changes;
        // otherwise the bitmap is reused.
        if ( this.rawRenderCachedBitmap == null || this.lastWidth != width || this.lastHeight != height ) {
            this.lastWidth = width;
            this.lastHeight = height;
            this.rawRenderCachedBitmap = this.createCachedBitmap( width, height );
            this.rawRenderCachedBitmapCanvas = new Canvas( this.rawRenderCachedBitmap );
        }
        
        // clear existing bitmap
        this.rawRenderCachedBitmapCanvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
    }
    
    /**
     * Draw a given shape onto a canvas
     * This method is overridden by subclasses to make fancier shapes
     *
     * @param canvas
     * @param centerImageX
     * @param centerImageY
     * @param radius
     * @param paint
     */
    void drawRoundedShape ( @NonNull Canvas canvas, int centerImageX, int centerImageY, int radius, Paint paint )
    {
        // Subclasses override this to draw other shapes; it is used both for the mask and for the
        // outline.
        canvas.drawCircle( centerImageX, centerImageY, radius, paint );
    }
    
    @Override
    public void onDraw ( Canvas canvas )
    {
        try {
            // dont render if view is not laid out yet
            if ( this.getWidth() == 0 || this.getHeight() == 0 ) {
                return;
            }
            this.updateCachedBitmap();
            // The ImageView draws its drawable, with its scale type, into the offscreen bitmap
            // instead of the screen.
            super.onDraw( this.rawRenderCachedBitmapCanvas );
            this.drawCroppedBitmap( canvas );
        } catch ( Throwable t ) {
        	t.printStackTrace();
        }
    }
    
    @Override
    public void setImageBitmap ( Bitmap bitmap )
    {
        super.setImageBitmap( bitmap );
        // invalidate the existing cached bitmaps if we are changing the src Bitmap
        this.rawRenderCachedBitmap = null;
        this.circleRenderCachedBitmap = null;
    }
    
    /**
     * Set the outline color of the drawn round image
     * @param outlineColor
     */
    public void setOutlineColor ( Integer outlineColor )
    {
        // This does not invalidate; the new colour shows at the next draw.
        this.outlineColor = outlineColor;
    }

    /**
     * Set the width of the round image outline (only used if color is not null)
     * @param outlineWidth
     */
    public void setOutlineWidth ( int outlineWidth )
    {
        this.outlineWidth = outlineWidth;
    }
}
