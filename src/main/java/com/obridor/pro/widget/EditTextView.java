/*
 * An AppCompatEditText that hides the platform caret and paints its own blinking rectangle after
 * the normal text drawing. Blinking is driven from onDraw: each draw toggles visibility once 500
 * ms have passed and posts a delayed invalidate. The view thus keeps redrawing itself while it has
 * focus and no range is selected. Selection changes, text edits, touch release and regaining
 * window focus all restart the blink, so the caret shows solidly right after activity, and the
 * selection action mode is suppressed.
 */
package com.obridor.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EditTextView extends androidx.appcompat.widget.AppCompatEditText {

    private int cursorWidth = 4;

    /**
     * A value of zero or below means the caret height follows the current text size.
     */
    private int cursorHeight = -1;

    private int cursorColor = Color.BLUE;

    private Paint cursorPaint;

    private boolean cursorVisible = true;

    /**
     * Time in ms of the last blink toggle or reset; drawCustomCursor measures the 500 ms interval
     * from here.
     */
    private long lastCursorBlink;

    private static final int CURSOR_BLINK_DELAY = 500;

    /**
     * Held in a field so removeCallbacks can cancel the previously posted redraw before the next
     * one is posted.
     */
    private final Runnable blinkRedraw = this::invalidate;

    /**
     * The last range seen by onSelectionChanged, so repeated reports of the same selection do not
     * restart the blink.
     */
    private int lastSelectionStart = -1;

    private int lastSelectionEnd = -1;

    public EditTextView(Context context) {
        super(context);
        init();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 创建光标画笔
        cursorPaint = new Paint();
        cursorPaint.setColor(cursorColor);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setAntiAlias(true);

        setCursorVisible(false); // 隐藏系统默认光标

        // 设置自定义选择操作模式回调
        setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            // Returning false from onCreateActionMode stops the selection action mode from
            // starting, so no copy, cut or paste menu appears for a selected range.
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false; // 返回false禁用ActionMode
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The caret is drawn after super.onDraw so it sits on top of the text and background.
        super.onDraw(canvas);
        // 在父类绘制完成后绘制自己的光标
        drawCustomCursor(canvas);
    }

    private void drawCustomCursor(Canvas canvas) {
        // Returning here posts no new redraw, so blinking stops once focus is lost or a range is
        // selected; a redraw already posted still runs once.
        if (!hasFocus() || getSelectionStart() != getSelectionEnd()) {
            return; // 没有焦点或有选中文本时不显示光标
        }

        Layout layout = getLayout();
        if (layout == null) return;

        int cursor = getSelectionStart();
        if (cursor < 0) return;

        // 处理光标闪烁
        long now = System.currentTimeMillis();
        // The toggle happens only inside onDraw, so each draw with focus schedules the next redraw
        // (one pending at a time) to keep the caret blinking while nothing else redraws the view.
        if (now - lastCursorBlink > CURSOR_BLINK_DELAY) {
            cursorVisible = !cursorVisible;
            lastCursorBlink = now;
        }
        removeCallbacks(blinkRedraw);
        // The delay lands the next draw just past the 500 ms mark so the strict > test toggles.
        // Right after a toggle the delay is 501 ms, and a draw 200 ms later posts 301 ms.
        postDelayed(blinkRedraw, lastCursorBlink + CURSOR_BLINK_DELAY + 1 - now);

        // The redraw is rescheduled before this return, so a hidden phase still leads to the draw
        // that shows the caret again.
        if (!cursorVisible) return;

        try {
            int line = layout.getLineForOffset(cursor);
            Rect bounds = new Rect();
            getLineBounds(line, bounds);

            // 计算光标横坐标
            // onDraw's canvas is already shifted by the scroll offset, so x is in content coordinates.
            float x = layout.getPrimaryHorizontal(cursor) + getPaddingLeft();
            // 未设置光标高度时使用文字大小
            float textSize = getTextSize();
            int cursorHeight = this.cursorHeight > 0 ? this.cursorHeight : (int)textSize;
            // Centers the caret in the line box: with line bounds 60 px tall and a 42 px caret,
            // top is bounds.top + 9 and bottom is bounds.top + 51.
            int top = bounds.top + (bounds.height() - cursorHeight) / 2;
            int bottom = top + cursorHeight;

            // 绘制光标矩形，确保在可见区域内
            if (x >= getScrollX() + getPaddingLeft() && x <= getScrollX() + getWidth() - getPaddingRight()) {
                // The caret is drawn only when x lies within the horizontally visible area between
                // the paddings, so a cursor scrolled out of view is not painted.
                canvas.drawRect(x, top, x + cursorWidth, bottom, cursorPaint);
            }
        } catch (Exception e) {
            // 防止异常导致崩溃
            e.printStackTrace();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 只有当选择发生变化时才重绘
        if (selStart != lastSelectionStart || selEnd != lastSelectionEnd) {
            lastSelectionStart = selStart;
            lastSelectionEnd = selEnd;
            // Showing the caret and restarting the blink clock keeps it solid for a full interval
            // after it moves.
            cursorVisible = true; // 重置光标可见性
            lastCursorBlink = System.currentTimeMillis(); // 重置闪烁时间
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // 处理触摸事件后重绘光标
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the finger lift restarts the blink, after super.onTouchEvent has handled the
            // event.
            cursorVisible = true;
            lastCursorBlink = System.currentTimeMillis();
            invalidate();
        }
        return result;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        cursorVisible = true; // 文本变化时重置光标
        lastCursorBlink = System.currentTimeMillis();
        invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus changes no state here.
        if (hasWindowFocus) {
            cursorVisible = true; // 获得焦点时显示光标
            lastCursorBlink = System.currentTimeMillis();
            invalidate();
        }
    }

    // 设置光标宽度
    public void setCursorWidth(int width) {
        // Width is in pixels and extends rightward from the cursor's x position.
        this.cursorWidth = width;
        invalidate();
    }

    // 设置光标高度
    public void setCursorHeight(int height) {
        // Passing zero or a negative value returns the caret to text-size height.
        this.cursorHeight = height;
        invalidate();
    }

    // 设置光标颜色
    public void setCursorColor(int color) {
        this.cursorColor = color;
        // drawCustomCursor paints with cursorPaint, so the paint must change along with the stored
        // color.
        cursorPaint.setColor(color);
        invalidate();
    }

    // 获取当前光标宽度
    public int getCursorWidth() {
        return cursorWidth;
    }

    // 获取当前光标高度
    public int getCursorHeight() {
        return cursorHeight;
    }

    // 获取当前光标颜色
    public int getCursorColor() {
        return cursorColor;
    }

    // 重写setSelection方法确保重绘
    @Override
    public void setSelection(int index) {
        // invalidate runs even when the index is unchanged, because onSelectionChanged redraws
        // only on an actual change.
        super.setSelection(index);
        invalidate();
    }

    @Override
    public void setSelection(int start, int stop) {
        super.setSelection(start, stop);
        invalidate();
    }
}
