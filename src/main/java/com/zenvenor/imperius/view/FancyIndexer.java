/*
 * Splits its height into 27 equal cells, one per letter in LETTERS, and draws each letter centred
 * in its cell. A touch maps its y to a cell by the same division. The listener hears a letter only
 * when the finger reaches a different cell than on the previous event. Lifting or cancelling
 * resets that memory, so the next touch always reports.
 */
package com.zenvenor.imperius.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：从上到下画 A-Z 和 #，触摸或滑动时报告手指下的字母。
 */
public class FancyIndexer extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchLetterChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no cell yet, so the first event of a touch always differs and reports.
     */
    private int lastIndex = -1;

    public FancyIndexer(Context context) {
        this(context, null);
    }

    public FancyIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 540 px tall view gives 20 px cells.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Cell i's middle is cell * i + cell / 2; subtracting half of descent plus ascent
            // centres the glyph on it.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            lastIndex = -1;
            return true;
        }
        // Uses the same cell size as onDraw: y = 250 in a 540 px view gives 250 / 540 * 27 = 12.5,
        // which is cast to 12, the letter M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps, so a finger dragged above or below the view reports A or #.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Without a listener, lastIndex is still updated.
        if (index != lastIndex && listener != null) {
            listener.onTouchLetterChanged(LETTERS[index]);
        }
        lastIndex = index;
        return true;
    }

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }
}
