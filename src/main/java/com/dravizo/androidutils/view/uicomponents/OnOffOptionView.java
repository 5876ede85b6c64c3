package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;

/**
 * A UI component that allow users to toggle a subject with an ON/OFF option
 * This component is a wrapper around a simple SwitchCompat Android UI component and a TextView
 * Note: when the user clicks on the container, the switch state is changed
 */
public class OnOffOptionView extends FrameLayout
{
    /**
     * The text displayed next to the switch view
     */
    private String text = "";
    
    /**
     * The main layout container containing all the sub-views
     */
    private View mainContainer;
    
    /**
     * The text view displaying the label
     */
    private TextView textView;
    
    /**
     * The switch view used to represent the the on or off state
     */
    private SwitchCompat switchView;
    
    /**
     * The listener that should be called when the switch view check state changes
     */
    private OLLAOnCheckListener checkListener = null;
    
    
    /**
     * Constructor
     * @param context
     */
    public OnOffOptionView ( Context context )
    {
        super( context );
        this.init( context, null );
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public OnOffOptionView ( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.init( context, attrs );
    }
    
    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public OnOffOptionView ( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        this.init( context, attrs );
    }
    
    /**
     * Perform the initialization steps shared by all constructors
     * @param context
     * @param attrs
     */
    private void init ( Context context, AttributeSet attrs )
    {
        // get the text value from the XML
        try {
            // When the XML has no android:text, getText returns null and toString throws; the
            // empty catch then keeps the default empty label. A null attrs, from the
            // single-argument constructor, ends the same way.
            int[] attrsArray = new int[] { android.R.attr.text };
            TypedArray typedArray = this.getContext().obtainStyledAttributes( attrs, attrsArray );
            this.text = typedArray.getText( 0 ).toString();
            typedArray.recycle();
        }
        catch ( Throwable t2 ) {}
        
        // inflate the UI components
        AndroidUtils.getLayoutInflaterFromContext( this.getContext() ).inflate( R.layout.component_onoffsetting, this, true );
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // findViewById on this finds them.
        this.mainContainer = (View)this.findViewById( R.id.component_onoffsetting_container );
        OLLRFBGDrawable.createSquareLightBgNoBorder( this.mainContainer );
        this.textView = (TextView)this.findViewById( R.id.component_onoffsetting_textview );
        // No links or auto-links in the label, so a tap on it goes to the container's click
        // listener instead of opening a link.
        this.textView.setLinksClickable( false );
        this.textView.setAutoLinkMask( 0 );
        this.textView.setText( this.text );
        this.switchView = (SwitchCompat)this.findViewById( R.id.component_onoffsetting_switch );
        // Default palette: grey when unchecked, and the app branding colour for the thumb when
        // checked. Callers can override it later through setSwitchViewColors.
        this.setSwitchViewColors(
        		Color.GRAY,
        		Color.LTGRAY,
        		Color.LTGRAY,
        		AppBranding.getBrandingColorForUIControl( context )
        );
        
        
        // set the listeners
        this.mainContainer.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick ( View v )
            {
                // Toggling through setChecked fires the switch's OnCheckedChangeListener, so
                // container taps reach checkListener the same way direct switch taps do.
                OnOffOptionView.this.switchView.setChecked( !OnOffOptionView.this.switchView.isChecked() );
            }
        });
        this.switchView.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged ( CompoundButton buttonView, boolean isChecked )
            {
                // The listener is optional; with none set, state changes are simply not reported.
                if ( OnOffOptionView.this.checkListener != null ) {
                    // The inner SwitchCompat is passed as the button, not this wrapper view.
                    OnOffOptionView.this.checkListener.onCheckedChanged( OnOffOptionView.this.switchView, isChecked );
                }
            }
        });
    }
    
    /**
     * @return the inner main container view
     */
    public View getMainContainer ()
    {
        return this.mainContainer;
    }
    
    /**
     * @return the inner text view
     */
    public TextView getTextView ()
    {
        return this.textView;
    }
    
    /**
     * @return the inner switch view is checked value
     */
    public boolean isChecked ()
    {
        return this.switchView.isChecked();
    }
    
    /**
     * Set the inner switch state
     */
    public void setChecked ( boolean checked )
    {
        // This also fires checkListener when the state actually changes, so programmatic changes
        // are reported too.
        this.switchView.setChecked( checked );
    }
    
    /**
     * Enable or disable the component
     */
    @Override
    public void setEnabled ( boolean enabled )
    {
        // Both the container and the switch must be disabled: the container handles taps on the
        // row and the switch handles its own taps. setChecked still works while disabled.
        super.setEnabled( enabled );
        this.mainContainer.setEnabled( enabled );
        this.switchView.setEnabled( enabled );
    }
    
    /**
     * Set the listener that we should call when the inner switch state changes
     * @param listener
     */
    public void setOnCheckedChangeListener ( OLLAOnCheckListener listener )
    {
        this.checkListener = listener;
    }
    
    /**
     * Set the switch compat view colors, based on checked states
     *
     * @param thumbUncheckedColor		The thumb color (uncheck state)
     * @param trackUncheckedColor		The track color (uncheck state)
     * @param trackCheckedColor			The track color (checked state)
     * @param thumbCheckedColor			The thumb color (checked state)
     */
	public void setSwitchViewColors (
			int thumbUncheckedColor,
			int trackUncheckedColor,
			int trackCheckedColor,
			int thumbCheckedColor
	)
    {
        AndroidUtils.setSwitchCompatColors(
        		this.switchView,
        		thumbUncheckedColor,
        		trackUncheckedColor,
        		trackCheckedColor,
        		thumbCheckedColor
        );
    }
    
    /**
     * Set the label text
     * @param text
     */
    public void setText ( String text )
    {
        // The field and the TextView are kept in step.
        this.text = text;
        this.textView.setText( this.text );
    }
    
}
