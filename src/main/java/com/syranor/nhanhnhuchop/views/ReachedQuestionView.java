/*
 * Draws a vertical gauge of 11 equal slots, painting the bottom reachedCount slots with a reached
 * bar, number icons on the slot boundaries and an optional red mark at boundary markCount.
 * onMeasure derives scale from the view width and footer bitmap, and computeHeight and every draw
 * helper multiply bitmap sizes by it, so measuring must come first. onDraw layers the images in a
 * fixed order and ends with invalidate, so it redraws continuously.
 */
package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class ReachedQuestionView extends View {

    private Bitmap unreachedBar;
    private Bitmap reachedBar;
    private Bitmap footerBar;
    private Bitmap headerBar;
    private Bitmap reachedTopBar;
    private Bitmap lightBright;
    private Bitmap lightDim;
    private Bitmap redMark;
    private int reachedCount;
    private int markCount;
    private Bitmap[] barBitmaps = new Bitmap[10];
    private Integer[] numberIcons = new Integer[]{R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4,
                    R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8,
                    R.drawable.num9, R.drawable.num10};

    /**
     * Bitmap pixels to view pixels; stays 1.0 until onMeasure sets it.
     */
    private float scale;

    private int viewWidth = 100;
    private int viewHeight = 100;

    public ReachedQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedCount = 4;
        markCount =6;
        scale = 1.0F;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReachedQuestionView);
        try {
            // Indexes 1 and 0 are the second and first entries of the ReachedQuestionView
            // styleable; a missing attribute yields 0, so the 4 and 6 above survive only if
            // reading throws.
            reachedCount = typedArray.getInt(1, 0);
            markCount = typedArray.getInt(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }

        unreachedBar = AppUtils.getDrawableBitmap(getContext(), R.drawable.bar_unreached);
        reachedBar = AppUtils.getDrawableBitmap(getContext(), R.drawable.bar_reached);
        footerBar = AppUtils.getDrawableBitmap(getContext(), R.drawable.bar_footer);
        headerBar = AppUtils.getDrawableBitmap(getContext(), R.drawable.bar_header);
        reachedTopBar = AppUtils.getDrawableBitmap(getContext(), R.drawable.bar_reached_top);
        lightBright = AppUtils.getDrawableBitmap(getContext(), R.drawable.light1);
        lightDim = AppUtils.getDrawableBitmap(getContext(), R.drawable.light2);
        redMark = AppUtils.getDrawableBitmap(getContext(), R.drawable.mark_red);
        for (int i=0;i<barBitmaps.length;i++) barBitmaps[i] = AppUtils.getDrawableBitmap(getContext(), numberIcons[i]);
    }

    /**
     * Mirrors onDraw's vertical layout: top offset, 11 - reachedCount unreached and reachedCount
     * reached slot heights, minus the half slot plus 8dp the footer overlaps, plus the footer.
     * With reachedCount 4 that is 7 unreached and 4 reached heights.
     */
    int computeHeight() {
        int result = 0;
        result += UiHelper.dpToPx(6);

        for (int i = 0; i < 11 - reachedCount; i++) {
            result += scaledHeight(unreachedBar);
        }
        for (int i = 11 - reachedCount; i < 11; i++) {
            result += scaledHeight(reachedBar);
        }
        result -= scaledHeight(unreachedBar) / 2 + UiHelper.dpToPx(8);
        result += scaledHeight(footerBar);
        return result;
    }

    int scaledWidth(Bitmap bitmap) {
        return (int) (bitmap.getWidth() * scale);
    }

    public void setReachedCount(int reachedCount) {
        this.reachedCount = reachedCount;
        invalidate();
    }

    void drawQuestionNumbers(Canvas canvas, int y) { //SCALE 0.4
        int lastBarHeight = scaledHeight(unreachedBar);
        // Starts one slot below the 11th and steps up before each draw, so icon i is centred at
        // 40% size on y + (10 - i) slots: icon 0 at 10 slots, icon 9 at 1 slot.
        int yPos = y + lastBarHeight * 11;
        for (int i = 0; i < barBitmaps.length; i++) {
            yPos -= lastBarHeight;
            int drawX = (int) ((viewWidth - scaledWidth(barBitmaps[i]) * 0.4F) / 2.0F);
            int drawY = (int) (yPos - (scaledHeight(barBitmaps[i]) * 0.4F) / 2.0F);
            drawBitmapRect(canvas, barBitmaps[i], drawX, drawY, (int) (scaledWidth(barBitmaps[i]) * 0.4F), (int) (scaledHeight(barBitmaps[i]) * 0.4F));
        }

    }

    /**
     * Draws the whole bitmap scaled by scale, while drawBitmapRect stretches it into the given
     * rectangle; a failing draw is printed and skipped.
     */
    void drawBitmapAt(Canvas canvas, Bitmap bitmap, int x, int y) {
        try {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(x, y, x + scaledWidth(bitmap), y + scaledHeight(bitmap)), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void drawBitmapRect(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height) {
        try {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(x, y, x + width, y + height), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int scaledHeight(Bitmap bitmap) {
        return (int) (bitmap.getHeight() * scale);
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int top = UiHelper.dpToPx(6);
        int cx = (viewWidth - scaledWidth(unreachedBar)) / 2;
        if (markCount > 0) {
            // Lands on the same boundary as the matching number icon: markCount 6 gives top + 5
            // slots, where the sixth icon is centred.
            int redMarkY = top + scaledHeight(unreachedBar)*(11-markCount);
            // viewWidth - cx is the bars' right edge, so the mark sits 2dp inside it; bars drawn
            // afterwards cover any overlap.
            drawBitmapAt(canvas, redMark, viewWidth-cx-UiHelper.dpToPx(2), redMarkY - scaledHeight(redMark)/2);
        }

        int barY = top;
        for (int i = 0; i < 11; i++) {
            drawBitmapAt(canvas, unreachedBar, cx, barY);
            barY += scaledHeight(unreachedBar);
        }

        // barY is now the bottom of the 11th slot, so this is the top of the bottom reachedCount
        // slots that the reached bars paint over.
        int reachY = barY - scaledHeight(unreachedBar) * reachedCount;

        int reachTopY = reachY - scaledHeight(reachedTopBar);
        drawBitmapAt(canvas, reachedTopBar, cx, reachTopY);


        for (int i = 11 - reachedCount; i < 11; i++) {
            drawBitmapAt(canvas, reachedBar, cx, reachY);
            reachY += scaledHeight(reachedBar);
        }

        drawQuestionNumbers(canvas, top);

        int headerX = (viewWidth - scaledWidth(headerBar)) / 2;
        drawBitmapAt(canvas, headerBar, headerX, 0);


        // Same overlap computeHeight subtracts, so the footer's bottom meets the measured height.
        int footerY = reachY - (scaledHeight(unreachedBar) / 2 + UiHelper.dpToPx(8));
        drawBitmapAt(canvas, footerBar, 0, footerY);

        int lightCx = (viewWidth - scaledWidth(unreachedBar)) / 2;

        // Occasionally pick the bright light to produce a flicker effect
        Bitmap lightBitmap;
        // Bright only when the millisecond clock is a multiple of 9 at draw time.
        int flickerTick = (int) (System.currentTimeMillis() % 9);
        if (flickerTick == 0) {
            lightBitmap = lightBright;
        } else {
            lightBitmap = lightDim;
        }
        // Stretched over the bar column from the top offset down to the bottom of the last reached
        // bar.
        drawBitmapRect(canvas, lightBitmap, lightCx, top, scaledWidth(unreachedBar), reachY - top);

        // Schedules the next frame at once, which keeps the light changing.
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The footer fills the width at x 0: a 300 px view with a 600 px footer gives scale 0.5.
        // Height ignores heightMeasureSpec and comes from computeHeight.
        scale = (float) viewWidth / footerBar.getWidth();
        viewHeight = computeHeight();
        setMeasuredDimension(viewWidth, viewHeight);
    }


}
