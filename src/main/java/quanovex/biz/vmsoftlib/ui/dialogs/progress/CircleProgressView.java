/*
 * Draws a spinner made of three concentric arcs, each a CircleView child that rotates forever at
 * its own speed. The constructor resolves the spacing, arc angle, stroke width, view size and
 * three colors, taking them from XML attributes or from density-scaled defaults. It then builds
 * one stroke Paint per color. onFinishInflate uses these values to size, add and animate the
 * children. Each ring is inset from the next outer one by one space plus one stroke width, so
 * inner rings are smaller, and they also spin faster.
 */
package quanovex.biz.vmsoftlib.ui.dialogs.progress;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import quanovex.biz.vmsoftandrolibrary.R;

public class CircleProgressView extends RelativeLayout {
    /**
     * These defaults are in dp and are multiplied by display density below; at density 2 the space
     * becomes 5 px and the stroke 6 px.
     */
    private static final float DEFAULT_SPACE = 2.5f;
    private static final int DEFAULT_ARC_ANGLE = 90;
    private static final float DEFAULT_STROKE_WIDTH = 3f;
    private static final int DEFAULT_VIEW_SIZE = 64;

    private static final int DEFAULT_DURATION_LARGE = 1000;
    private static final int DEFAULT_DURATION_NORMAL = 615;
    private static final int DEFAULT_DURATION_SMALL = 444;

    private final Paint mPaintInner;
    private final Paint mPaintMiddle;
    private final Paint mPaintOuter;

    private final float mSpace;
    private final int mArcAngle;
    private final float mStrokeWidth;
    private final float mViewSize;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Stays null when the view is created from code without attributes, which selects the
        // pure-default branch below.
        TypedArray arr = null;
        if (attrs != null) {
            arr = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        }

        Resources resources = getResources();
        int colorInner = ResourcesCompat.getColor(resources, R.color.colorProgressInner, null);
        int colorMiddle = ResourcesCompat.getColor(resources, R.color.colorProgressMiddle, null);
        int colorOuter = ResourcesCompat.getColor(resources, R.color.colorProgressOuter, null);

        if (arr == null) {
            mSpace = DEFAULT_SPACE * getContext().getResources().getDisplayMetrics().density;
            mArcAngle = DEFAULT_ARC_ANGLE;
            mStrokeWidth = DEFAULT_STROKE_WIDTH * getContext().getResources().getDisplayMetrics().density;
            mViewSize = DEFAULT_VIEW_SIZE * getResources().getDisplayMetrics().density;
        } else {
            mSpace = arr.getDimension(R.styleable.CircleProgressView_progressSpace, DEFAULT_SPACE * getContext().getResources().getDisplayMetrics().density);
            mArcAngle = arr.getInt(R.styleable.CircleProgressView_arcAngle, DEFAULT_ARC_ANGLE);
            mStrokeWidth = arr.getDimension(R.styleable.CircleProgressView_progressSpace, DEFAULT_STROKE_WIDTH * getContext().getResources().getDisplayMetrics().density);

            colorInner = arr.getColor(R.styleable.CircleProgressView_colorInner, colorInner);
            colorMiddle = arr.getColor(R.styleable.CircleProgressView_colorMiddle, colorMiddle);
            colorOuter = arr.getColor(R.styleable.CircleProgressView_colorOuter, colorOuter);

            // The size is the average of the width and height attributes, so the rings fit one
            // square: 160 px wide and 120 px high give 140 px.
            mViewSize = (arr.getDimension(R.styleable.CircleProgressView_viewWidth, DEFAULT_VIEW_SIZE * getContext().getResources().getDisplayMetrics().density) +
                    arr.getDimension(R.styleable.CircleProgressView_viewHeight, DEFAULT_VIEW_SIZE * getContext().getResources().getDisplayMetrics().density)) / 2;

            // Recycled only in this branch, because a TypedArray exists only when attributes were
            // given.
            arr.recycle();
        }

        // Must come after mStrokeWidth is assigned, because getPaintWithColor copies that width
        // into each Paint.
        mPaintInner = getPaintWithColor(colorInner);
        mPaintMiddle = getPaintWithColor(colorMiddle);
        mPaintOuter = getPaintWithColor(colorOuter);
    }

    private Paint getPaintWithColor(int color) {
        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);
        p.setStrokeWidth(mStrokeWidth);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /**
     * Each ring makes a full turn about its own centre. Because the children fill this layout, all
     * rings turn about the same point. The linear interpolator with infinite restart keeps the
     * speed steady with no pause between turns.
     */
    private RotateAnimation getRotateAnimation(int duration) {
        RotateAnimation rAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rAnimation.setInterpolator(new LinearInterpolator());
        rAnimation.setDuration(duration);
        rAnimation.setRepeatCount(Animation.INFINITE);
        rAnimation.setRepeatMode(Animation.RESTART);
        return rAnimation;
    }

    /**
     * Worked at density 1 (size 64, space 2.5, stroke 3): large is 58.5, normal is 53 and small is
     * 47.5.
     */
    private float getSizeLarge() {
        return getViewWidth() - mSpace - mStrokeWidth;
    }

    private float getSizeNormal() {
        return getSizeLarge() - mSpace - mStrokeWidth;
    }

    private float getSizeSmall() {
        return getSizeNormal() - mSpace - mStrokeWidth;
    }

    private float getViewWidth() {
        return mViewSize;
    }

    /**
     * The rings are created only here, and Android calls this only after inflating the view from
     * XML, so an instance built with new in code shows no rings.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inset and the far edge shrink together. At density 1 the inner rect runs from 16.5
        // to 47.5, the middle from 11 to 53 and the outer from 5.5 to 58.5, all centred on 32,
        // which is half of 64.
        CircleView circle1 = new CircleView(getContext())
                .setSizeAndPadding(mStrokeWidth * 3 + mSpace * 3, getSizeSmall())
                .setPaint(mPaintInner)
                .setArcAngle(mArcAngle);

        CircleView circle2 = new CircleView(getContext())
                .setSizeAndPadding(mStrokeWidth * 2 + mSpace * 2, getSizeNormal())
                .setPaint(mPaintMiddle)
                .setArcAngle(mArcAngle);

        CircleView circle3 = new CircleView(getContext())
                .setSizeAndPadding(mStrokeWidth + mSpace, getSizeLarge())
                .setPaint(mPaintOuter)
                .setArcAngle(mArcAngle);

        this.addView(circle1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(circle2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(circle3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Smaller rings turn faster: 444 ms per turn for the inner ring, 615 ms for the middle and
        // 1000 ms for the outer.
        circle1.startAnimation(getRotateAnimation(DEFAULT_DURATION_SMALL));
        circle2.startAnimation(getRotateAnimation(DEFAULT_DURATION_NORMAL));
        circle3.startAnimation(getRotateAnimation(DEFAULT_DURATION_LARGE));
    }
}
