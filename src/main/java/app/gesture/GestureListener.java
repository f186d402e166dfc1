/*
 * Callbacks for down, fling, single tap up and scroll touch events.
 */
package app.gesture;

import android.view.MotionEvent;

public interface GestureListener {
    void onDown(MotionEvent e);

    void onFling(MotionEvent e);

    void onSingleTapUp(MotionEvent e);

    void onScroll(MotionEvent e);
}
