package com.ixnovo.extra.lojasfisicas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Custom layout view capable of generic touch capturing. Notifies the listener
 * when a touch that lasted longer than a tap has completed.
 */
@SuppressLint("ViewConstructor")
public class TouchableWrapper extends FrameLayout 
{
    /**
     * Called on release after a touch that lasted longer than SCROLL_TIME.
     */
    public interface UpdateMapAfterUserInterection 
    {
        void onUpdateMapAfterUserInterection();
    }

    // minimum time in between touch capture handling
    private final static long SCROLL_TIME = 200L;
    // interface implementation for the callback methods
    private       UpdateMapAfterUserInterection updateMapAfterUserInterection;
    // internal memory for last known time at which the wrapper was touched
    private long mLastTimeTouched = 0L;

    public TouchableWrapper  (UpdateMapAfterUserInterection listener, Context context)
    {
        super(context);
        this.updateMapAfterUserInterection = listener;
    }
    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        // Only down and up are tracked. Moves and other actions pass through unchanged.
        switch (ev.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                // uptimeMillis is unaffected by wall-clock changes.
                mLastTimeTouched = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                final long now = SystemClock.uptimeMillis();
                // Strictly greater: down at 1000 and up at 1250 fires (250 > 200), while up at
                // 1200 doesn't. The listener must not be null.
                if (now - mLastTimeTouched > SCROLL_TIME)
                  updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                break;
        }

        // Always forwarded, so the wrapped view still receives every event.
        return super.dispatchTouchEvent(ev);
    }
}
