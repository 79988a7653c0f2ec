/*
 * Recolors the text of each tab in a Material TabLayout so the selected tab uses one color and the
 * others another. customizeTabText paints once for the current selection, then registers a
 * listener that repaints every tab whenever a tab is selected or unselected. Each repaint finds a
 * tab's TextView by walking the view tree: the TabLayout's first child serves as the strip of tab
 * views, followed by a depth-first search inside each tab view.
 */
package com.obridor.pro.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class TabStyleUtils {

    /**
     * 自定义标签文字颜色
     */
    public static void customizeTabText(final TabLayout tabLayout,
                                        final int selectedTextColor,
                                        final int unselectedTextColor) {
        // 1. 先按当前选中状态刷新所有标签颜色
        refreshAllTabs(tabLayout, selectedTextColor, unselectedTextColor);

        // 2. 再创建监听器，在选择变化时再次刷新
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Both selection and unselection trigger a full refresh that reads the current
            // selected position, so the outcome does not depend on which callback fires first.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 刷新所有标签的颜色
                refreshAllTabs(tabLayout, selectedTextColor, unselectedTextColor);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 刷新所有标签的颜色
                refreshAllTabs(tabLayout, selectedTextColor, unselectedTextColor);
            }

            // Reselecting leaves the selected position unchanged, so the colors need no update.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 重新选择时不需要处理
            }
        });
    }

    /**
     * 刷新所有标签的文字颜色
     */
    private static void refreshAllTabs(TabLayout tabLayout,
                                       int selectedTextColor,
                                       int unselectedTextColor) {
        // getSelectedTabPosition returns -1 when no tab is selected, so every tab then gets the
        // unselected color.
        int selectedPosition = tabLayout.getSelectedTabPosition();

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // 获取标签视图
                View tabView = getTabView(tabLayout, i);
                if (tabView != null) {
                    // 查找文字视图
                    TextView textView = findTextViewInTabView(tabView);

                    // color >>> 24 is the alpha byte, so a fully transparent color such as
                    // 0x00000000 means leave the text as it is, while 0xFF2196F3 (alpha 0xFF) is
                    // applied. A selected tab whose selected color is transparent falls to the
                    // second branch and takes the unselected color.
                    if (textView != null) {
                        // 应用颜色（透明度为0的颜色不应用）
                        if (i == selectedPosition && selectedTextColor >>> 24 != 0) {
                            textView.setTextColor(selectedTextColor);
                        } else if (unselectedTextColor >>> 24 != 0) {
                            textView.setTextColor(unselectedTextColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取标签视图
     */
    private static View getTabView(TabLayout tabLayout, int position) {
        // 获取TabLayout的子视图（应该是TabView容器）
        if (tabLayout.getChildCount() <= 0) {
            return null;
        }

        // TabLayout通常有一个子视图，这是SlidingTabIndicator
        ViewGroup slidingTabIndicator = (ViewGroup) tabLayout.getChildAt(0);
        // The first child is cast to ViewGroup and its children are taken as the tab views in tab
        // order; a position past its child count yields null, and that tab is skipped.
        if (slidingTabIndicator != null && slidingTabIndicator.getChildCount() > position) {
            return slidingTabIndicator.getChildAt(position);
        }

        return null;
    }

    /**
     * 在标签视图中查找TextView
     */
    private static TextView findTextViewInTabView(View tabView) {
        // TabView可能是TextView本身
        if (tabView instanceof TextView) {
            return (TextView) tabView;
        }

        // 或者可能是包含TextView的容器
        if (tabView instanceof ViewGroup) {
            // The search is depth-first in child order and returns the first TextView found, so in
            // a tab holding several TextViews only the first is recolored.
            ViewGroup container = (ViewGroup) tabView;

            // 遍历子视图查找TextView
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TextView) {
                    return (TextView) child;
                }

                // 递归查找
                if (child instanceof ViewGroup) {
                    TextView found = findTextViewInTabView(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }

        return null;
    }
}
