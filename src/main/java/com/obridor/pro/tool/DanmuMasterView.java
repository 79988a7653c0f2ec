/*
 * Shows short text items that either slide from the right edge to the left or stay horizontally
 * centred for a fixed time. addDanmu may be called from any thread: it fills a reused or new Danmu
 * and queues it in pendingDanmus. While the engine is started, updateDanmus runs on the main
 * looper about every 16 ms. Each tick it moves queued items whose showTime has passed into
 * activeDanmus once initDanmuPosition has measured and placed them, returns expired items to the
 * pool, and invalidates the view so onDraw paints every active item from the current clock.
 * Nothing appears until start has been called.
 */
package com.obridor.pro.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DanmuMasterView extends View {
    // ====================== 核心配置 ======================
    // 布局配置（默认值适配常规手机）
    private int maxLines = 10;           // 最多显示行数
    /**
     * Larger values slow the scroll: the value times 1000, divided by densityFactor, is the number
     * of ms a scrolling item takes to cross one view width.
     */
    private int scrollSpeed = 5;         // 滚动速度 (1-20)
    /**
     * Non-scrolling items are removed once this many ms have passed since they were placed;
     * setFixedDuration keeps it at 1000 or more.
     */
    private int fixedDuration = 3000;    // 固定弹幕持续时间(ms)
    /**
     * Divides the crossing time, so a higher factor moves scrolling text faster; scrollSpeed 5
     * with factor 2 crosses one width in 2500 ms.
     */
    private int densityFactor = 2;       // 密度因子 (1-5)
    /**
     * When false, recycleDanmu keeps nothing and createDanmu always allocates a new object.
     */
    private boolean enablePool = true;   // 是否启用对象池
    /**
     * Upper bound on idle objects kept for reuse; recycled objects beyond it are not kept.
     */
    private int poolSize = 50;           // 对象池大小

    // ====================== 弹幕相关 ======================
    public static final int TYPE_SCROLL = 0;   // 滚动类型
    /**
     * Only TYPE_SCROLL changes behaviour: every other type is drawn horizontally centred and
     * expires after fixedDuration, and its vertical place comes from position alone.
     */
    public static final int TYPE_TOP = 1;      // 顶部固定
    public static final int TYPE_BOTTOM = 2;   // 底部固定
    public static final int TYPE_CENTER = 3;	//中部固定
    
    /**
     * Vertical zones used by initDanmuPosition; POSITION_RANDOM is replaced by one of the other
     * three when the item is first placed.
     */
    public static final int POSITION_TOP = 0;      // 顶部位置
    public static final int POSITION_CENTER = 1;   // 中部位置
    public static final int POSITION_BOTTOM = 2;   // 底部位置
    public static final int POSITION_RANDOM = 3;   // 随机位置

    /**
     * Items currently drawn; the update loop fills and empties it, and onDraw reads it.
     */
    private final List<Danmu> activeDanmus = new ArrayList<>();       // 活跃弹幕列表
    /**
     * Thread-safe queue through which addDanmu hands items to the update loop; items wait here
     * until their showTime has passed.
     */
    private final ConcurrentLinkedQueue<Danmu> pendingDanmus = new ConcurrentLinkedQueue<>(); // 待处理弹幕队列
    /**
     * Idle Danmu objects, touched only inside the synchronized createDanmu and recycleDanmu.
     */
    private final List<Danmu> danmuPool = new ArrayList<>();         // 对象池

    // 绘制相关
    private final Paint textPaint = new Paint();
    /**
     * Scratch rectangle reused for text measurement in initDanmuPosition.
     */
    private final Rect textBounds = new Rect();
    private final Random random = new Random();

    // 线程控制
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gates the loop: updateDanmus returns without rescheduling once this is false.
     */
    private boolean isRunning = false;
    /**
     * A single Runnable instance, so removeCallbacks in pause finds and cancels the posted tick.
     */
    private final Runnable updateRunnable = this::updateDanmus;

    // 时间记录
    private long lastUpdateTime;

    // ====================== 构造函数 ======================
    public DanmuMasterView(Context context) {
        super(context);
        init();
    }

    public DanmuMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DanmuMasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // ====================== 初始化 ======================
    private void init() {
        // 初始化绘制工具
        textPaint.setAntiAlias(true);
        // Defaults only; onDraw and initDanmuPosition set size and colour again for each item.
        textPaint.setTextSize(spToPx(16));
        textPaint.setColor(Color.WHITE);
    }

    // ====================== 公开API ======================
    /**
     * 设置最多显示行数
     * @param lines 行数 (至少为1)
     */
    public void setMaxLines(int lines) {
        // Values below 1 become 1, which also keeps height / maxLines and random.nextInt(maxLines)
        // in initDanmuPosition valid.
        maxLines = Math.max(1, lines);
    }

    /**
     * 设置滚动速度
     * @param speed 速度值 (1-20, 默认为5)
     */
    public void setScrollSpeed(int speed) {
        // Clamped to 1..20, so 30 becomes 20 and 0 becomes 1; it affects only items placed after
        // the change or re-placed by rearrangeDanmus.
        scrollSpeed = Math.max(1, Math.min(20, speed));
    }

    /**
     * 设置固定弹幕持续时间
     * @param duration 持续时间 (ms)
     */
    public void setFixedDuration(int duration) {
        // Read on every tick, so a change also lengthens or shortens items already on screen.
        fixedDuration = Math.max(1000, duration);
    }

    /**
     * 设置密度因子
     * @param factor 密度因子 (1-5)
     */
    public void setDensityFactor(int factor) {
        // Clamped to 1..5. It is used in integer division with scrollSpeed: speed 1 and factor 3
        // give 1000 / 3 = 333 ms per width.
        densityFactor = Math.max(1, Math.min(5, factor));
    }

    /**
     * 启用对象池（提升性能）
     * @param enable 是否启用
     */
    public void setEnablePool(boolean enable) {
        enablePool = enable;
    }

    /**
     * 设置对象池大小
     * @param size 池容量
     */
    public void setPoolSize(int size) {
        // Minimum 10. Lowering it does not trim objects already pooled; it only stops recycling
        // while the pool is at or above the new size.
        poolSize = Math.max(10, size);
    }

    /**
     * 添加弹幕（简化版）
     * @param text 弹幕内容
     */
    public void addDanmu(String text) {
        // Defaults are 16 sp, white, a random zone and scrolling. showTime 0 is always already
        // past, so the item appears on the next tick.
        addDanmu(text, 16, Color.WHITE, POSITION_RANDOM, TYPE_SCROLL, 0);
    }

    /**
     * 添加定时弹幕
     * @param text 弹幕内容
     * @param showTime 显示时间 (ms)
     */
    public void addDanmu(String text, long showTime) {
        // showTime is compared with System.currentTimeMillis() in addPendingDanmus, so it is an
        // absolute wall-clock time in ms and not a delay; a value such as 5000 is long past and
        // shows at once.
        addDanmu(text, 16, Color.WHITE, POSITION_RANDOM, TYPE_SCROLL, showTime);
    }

    /**
     * 添加定制弹幕
     * @param text 弹幕内容
     * @param size 文字尺寸 (sp)
     * @param color 颜色
     * @param position 位置 (0-3)
     * @param type 类型 (0-3)
     * @param showTime 显示时间 (ms), 0表示立即显示
     */
    public void addDanmu(String text, int size, int color,
                            int position, int type, long showTime) {
        // Only the input fields are set here; measurement, line and timing keep their reset values
        // until initDanmuPosition runs on the main loop.
        Danmu danmu = createDanmu();
        danmu.text = text;
        danmu.textSize = size;
        danmu.color = color;
        danmu.position = position;
        danmu.type = type;
        danmu.showTime = showTime;
        danmu.createTime = System.currentTimeMillis();
        // Nothing is drawn until a tick moves the item out of this queue, which happens only while
        // the engine is running.
        pendingDanmus.add(danmu);
    }

    /**
     * 启动弹幕引擎
     */
    public void start() {
        // Prevents a second posting of the loop, which would otherwise run two tick chains at
        // once.
        if (isRunning) return;
        isRunning = true;
        lastUpdateTime = System.currentTimeMillis();
        // The first tick runs as soon as the main looper is free, and each tick reposts itself.
        handler.post(updateRunnable);
    }

    /**
     * 暂停弹幕引擎
     */
    public void pause() {
        isRunning = false;
        // Items are kept, but their timing follows wall-clock startTime: after a long pause,
        // scrolling text reappears further left, and items whose time has run out are removed on
        // the first tick after resume.
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * 恢复弹幕引擎
     */
    public void resume() {
        // Equivalent to start, whose own guard already covers the running case.
        if (!isRunning) {
            start();
        }
    }

    /**
     * 停止弹幕引擎并清空
     */
    public void stop() {
        // Unlike clear, this also stops the loop; cleared items are not returned to the pool.
        pause();
        activeDanmus.clear();
        pendingDanmus.clear();
        invalidate();
    }

    /**
     * 清空所有弹幕
     */
    public void clear() {
        // The engine keeps running, so later addDanmu calls still appear.
        activeDanmus.clear();
        pendingDanmus.clear();
        invalidate();
    }

    // ====================== 生命周期管理 ======================
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕旋转时重新计算弹幕轨道
        rearrangeDanmus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变化时重新分配轨道
        rearrangeDanmus();
    }

    // ====================== 绘制核心 ======================
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Positions come from the clock at draw time rather than from the tick, so motion follows
        // real elapsed time even when ticks run late.
        long currentTime = System.currentTimeMillis();
        int width = getWidth();
        int height = getHeight();

        // 绘制所有活跃弹幕
        for (Danmu danmu : activeDanmus) {
            if (danmu.type == TYPE_SCROLL) {
                // 滚动弹幕绘制
                float x = width - (currentTime - danmu.startTime) * danmu.speed;
                float y = danmu.lineY;

                // 检查是否离开屏幕
                if (x + danmu.width < 0) {
                    continue; // 已移动出屏幕，跳过绘制
                }

                textPaint.setTextSize(danmu.textSizePx);
                textPaint.setColor(danmu.color);
                // drawText treats lineY as the text baseline, so the glyphs sit above that y.
                canvas.drawText(danmu.text, x, y, textPaint);
            } else {
                // 固定弹幕绘制
                textPaint.setTextSize(danmu.textSizePx);
                textPaint.setColor(danmu.color);
                // Integer division of width minus text width centres the text; text wider than the
                // view gets a negative x and is cut off on both sides.
                float x = (width - danmu.width) / 2;
                float y = danmu.lineY;
                canvas.drawText(danmu.text, x, y, textPaint);
            }
        }
    }

    // ====================== 引擎核心 ======================
    private void updateDanmus() {
        // Once isRunning is false the loop ends here without reposting.
        if (!isRunning) return;

        // The order is: admit due items, remove expired ones, then redraw and schedule the next
        // tick 16 ms later. An item admitted in this tick cannot expire in the same tick, because
        // its startTime is taken after currentTime.
        long currentTime = System.currentTimeMillis();

        // 记录更新时间
        lastUpdateTime = currentTime;

        // 添加新到达显示时间的弹幕
        addPendingDanmus(currentTime);

        // 更新活跃弹幕状态
        updateActiveDanmus(currentTime);

        // 重绘画布
        invalidate();

        // 继续循环
        handler.postDelayed(updateRunnable, 16); // ~60FPS
    }

    /**
     * The queue's iterator is weakly consistent, so an item added by another thread during the
     * walk may wait for the next tick; items whose showTime is still ahead stay queued.
     */
    private void addPendingDanmus(long currentTime) {
        Iterator<Danmu> iterator = pendingDanmus.iterator();
        while (iterator.hasNext()) {
            Danmu danmu = iterator.next();

            if (currentTime >= danmu.showTime) {
                // 初始化弹幕位置
                initDanmuPosition(danmu);
                activeDanmus.add(danmu);
                iterator.remove();
            }
        }
    }

    /**
     * Removes and recycles items whose time since startTime exceeds their limit: the computed
     * duration for scrolling items and fixedDuration for all others.
     */
    private void updateActiveDanmus(long currentTime) {
        Iterator<Danmu> iterator = activeDanmus.iterator();
        while (iterator.hasNext()) {
            Danmu danmu = iterator.next();

            // 检查是否超出显示时间
            if ((danmu.type == TYPE_SCROLL && currentTime - danmu.startTime > danmu.duration) ||
                    (danmu.type != TYPE_SCROLL && currentTime - danmu.startTime > fixedDuration)) {
                // The item leaves the list through the iterator before it is recycled, so it is
                // never in both lists at once.
                iterator.remove();
                recycleDanmu(danmu); // 回收弹幕对象
            }
        }
    }

    // ====================== 弹幕位置管理 ======================
    private void initDanmuPosition(Danmu danmu) {
        // 计算文字尺寸
        danmu.textSizePx = spToPx(danmu.textSize);
        // Measures with the item's own size so that width and height match what onDraw paints; the
        // paint is shared, which is why onDraw sets the size again for each item.
        textPaint.setTextSize(danmu.textSizePx);
        textPaint.getTextBounds(danmu.text, 0, danmu.text.length(), textBounds);
        danmu.width = textBounds.width();
        danmu.height = textBounds.height();

        int height = getHeight();
        
        // 计算行高
        int lineHeight = Math.max(danmu.height + 10, height / maxLines);

        // 随机位置：在顶部/中部/底部中随机选择一个
        if (danmu.position == POSITION_RANDOM) {
            // The choice is written back, so a later rearrangeDanmus keeps the item in the same
            // zone, though on a newly drawn line.
            danmu.position = random.nextInt(3);
        }

        // 顶部与底部各占约三分之一的行，至少保留一行
        int edgeLines = Math.max(1, maxLines / 3);
        switch (danmu.position) {
            case POSITION_TOP:
                danmu.lineY = lineHeight * (random.nextInt(edgeLines) + 1);
                break;
            case POSITION_CENTER:
                danmu.lineY = height / 2 + lineHeight * (random.nextInt(3) - 1);
                break;
            case POSITION_BOTTOM:
                danmu.lineY = height - lineHeight * (random.nextInt(edgeLines) + 1);
                break;
            default:
                danmu.lineY = lineHeight * (random.nextInt(maxLines) + 1);
                break;
        }
        
        // 滚动弹幕特殊处理
        if (danmu.type == TYPE_SCROLL) {
            int screenWidth = getWidth();
            // The parenthesised part is integer arithmetic. With scrollSpeed 5 and factor 2 it
            // gives 2500 ms per width; for width 1080, speed is 0.432 px/ms, and a 200 px text
            // lasts (1080 + 200) / 0.432 ≈ 2962 ms, until its right end clears the left edge.
            danmu.speed = screenWidth / (float) (scrollSpeed * 1000 / densityFactor); // px/ms
            danmu.duration = (long)((screenWidth + danmu.width) / danmu.speed);
            // startTime is taken at placement rather than at creation, so time spent in the queue
            // does not shorten the display.
            danmu.startTime = System.currentTimeMillis();
        } else {
            danmu.startTime = System.currentTimeMillis();
        }
    }

    /**
     * Re-measures and re-places every active item, which also resets startTime: scrolling text
     * restarts from the right edge and fixed text gets a full fixedDuration again.
     */
    private void rearrangeDanmus() {
        // 重新计算所有活跃弹幕的位置
        for (Danmu danmu : activeDanmus) {
            initDanmuPosition(danmu);
        }
    }

    // ====================== 对象池管理 ======================
    private synchronized Danmu createDanmu() {
        // Taking from the front of an ArrayList shifts the remaining entries. Reset clears the
        // previous item's fields. Synchronized with recycleDanmu, as addDanmu may run on any thread.
        if (enablePool && !danmuPool.isEmpty()) {
            Danmu danmu = danmuPool.remove(0);
            danmu.reset();
            return danmu;
        }
        return new Danmu();
    }

    private synchronized void recycleDanmu(Danmu danmu) {
        // Objects beyond poolSize, or all of them when the pool is disabled, are not kept.
        if (enablePool && danmuPool.size() < poolSize) {
            danmuPool.add(danmu);
        }
    }

    // ====================== 工具方法 ======================
    private float spToPx(float sp) {
        // COMPLEX_UNIT_SP follows the device's text scaling, so the user's font-size setting
        // affects every item.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    // ====================== 内部类 ======================
    private static class Danmu {
        String text;            // 弹幕内容
        int textSize;           // 文字大小(sp)
        float textSizePx;       // 文字大小(px)
        int color;              // 文字颜色
        int position;           // 位置 (0=top, 1=center, 2=bottom, 3=random)
        int type;               // 类型 (0=scroll, 1=top, 2=bottom, 3=center)
        /**
         * An absolute epoch time in ms; 0 makes the item due at once.
         */
        long showTime;          // 显示时间 (ms)
        long createTime;        // 创建时间
        
        // 绘制参数
        long startTime;         // 显示开始时间
        /**
         * Ms from startTime until the text's right end passes the left edge; only scrolling items
         * use it.
         */
        long duration;          // 滚动持续时间
        float speed;            // 滚动速度 px/ms
        int width;              // 文字宽度
        int height;             // 文字高度
        /**
         * The baseline y passed to drawText.
         */
        float lineY;            // 所在行Y坐标

        Danmu() {
            reset();
        }

        /**
         * Restores the same defaults as the one-argument addDanmu; createDanmu calls it before
         * reuse, and addDanmu then overwrites the input fields.
         */
        void reset() {
            text = "";
            textSize = 16;
            textSizePx = 0;
            color = Color.WHITE;
            position = POSITION_RANDOM;
            type = TYPE_SCROLL;
            showTime = 0;
            createTime = 0;
            startTime = 0;
            duration = 0;
            speed = 0;
            width = 0;
            height = 0;
            lineY = 0;
        }
    }
    
}
