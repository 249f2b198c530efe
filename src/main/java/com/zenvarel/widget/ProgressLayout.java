/*
 * A FrameLayout that reads a spot count from the Dialog styleable attributes, falling back to 5
 * when the attribute is absent, and exposes it through getSpotsCount. It does nothing else with
 * the count.
 */
package com.zenvarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenvarel.R;

/**
 * ProgressLayout displays the layout for spinning spots.
 */
public class ProgressLayout extends FrameLayout {
    /**
     * Used when the layout XML or style gives no spot count.
     */
    private static final int DEFAULT_COUNT = 5;
    private int spotsCount;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so init runs once on every construction path.
     */
    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }


    /**
     * The TypedArray is released right after the single read; a defStyleRes of 0 adds no fallback
     * style resource.
     */
    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.Dialog, defStyle, defStyleRes);

        spotsCount = a.getInt(R.styleable.Dialog_DialogSpotCount, DEFAULT_COUNT);

        a.recycle();
    }

    public int getSpotsCount() {
        return spotsCount;
    }
}
