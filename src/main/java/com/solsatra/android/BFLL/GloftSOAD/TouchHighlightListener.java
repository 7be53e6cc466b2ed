/*
 * Touch handler for an image button that closes the activity. Pressing tints the button with a
 * translucent black filter. Moving keeps the tint only while the finger stays inside the view's
 * bounds. Releasing inside closes the activity, while releasing outside only clears the tint.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class TouchHighlightListener implements View.OnTouchListener
{
    private IGPFreemiumActivity activity;
    
    TouchHighlightListener(IGPFreemiumActivity mainActivity)
    {
        activity = mainActivity;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                // Coordinates are relative to the view; on a 100 by 50 button, lifting at x 120
                // only clears the tint and doesn't close.
                if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight())
                {
                    ((ImageButton)view).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    return true;
                }
                activity.close();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight())
                {
                    ((ImageButton)view).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    return true;
                }
                ((ImageButton)view).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                return true;
            case MotionEvent.ACTION_DOWN:
                ((ImageButton)view).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                return true;
            // Other actions, such as cancel, return false and leave the filter unchanged.
            default:
                return false;
        }
    }
}
