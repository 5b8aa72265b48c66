/*
 * Draws a four-segment bar that shows a password strength level. The view's size comes from
 * onSizeChanged and is used by onDraw to split the width into quarters. setStrength stores the
 * level and asks for a redraw only when the level changes. On each draw, onDraw picks a colour for
 * the level, fills that many leading segments (none for NONE up to four for STRONG) and outlines
 * the rest.
 */
package com.hikvision.sadp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.hikvision.sadp.R;

public class PassStrengthView extends View {
    public enum Strength {
        NONE, RISK, WEAK, NORMAL, STRONG
    }

    private static final String TAG = "PasswordStrengthView";
    /**
     * Gap in pixels cut from the right end of each segment so that neighbouring segments do not
     * touch.
     */
    private static final int PADDING = 3;

    /**
     * Stays 0 until onSizeChanged runs, so a draw before layout produces empty rectangles.
     */
    private int mWidth;
    private int mHeight;
    private Strength mStrength = Strength.NONE;
    private int mPadding = PADDING;
    private Paint mFillPaint;
    private Paint mStrokePaint;

    public PassStrengthView(Context context) {
        this(context, null);
    }

    public PassStrengthView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassStrengthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        // Every level that draws with this paint first sets its own colour, and NONE only
        // outlines, so this red never appears.
        mFillPaint.setColor(Color.RED);
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged  w: " + w + "  h: " + h);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ");
        // Four segments; the number of filled ones grows with the strength level.
        Paint firstPaint = null;
        Paint secondPaint = null;
        Paint thirdPaint = null;
        Paint fourthPaint = null;
        // NONE goes to the default branch. The single fill paint is recoloured on every draw, so
        // all filled segments in one frame share one colour.
        switch (mStrength) {
            case RISK:
                mFillPaint.setColor(getResources().getColor(R.color.menu_err_color));
                firstPaint = mFillPaint;
                secondPaint = mStrokePaint;
                thirdPaint = mStrokePaint;
                fourthPaint = mStrokePaint;
                break;
            case WEAK:
                mFillPaint.setColor(getResources().getColor(R.color.colorAccent));
                firstPaint = mFillPaint;
                secondPaint = mFillPaint;
                thirdPaint = mStrokePaint;
                fourthPaint = mStrokePaint;
                break;
            case NORMAL:
                mFillPaint.setColor(getResources().getColor(R.color.dark_yellow));
                firstPaint = mFillPaint;
                secondPaint = mFillPaint;
                thirdPaint = mFillPaint;
                fourthPaint = mStrokePaint;
                break;
            case STRONG:
                mFillPaint.setColor(getResources().getColor(R.color.dark_green));
                firstPaint = mFillPaint;
                secondPaint = mFillPaint;
                thirdPaint = mFillPaint;
                fourthPaint = mFillPaint;

                break;
            default:
                firstPaint = mStrokePaint;
                secondPaint = mStrokePaint;
                thirdPaint = mStrokePaint;
                fourthPaint = mStrokePaint;
                break;
        }

        // Each segment starts on a quarter boundary and ends mPadding short of the next one, using
        // integer division. For example, a width of 200 gives 0–47, 50–97, 100–147 and 150–197.
        canvas.drawRect(0, 0, mWidth / 4 - mPadding, mHeight, firstPaint);
        canvas.drawRect(mWidth / 4, 0, mWidth / 2 - mPadding, mHeight, secondPaint);

        canvas.drawRect(mWidth / 2, 0, mWidth * 3 / 4 - mPadding, mHeight, thirdPaint);
        canvas.drawRect(mWidth * 3 / 4, 0, mWidth - mPadding, mHeight, fourthPaint);
    }

    public void setStrength(Strength strength) {
        // Passing null stores it, and the switch in onDraw then throws NullPointerException when
        // the view is drawn.
        if (mStrength != strength) {
            mStrength = strength;
            invalidate();
        }
    }
}
