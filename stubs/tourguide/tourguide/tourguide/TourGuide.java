// A small stand-in for the TourGuide library (not served by any registry), written for this app.
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a tooltip (and an overlay with a hole, and a pointer, when set) on a target view, inside the
 * activity's decor view. cleanUp removes them; the same guide can then playOn another view.
 */
public class TourGuide {
    /**
     * The library's Technique enum also has horizontal and vertical swipe values, while this stub
     * has only Click, and the value passed to with() is stored but never read.
     */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private Technique technique;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private View target;
    private Layer layer;
    private View tipView;
    private ViewTreeObserver.OnGlobalLayoutListener waiting;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * Shows the guide on target, at once when it is laid out, else after its first layout.
     */
    public TourGuide playOn(final View target) {
        cleanUp();
        this.target = target;
        if (isReady(target)) {
            show();
        } else {
            waiting = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isReady(target) && waiting == this) {
                        target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        waiting = null;
                        show();
                    }
                }
            };
            target.getViewTreeObserver().addOnGlobalLayoutListener(waiting);
        }
        return this;
    }

    public void cleanUp() {
        if (waiting != null && target != null) {
            target.getViewTreeObserver().removeOnGlobalLayoutListener(waiting);
        }
        waiting = null;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (tipView != null) {
            decor.removeView(tipView);
            tipView = null;
        }
        if (layer != null) {
            final Layer old = layer;
            layer = null;
            if (overlay != null && overlay.exitAnimation != null) {
                old.closing = true;
                old.startAnimation(overlay.exitAnimation);
                decor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(old);
                    }
                }, overlay.exitAnimation.getDuration());
            } else {
                decor.removeView(old);
            }
        }
    }

    private static boolean isReady(View view) {
        return view.getWindowToken() != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        decor.getLocationInWindow(origin);
        Rect hole = new Rect(at[0] - origin[0], at[1] - origin[1],
                at[0] - origin[0] + target.getWidth(), at[1] - origin[1] + target.getHeight());

        layer = new Layer(activity, hole);
        decor.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (overlay != null && overlay.enterAnimation != null) {
            layer.startAnimation(overlay.enterAnimation);
        }
        if (toolTip != null) {
            tipView = makeTip(toolTip);
            int width = decor.getWidth();
            int height = decor.getHeight();
            tipView.measure(View.MeasureSpec.makeMeasureSpec(width * 3 / 4, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = tipView.getMeasuredWidth();
            int h = tipView.getMeasuredHeight();
            int horizontal = toolTip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int x = horizontal == Gravity.LEFT ? hole.centerX() - w
                    : horizontal == Gravity.RIGHT ? hole.centerX() : hole.centerX() - w / 2;
            int y = vertical == Gravity.TOP ? hole.top - h
                    : vertical == Gravity.BOTTOM ? hole.bottom : hole.centerY() - h / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
            params.leftMargin = Math.max(0, Math.min(x, width - w));
            params.topMargin = Math.max(0, Math.min(y, height - h));
            decor.addView(tipView, params);
        }
    }

    private View makeTip(ToolTip tip) {
        int pad = dp(12);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(tip.backgroundColor);
        TextView title = new TextView(activity);
        title.setText(tip.title);
        title.setTextColor(tip.textColor);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(title);
        TextView description = new TextView(activity);
        description.setText(tip.description);
        description.setTextColor(tip.textColor);
        description.setTextSize(14);
        box.addView(description);
        return box;
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws the overlay around the hole and the pointer on it, and routes taps as Overlay describes.
     */
    private class Layer extends View {
        private final Rect hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean closing = false;

        Layer(Context context, Rect hole) {
            super(context);
            this.hole = hole;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (overlay != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(overlay.backgroundColor);
                canvas.drawRect(0, 0, w, hole.top, paint);
                canvas.drawRect(0, hole.bottom, w, h, paint);
                canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
                canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
            }
            if (pointer != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(3));
                paint.setColor(pointer.color);
                // The ring is drawn once and stays still, unlike the library, whose pointer is
                // animated.
                canvas.drawCircle(hole.centerX(), hole.centerY(), dp(14), paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (overlay == null || closing) {
                return false;
            }
            boolean inHole = hole.contains((int) event.getX(), (int) event.getY());
            if (inHole && !overlay.disableClickThroughHole) {
                return false;
            }
            if (overlay.onClickListener == null) {
                return inHole;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                overlay.onClickListener.onClick(this);
            }
            return true;
        }
    }
}
