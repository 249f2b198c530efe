/*
 * A dialog that shows a message above a row of spots, each animated from 0 to 1 on xFactor and
 * started 150 ms after the previous one. Setters store their value and apply it at once only if
 * the views already exist. onCreate applies the stored text and background settings after
 * inflating the layout, so calls made before showing still take effect. Each onStart rebuilds the
 * spot views from spotCount and spotColor and starts a fresh AnimatorPlayer, which onStop stops.
 * Spot settings changed while showing appear only at the next start.
 */
package com.zenvarel.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarel.R;

public class SpotsDialog extends AlertDialog {
    private LinearLayout llParent;
    private ProgressLayout progress;
    private TextView tvTitle;

    /**
     * Rebuilt on every onStart, with spotCount entries.
     */
    private AnimatedView[] spots;
    private CharSequence message;
    /**
     * A 0 in these fields means unset, and the layout's own colours, background and text size stay
     * in place.
     */
    private int spotColor = 0;
    private int backColor = 0;
    private int resID = 0;
    private int txtFontSize = 0;
    private int txtColor = 0;

    private Typeface typeface = null;

    /**
     * This count alone sets the number of spots, not the ProgressLayout's getSpotsCount.
     */
    private int spotCount = 5;

    /**
     * Spot i waits 150 * i ms, so with 5 spots the last starts at 600 ms; each pass lasts
     * DURATION.
     */
    private static final int DELAY = 150;
    private static final int DURATION = 1500;

    private AnimatorPlayer animator;

    public SpotsDialog(Context context) {
        this(context, R.style.SpotsDialogDefault);
    }


    /**
     * count sets how many spots the next onStart builds; color is stored as given, even 0.
     */
    public SpotsDialog(Context context, CharSequence message, int count, int color) {
        this(context);
        this.message = message;
        spotCount = count;
        spotColor = color;
    }

    public SpotsDialog(Context context, CharSequence message) {
        this(context);
        this.message = message;
    }


    public SpotsDialog(Context context, CharSequence message, int themeId) {
        this(context, themeId);
        this.message = message;
    }

    public SpotsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This path does not pass SpotsDialogDefault, so the theme is whatever AlertDialog picks.
     */
    public SpotsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmax_spots_dialog);
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.dmax_spots_title);
        progress = findViewById(R.id.dmax_spots_progress);
        llParent = findViewById(R.id.llParent);

        if (tvTitle != null) {
            if (txtColor != 0) {
                tvTitle.setTextColor(txtColor);
            }
            if (txtFontSize > 0) {
                tvTitle.setTextSize(txtFontSize);
            }

            if (typeface != null) {
                tvTitle.setTypeface(typeface);
            }
        }

        if (llParent != null) {
            if (backColor != 0) {
                llParent.setBackgroundColor(backColor);
            }
            // When both are set, the resource is applied after the colour and replaces it.
            if (resID > 0) {
                llParent.setBackgroundResource(resID);
            }
        }

        // A message of exactly one space leaves the layout text here, but initMessage sets any
        // non-empty message at start.
        if (message != null && message.length() > 0 && !message.equals(" ")) tvTitle.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initMessage();
        initProgress();

        // A new player each start, kept so onStop can stop this one.
        animator = new AnimatorPlayer(createAnimations());
        animator.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        animator.stop();
    }

    /**
     * The value is stored so initMessage applies it at the next start even if the title view is
     * not ready yet.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (tvTitle != null) {
            tvTitle.setText(message);
        }
        this.message = message;
    }

    public void setTextColor(int color) {
        txtColor = color;
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    /**
     * A value of 0 or less is stored but never applied. TextView.setTextSize(float) treats the
     * number as sp.
     */
    public void setTextFontSize(int fontSize) {
        txtFontSize = fontSize;
        if (tvTitle != null) {
            if (fontSize > 0) {
                tvTitle.setTextSize(fontSize);
            }
        }
    }

    public void setTextTypeFace(Typeface tf) {
        typeface = tf;
        if (tvTitle != null) {
            if (tf != null) {
                tvTitle.setTypeface(tf);
            }
        }
    }

    private void initMessage() {
        if (message != null && message.length() > 0) {
            if (tvTitle != null) {
                tvTitle.setText(message);
            }
        }
    }

    /**
     * The value is read only in initProgress, so a change while showing appears after the next
     * start.
     */
    public void setSpotColor(int color) {
        // Any non-zero value replaces the current colour; 0 is ignored.
        if (color != 0) {
            spotColor = color;
        }
    }

    /**
     * A colour of 0 is stored but not applied, leaving the current background.
     */
    public void setBackgroundColor(int color) {
        backColor = color;
        if (llParent != null) {
            if (color != 0) {
                llParent.setBackgroundColor(color);
            }
        }
    }

    public void setBackgroundResource(int resID) {
        this.resID = resID;
        if (llParent != null) {
            if (resID > 0) {
                llParent.setBackgroundResource(resID);
            }
        }
    }

    /**
     * removeAllViews stops repeated starts from stacking spots. One drawable, tinted once, backs
     * every spot. Each spot starts at xFactor -1, outside the 0 to 1 range its animator drives.
     */
    private void initProgress() {
        spots = new AnimatedView[spotCount];
        final int spotSize = getContext().getResources().getDimensionPixelSize(R.dimen.spot_size);
        final int targetSize = getContext().getResources().getDimensionPixelSize(R.dimen.progress_width);

        final Drawable drawable = getContext().getResources().getDrawable(R.drawable.dmax_spots_spot);

        if (spotColor != 0) {
            drawable.setColorFilter(spotColor, PorterDuff.Mode.SRC_ATOP);
        }

        AnimatedView spot;
        progress.removeAllViews();
        for (int i = 0; i < spots.length; i++) {
            spot = new AnimatedView(getContext());
            spot.setBackgroundDrawable(drawable);
            spot.setTarget(targetSize);
            spot.setXFactor(-1);

            progress.addView(spot, spotSize, spotSize);
            spots[i] = spot;
        }
    }

    /**
     * ObjectAnimator drives xFactor through the spot's setXFactor. The array and loop lengths
     * match, because initProgress sized spots from spotCount just before.
     */
    private Animator[] createAnimations() {
        Animator[] animators = new Animator[spotCount];
        for (int i = 0; i < spots.length; i++) {
            Animator animator = ObjectAnimator.ofFloat(spots[i], "xFactor", 0, 1);
            animator.setDuration(DURATION);
            animator.setInterpolator(new HesitateInterpolator());
            animator.setStartDelay(DELAY * i);

            animators[i] = animator;
        }

        return animators;
    }
}
