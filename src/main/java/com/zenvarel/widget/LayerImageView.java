/*
 * An image view that shows a bitmap, pans it when dragged and zooms it when pinched or when zoomIn
 * and zoomOut are called, and treats a list of rectangles in bitmap pixels as tap targets. init
 * must run before regions are added or any touch or zoom arrives, because it creates the matrices,
 * points, paint, detectors and region list. setBitmap shows the bitmap and installs the touch
 * listener. A tap is checked against each region after mapping it through the current image
 * matrix. On a hit, every region sharing the hit's number is outlined on a copy of the bitmap, and
 * the hit's id goes to the onClickEvent listener.
 */
package com.zenvarel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class LayerImageView extends AppCompatImageView {

    /**
     * onSingleTapUp returns true, so this detector's onTouchEvent reports true on the release that
     * completes a tap.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Passing this listener to GestureDetector also makes it the double-tap listener, so
     * onTouchEvent returns true on the second down of a double tap.
     */
    private class DoubleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    /**
     * This is the caller's matrix from init, edited in place by touch and zoom and then pushed
     * with setImageMatrix. savedMatrix is the snapshot taken at gesture start, which each move
     * rebuilds from.
     */
    Matrix matrix;
    Matrix savedMatrix;
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Down events set mode and any pointer release clears it, and only ACTION_MOVE reads it.
     */
    int mode = NONE;

    /**
     * Hit regions in bitmap pixel coordinates, kept in insertion order; checkEvent stops at the
     * first one that contains the tap.
     */
    ArrayList<RectRes> rects;

    // Remember some things for zooming
    PointF startPoint;
    /**
     * startPoint is where the first finger went down. midPoint is the centre of the two fingers
     * when the pinch starts and stays fixed as the zoom pivot.
     */
    PointF midPoint;
    /**
     * The finger spread when the pinch starts, and the divisor for every later ratio in that
     * pinch.
     */
    float oldDist = 1f;
    /**
     * Current uniform scale. Pinch reads it back from the matrix, and zoomIn and zoomOut step it
     * by 0.2.
     */
    float scale = 1f;
    GestureDetector gestureDetector;
    GestureDetector doubleTapDetector;
    public boolean unhandled;
    Paint paint;
    /**
     * The untouched source image; outlines are always drawn on fresh copies, so each redraw
     * replaces earlier highlights.
     */
    Bitmap bitmap;
    onClickEvent onClickListener;

    public LayerImageView(Context context) {
        super(context);
    }

    public LayerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickEvent(onClickEvent e) {
        this.onClickListener = e;
    }

    /**
     * The matrix is stored by reference, so the caller's instance sees every pan and zoom. The
     * paint draws red 1 px outlines.
     */
    public void init(Matrix mx) {
        getContext().getPackageName();
        rects = new ArrayList<>();

        matrix = mx;
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        gestureDetector = new GestureDetector(new SingleTapConfirm());
        doubleTapDetector = new GestureDetector(new DoubleTapConfirm());
    }

    /**
     * Edges are bitmap pixels. Duplicates are allowed, number groups regions for highlighting, and
     * id is what the listener receives.
     */
    public void addRectRes(float l, float t, float r, float b, int id, String number) {
        rects.add(new RectRes(l, t, r, b, id, number));
    }

    /**
     * Each call installs a new touch listener in place of the previous one and shows the bitmap
     * with no outlines.
     */
    public void setBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        setTouchEvent();

        setImageDrawable(new BitmapDrawable(getResources(), bmp));
    }


    /**
     * The image matrix in use for drawing is read into nine values, so hit testing follows the
     * current pan and zoom. For example, regions A (id 3, "12"), B (id 7, "12") and C (id 9, "5")
     * with a tap inside B outline A and B and return 7. With no hit it returns -1 and redraws
     * nothing, so earlier outlines stay.
     */
    public int checkEvent(float xLoc, float yLoc) {
        float[] matrixVal = new float[9];
        getImageMatrix().getValues(matrixVal);

        for (RectRes rect : rects) {
            RectRes hit = rect.checkInside(xLoc, yLoc, matrixVal);
            if (hit != null) {
                ArrayList<RectRes> inside = new ArrayList<>();
                for (RectRes rectRes : rects) {
                    if (rectRes.number.equalsIgnoreCase(hit.number)) {
                        inside.add(rectRes);
                    }
                }
                drawElements(inside);
                return hit.id;
            }
        }
        return -1;
    }

    public void setTouchEvent() {
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event starts unclaimed; a tap detector below may claim it.
                unhandled = true;
                if (unhandled) {
                    if (onClickListener != null) {
                        // Double tap is tested first. Once a detector claims the event, unhandled becomes
                        // false, so pan/zoom does not see that event. The single-tap detector still
                        // sees the second down, so the release that ends a double tap is no single
                        // tap. With no listener set, every event goes straight to pan/zoom.
                        if (doubleTapDetector.onTouchEvent(event)) {
                            //double tap
                            gestureDetector.onTouchEvent(event);
                            // Event coordinates are in view pixels; checkEvent maps the regions
                            // into the same space before comparing.
                            int id = checkEvent(event.getX(), event.getY());
                            if (id > -1) onClickListener.onDoubleClick(id);
                            unhandled = false;
                        }
                    }
                }

                if (unhandled) {
                    if (onClickListener != null) {
                        if (gestureDetector.onTouchEvent(event)) {
                            //single tap
                            int id = checkEvent(event.getX(), event.getY());
                            // A tap outside all regions is still consumed here and never reaches
                            // pan/zoom.
                            if (id > -1)
                                onClickListener.onSingleClick(id);

                            unhandled = false;
                        }
                    }
                }

                if (unhandled) {
                    // The listener is only attached to this view, so v is always this ImageView.
                    ImageView view = (ImageView) v;

                    // Handle touch events here...
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // A drag is rebuilt on every move as the snapshot plus the total
                            // offset from startPoint. A down at (100,200) and a move to (130,180)
                            // give the snapshot translated by (30,-20).
                            savedMatrix.set(matrix);
                            startPoint.set(event.getX(), event.getY());
                            mode = DRAG;
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            oldDist = spacing(event);
                            // If the fingers start 10 px apart or less, mode stays DRAG and moves
                            // keep panning by the first pointer.
                            if (oldDist > 10f) {
                                savedMatrix.set(matrix);
                                midPoint(midPoint, event);
                                mode = ZOOM;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            mode = NONE;
                            break;

                        case MotionEvent.ACTION_POINTER_UP:
                            // Lifting either finger ends the gesture, so the finger left down does
                            // not pan until a new down.
                            mode = NONE;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (mode == DRAG) {
                                matrix.set(savedMatrix);
                                float dx = event.getX() - startPoint.x; // create the transformation in the matrix of points
                                float dy = event.getY() - startPoint.y;
                                matrix.postTranslate(dx, dy); // apply the transformation to the matrix of the image
                            } else if (mode == ZOOM) {
                                float newDist = spacing(event); // pinch to zoom
                                // Moves whose spread is 10 px or less leave the matrix as it was.
                                if (newDist > 10f) {
                                    matrix.set(savedMatrix);
                                    // This is a ratio against the spread at pinch start; 100 px
                                    // growing to 150 px gives 1.5.
                                    float ratio = (newDist / oldDist); // setting the scaling of the matrix...if ratio > 1 means zoom in...if ratio < 1 means zoom out
                                    // Scaling about the pinch-start midpoint keeps the spot
                                    // between the fingers in place.
                                    matrix.postScale(ratio, ratio, midPoint.x, midPoint.y);
                                    // zoomIn and zoomOut step from the image scale this leaves
                                    float[] values = new float[9];
                                    matrix.getValues(values);
                                    scale = values[Matrix.MSCALE_X];
                                }
                            }
                            break;
                    }
                    // This runs for every event that reaches pan/zoom, including downs and ups
                    // that leave the matrix unchanged.
                    view.setImageMatrix(matrix);
                }

                // Returning true for every event keeps this view receiving the rest of each
                // gesture.
                return true; // indicate event was handled
            }

            // Distance between pointers 0 and 1, so it needs two pointers down; (0,0) and (30,40)
            // give 50.
            private float spacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // The result is written into the given PointF rather than returned.
            private void midPoint(PointF point, MotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });
    }

    /**
     * setScale replaces the whole matrix, so any pan or pinch pivot is dropped, and the image is
     * then centred on one axis only. A tall bitmap 400 wide at scale 1.2 in a view 1000 wide gets
     * originX (1000-480)/2 = 260 and a top edge at 0. It reads bitmap, so setBitmap must come
     * first.
     */
    public void zoomIn() {

        scale += 0.2;
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        invalidate();

        float originX = 0;
        float originY = 0;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            originX = (getWidth() - (bitmap.getWidth() * scale)) / 2f;
        } else {
            originY = (getHeight() - (bitmap.getHeight() * scale)) / 2f;
        }

        matrix.postTranslate(originX, originY);
        setImageMatrix(matrix);
    }

    public void zoomOut() {
        // It steps down only while the result stays at or above 0.2, so 1.0 becomes 0.8, while 0.3
        // stays 0.3.
        if ((scale - 0.2f) >= 0.2f) {
            scale -= 0.2;
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
            invalidate();

            float originX = 0;
            float originY = 0;
            if (bitmap.getHeight() > bitmap.getWidth()) {
                originX = (getWidth() - (bitmap.getWidth() * scale)) / 2f;
            } else {
                originY = (getHeight() - (bitmap.getHeight() * scale)) / 2f;
            }

            matrix.postTranslate(originX, originY);
            setImageMatrix(matrix);
        }
    }

    /**
     * All regions are outlined on a mutable ARGB_8888 copy, in bitmap pixels, so the 1 px stroke
     * scales with the image. A null or empty list, or no bitmap, leaves the display as it is.
     */
    public void drawElement() {
        if (rects != null) {
            if (rects.size() > 0) {
                if (bitmap != null) {
                    Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);
                    paint.setStrokeWidth(1);
                    for (RectRes rect : rects) {
                        canvas.drawRect(rect.xLeft, rect.yTop, rect.xRight, rect.yBottom, paint);
                    }

                    setImageDrawable(new BitmapDrawable(getResources(), bmp));
                }
            }
        }
    }

    /**
     * Only res is outlined, yet the call still needs a non-empty region list, and res need not be
     * in it.
     */
    public void drawElement(RectRes res) {
        if (rects != null) {
            if (rects.size() > 0) {
                if (bitmap != null) {
                    Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);
                    paint.setStrokeWidth(1);
                    canvas.drawRect(res.xLeft, res.yTop, res.xRight, res.yBottom, paint);

                    setImageDrawable(new BitmapDrawable(getResources(), bmp));
                }
            }
        }
    }

    /**
     * The guard checks rects, not listRect, so an empty listRect shows a clean copy and clears
     * every outline.
     */
    public void drawElements(ArrayList<RectRes> listRect) {
        if (rects != null) {
            if (rects.size() > 0) {
                if (bitmap != null) {
                    Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bmp);
                    paint.setStrokeWidth(1);

                    for (RectRes rect : listRect) {
                        canvas.drawRect(rect.xLeft, rect.yTop, rect.xRight, rect.yBottom, paint);
                    }

                    setImageDrawable(new BitmapDrawable(getResources(), bmp));
                }
            }
        }
    }


    /**
     * position carries the id given to addRectRes for the region that was tapped.
     */
    public interface onClickEvent {
        void onSingleClick(int position);

        void onDoubleClick(int position);
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing LayerImageView; its edges
     * are bitmap pixels.
     */
    public class RectRes {
        float xLeft;
        float xRight;
        float yBottom;
        float yTop;
        String number = null;
        int id;

        public RectRes(float left, float top, float right, float bottom, int id, String number) {
            xLeft = left;
            yTop = top;
            xRight = right;
            yBottom = bottom;
            this.id = id;
            this.number = number;
        }

        /**
         * Bounds are inclusive. With scale 2 and translation (10,0), edges 5 to 20 map to 20 to
         * 50, so x = 50 still hits.
         */
        public RectRes checkInside(float x, float y, float[] matrixVal) {
            // Uses the MSCALE_X value as the factor on both axes, which matches the equal x and y scale
            // that postScale and setScale apply. Translation comes from MTRANS_X and MTRANS_Y.
            if ((xLeft * matrixVal[Matrix.MSCALE_X] + matrixVal[Matrix.MTRANS_X]) <= x && x <= (xRight * matrixVal[Matrix.MSCALE_X] + matrixVal[Matrix.MTRANS_X])
                    && (yTop * matrixVal[Matrix.MSCALE_X] + matrixVal[Matrix.MTRANS_Y]) <= y && y <= (yBottom * matrixVal[Matrix.MSCALE_X] + matrixVal[Matrix.MTRANS_Y])) {
                return this;
            }
            return null;
        }
    }
}
