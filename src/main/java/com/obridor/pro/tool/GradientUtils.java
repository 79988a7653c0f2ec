/*
 * Builds a new GradientDrawable from the given colour array and an angle snapped to one of eight
 * directions, then sets it as the view's background, replacing whatever background it had.
 */
package com.obridor.pro.tool;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 渐变背景工具类
 */
public class GradientUtils {

    /**
     * 给 view 设置线性渐变背景。angle 与 xml 的 gradient 相同：0 从左到右，90 从下到上，
     * 180 从右到左，270 从上到下 (按 45 度取整)。
     */
    public static void setGradientBackground(View view, int[] colors, int angle) {
        GradientDrawable.Orientation orientation;
        // The double modulo brings negative angles into 0..359 before the integer division by 45,
        // which rounds down. For example, -90 becomes 270 and 270 / 45 = 6, giving TOP_BOTTOM; 100
        // gives 2, giving BOTTOM_TOP.
        switch (((angle % 360) + 360) % 360 / 45) {
            case 1: orientation = GradientDrawable.Orientation.BL_TR; break;
            case 2: orientation = GradientDrawable.Orientation.BOTTOM_TOP; break;
            case 3: orientation = GradientDrawable.Orientation.BR_TL; break;
            case 4: orientation = GradientDrawable.Orientation.RIGHT_LEFT; break;
            case 5: orientation = GradientDrawable.Orientation.TR_BL; break;
            case 6: orientation = GradientDrawable.Orientation.TOP_BOTTOM; break;
            case 7: orientation = GradientDrawable.Orientation.TL_BR; break;
            // The quotient is always 0..7, so the default is reached only for 0 (angles 0..44
            // after normalising).
            default: orientation = GradientDrawable.Orientation.LEFT_RIGHT; break;
        }
        view.setBackground(new GradientDrawable(orientation, colors));
    }
}
