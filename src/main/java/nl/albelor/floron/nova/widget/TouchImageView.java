/*
 * Full-screen photo view that zooms and pans by editing one image Matrix. Each touch event goes to
 * a ScaleGestureDetector for pinches and, when no pinch is running, to a GestureDetector for
 * double taps and drags. Both paths end in zoomBy or a translate followed by keepInView, which
 * centres or clamps the picture and applies the matrix. The field zoom tracks the matrix scale
 * relative to the fitted size and fitCenter resets it to 1 whenever the bitmap or the view size
 * changes. canScrollHorizontally tells a parent pager whether this view can still pan.
 */
package nl.albelor.floron.nova.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView voor een foto op volledig scherm. Knijpen of dubbeltikken zoomt in (tot 4x), slepen
 * verschuift de ingezoomde foto. Zolang de foto niet is ingezoomd, of de rand is bereikt, gaat
 * horizontaal vegen naar de ViewPager.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix matrix = new Matrix();
    /**
     * Scale relative to the fitted picture; zoomBy keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, the factor 1/zoom returns to 1 (at zoom 2.5 the factor is 0.4); at
                // zoom 1 the picture zooms to 2.5 around the tap point.
                zoomBy(zoom > 1f ? 1f / zoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous minus the current finger position, so
                // they are negated to make the picture follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // During a pinch, drag and double-tap handling is skipped so that two fingers do not also
        // pan the picture.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At fitted size every horizontal swipe is left to the parent.
        if (zoom <= 1f) {
            return false;
        }
        RectF rect = imageRect();
        // The half-pixel margin absorbs float rounding after clamping: the picture reports it can
        // move left only while its left edge lies more than 0.5 px off-screen, and right only
        // while its right edge lies more than 0.5 px past the width.
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    // De hele foto past gecentreerd in de view; zoom terug naar 1.
    private void fitCenter() {
        zoom = 1f;
        Drawable drawable = getDrawable();
        // Before layout the width and height are 0, so the matrix is only reset; onSizeChanged
        // calls fitCenter again once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            matrix.reset();
        } else {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Worked example: at zoom 3 a pinch factor of 2 gives min(4, 6) = 4, so the matrix is
        // scaled by only 4/3; any factor below 1 at zoom 1 gives newZoom 1 and scale 1.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        keepInView();
    }

    // Een kleinere foto blijft gecentreerd, een grotere schuift niet voorbij zijn randen.
    private void keepInView() {
        RectF rect = imageRect();
        // The same correction rule is applied to each axis separately, with the view's width or
        // height as size.
        matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            // Worked example: size 1000 and a picture spanning 100..700 (600 wide) give (1000 -
            // 600) / 2 - 100 = 100, moving it to 200..800.
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            // A picture larger than the view whose start edge has left a gap is pulled back so
            // that the start lies at 0; a gap at the end is closed below by moving the end to
            // size.
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF imageRect() {
        Drawable drawable = getDrawable();
        // Mapping the drawable's intrinsic bounds through the matrix gives the picture's on-screen
        // bounds.
        RectF rect = drawable == null ? new RectF() : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
