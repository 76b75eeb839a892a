package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onRightToLeftSwipe when a touch that went down on the view is lifted more than 100 px to
 * the left of where it went down. The touch is never consumed, so a plain tap still clicks the view.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    /**
     * Raw screen coordinates, so the view moving under the finger does not skew the distance.
     */
    private float downX;

    public abstract void onRightToLeftSwipe();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downX - event.getRawX() > SWIPE_DISTANCE) {
            onRightToLeftSwipe();
        }
        return false;
    }
}
