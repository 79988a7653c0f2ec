/*
 * Sets the text size and weight of a Material TabLayout's tabs by selection state. The selected
 * tab gets selectedTextSize and optionally bold, and every other tab gets unselectedTextSize with
 * a normal typeface. applyTo styles all tabs once, then registers a listener that restyles the
 * whole strip on each selection change, setting sizes at once rather than in steps. Tab TextViews
 * are reached through the TabLayout's first child and a depth-first search.
 */
package com.obridor.pro.tool;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class TabTextSizeAnimator {

    /**
     * Both sizes are applied in sp units, so 16f means 16sp.
     */
    private final float selectedTextSize;
    private final float unselectedTextSize;
    private final boolean boldSelected;

    public TabTextSizeAnimator(float selectedSize, float unselectedSize, boolean boldSelected) {
        this.selectedTextSize = selectedSize;
        this.unselectedTextSize = unselectedSize;
        this.boldSelected = boldSelected;
    }

    public void applyTo(final TabLayout tabLayout) {
        // 初始化所有标签的样式
        updateTabTextSizes(tabLayout, tabLayout.getSelectedTabPosition());

        // 监听标签选择变化
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection passes the new tab's own position, while unselection asks the
                // TabLayout for its current one; either way every tab is restyled.
                updateTabTextSizes(tabLayout, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextSizes(tabLayout, tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 重新选择时不需要处理
            }
        });
    }

    private void updateTabTextSizes(TabLayout tabLayout, int selectedPosition) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // 获取标签视图
                View tabView = getTabView(tabLayout, i);
                if (tabView != null) {
                    // 查找文字视图
                    TextView textView = findTextViewInTabView(tabView);

                    if (textView != null) {
                        // 根据选中状态应用样式
                        if (i == selectedPosition) {
                            // 选中状态
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize);
                            // With boldSelected false the selected tab keeps whatever typeface it
                            // already had.
                            if (boldSelected) {
                                textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
                            }
                        } else {
                            // 未选中状态
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize);
                            // Creating the NORMAL style from the current typeface removes the bold
                            // added while the tab was selected.
                            textView.setTypeface(android.graphics.Typeface.create(textView.getTypeface(), android.graphics.Typeface.NORMAL));
                        }
                    }
                }
            }
        }
    }

    private View getTabView(TabLayout tabLayout, int position) {
        // The first child must be a ViewGroup holding the tab views in tab order; getChildAt
        // returns null when the TabLayout has no children, which the check covers.
        ViewGroup slidingTabIndicator = (ViewGroup) tabLayout.getChildAt(0);
        if (slidingTabIndicator != null && slidingTabIndicator.getChildCount() > position) {
            return slidingTabIndicator.getChildAt(position);
        }
        return null;
    }

    private TextView findTextViewInTabView(View tabView) {
        // Only descendants are searched, so a tab view that is itself a TextView yields null and
        // is left unstyled.
        if (tabView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) tabView;
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TextView) {
                    return (TextView) child;
                }
                if (child instanceof ViewGroup) {
                    TextView found = findTextViewInTabView(child);
                    if (found != null) return found;
                }
            }
        }
        return null;
    }
}
