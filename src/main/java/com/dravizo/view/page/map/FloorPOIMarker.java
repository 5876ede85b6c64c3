package com.dravizo.view.page.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithScaledBackground;

/**
 * Represent a Point of interest on a building floor plan
 */
public class FloorPOIMarker extends ViewWithScaledBackground {

    public FloorPOIMarker(Context _context) {
        super(_context);
        this.init();
    }

    /**
     * Every constructor calls this, so each marker gets the room icon however it is created.
     */
    private void init() {
        this.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_room));
    }

    public FloorPOIMarker(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        this.init();
    }

    public FloorPOIMarker(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        this.init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent _ev) {
        //Report the touch as not handled so it reaches the views underneath
        super.dispatchTouchEvent(_ev);
        // super still runs so the marker processes the event. Returning true here would stop the
        // floor plan underneath from receiving the touch.
        return false;
    }
}
