/*
 * Extends the map view to detect when a fling has come to rest and then sends itself a synthetic
 * ACTION_DOWN. onTouchEvent records the gesture state: DOWN clears isTouchEnded, UP sets it, and
 * MOVE arms isFirstComputeScroll. After each scroll step, computeScroll compares the live center
 * with the stored one. When the finger is up, the center has stopped moving and the flag is armed,
 * it injects one touch and disarms the flag. getMapCenter returns the stored center, not the live
 * one, and both zoom checks return false.
 */
package nl.albelor.floron.nova.osmdroid;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;

/**
 * Custom MapView.
 */
public class NovaMapView extends MapView
{

    private IGeoPoint lastMapCenter;
    private boolean isFirstComputeScroll;
    private boolean isTouchEnded = false;

    public NovaMapView(final Context context) {

        super(context);

    }

    public NovaMapView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchEnded = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouchEnded = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Arms the one-shot check in computeScroll; only a drag can re-arm it after a
            // synthetic touch.
            isFirstComputeScroll = true;
        }

        return super.onTouchEvent(event);
    }


    /**
     * Sometimes after flinging, onTouchEvent is not triggered (ACTION_DOWN, ACTION_UP nor ACTION_MOVE).
     * We try to recover here the status when it really calls touch_up.
     */
    @Override
    public void computeScroll() {

        super.computeScroll();

        getLastMapCenter();

        // super.getMapCenter() gives the live center, because this class's getMapCenter returns
        // the stored one. Equality means the map did not move since the previous scroll step.
        if (isTouchEnded && lastMapCenter.equals(super.getMapCenter()) && isFirstComputeScroll) {
            setLastMapCenter(getMapCenter());
            Log.d("NOVA", "computeScroll: touchdown");
            doTouch();
            // Disarmed here, so at most one synthetic touch is sent per drag until the next
            // ACTION_MOVE.
            isFirstComputeScroll = false;
        } else {
            Log.d("NOVA", "computeScroll: is flinging");
            // While the map still moves, the stored center follows the live one, so the next step
            // compares against the latest position.
            setLastMapCenter(super.getMapCenter());
        }
    }

    @Override
    public boolean canZoomIn() {
        // Always reports that zooming in is not possible.
        return false;
    }

    @Override
    public boolean canZoomOut() {
        return false;
    }

    @Override
    public IGeoPoint getMapCenter() {
        return getLastMapCenter();
    }

    public void resetMapCenter() {
        // Moves the map back to the stored center, or to the projected view center when nothing is
        // stored.
        getController().setCenter(getLastMapCenter());
    }

    public IGeoPoint getLastMapCenter() {
        // Fallback when nothing is stored: the geo point under the view's pixel center, for
        // example pixel (540, 960) for a 1080x1920 view.
        return (lastMapCenter != null) ? lastMapCenter : getProjection().fromPixels(getWidth() / 2, getHeight() / 2, null);
    }

    public void setLastMapCenter(IGeoPoint lastMapCenter) {
        this.lastMapCenter = lastMapCenter;
    }

    public void doTouch() {
        long downTime = SystemClock.uptimeMillis();
        // The event time is set 50 ms after the down time. The event is placed at pixel (0, 0)
        // with no meta keys.
        long eventTime = SystemClock.uptimeMillis() + 50;
        float x = 0.0f;
        float y = 0.0f;
        int metaState = 0;
        this.dispatchTouchEvent(MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                metaState
        ));
    }

}
