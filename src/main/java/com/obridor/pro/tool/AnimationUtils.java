/*
 * Static helpers that animate an Android View's alpha, horizontal offset or vertical offset with
 * ObjectAnimator. Each can optionally set the view VISIBLE when the animation starts or GONE when
 * it ends. Entry animations use a DecelerateInterpolator and set their starting offset or alpha by
 * hand. Exit animations use an AccelerateInterpolator and return at once unless the view is
 * VISIBLE. Slide distances come from the view's current width or height, so they need a laid-out
 * view. Each call starts a new animator and keeps no reference to it, so nothing here cancels an
 * animation already running.
 */
package com.obridor.pro.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtils {

    /**
     * 淡入动画 - 从透明到不透明
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setVisible 动画开始时是否将View设为VISIBLE
     */
    public static void fadeIn(final View view, long duration, boolean setVisible) {
        // Null is ignored with no error. A view that is already VISIBLE is not skipped: the
        // animator below starts explicitly from 0, so the view snaps to transparent and fades in
        // again.
        if (view == null) return;
        
        // 不可见的View先设为可见并完全透明
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
        }
        
        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        
        // 添加监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // For a view that was hidden on entry, visibility was already set above, so
                // setVisible adds nothing in that case.
                if (setVisible) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        
        animator.start();
    }
    
    /**
     * 淡出动画 - 从不透明到透明
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setGone 动画结束后是否将View设为GONE
     */
    public static void fadeOut(final View view, long duration, boolean setGone) {
        // Exits only run on a VISIBLE view. INVISIBLE, GONE or null views return without
        // animating, so a repeated fade-out on an already hidden view does nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        
        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        
        // 添加监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha stays at 0 after the end, so a later show must restore it; fadeIn does
                // this by animating back to 1. Without setGone the view stays VISIBLE but
                // transparent.
                if (setGone) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        
        animator.start();
    }
    
    /**
     * 从左侧滑入动画
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setVisible 动画开始时是否将View设为VISIBLE
     */
    public static void slideInFromLeft(final View view, long duration, boolean setVisible) {
        // Null is ignored. There is no visibility guard, so calling this on a shown view restarts
        // the slide from off-screen.
        if (view == null) return;
        
        // 初始位置向左偏移一个View宽度
        view.setTranslationX(-view.getWidth());
        
        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        
        // 添加监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A view hidden on entry stays hidden when setVisible is false, so the slide runs
                // unseen. Alpha is not touched, so a view left transparent by a fade-out stays
                // transparent.
                if (setVisible) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        
        animator.start();
    }
    
    /**
     * 向右侧滑出动画
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setGone 动画结束后是否将View设为GONE
     */
    public static void slideOutToRight(final View view, long duration, boolean setGone) {
        // Same guard as fadeOut: only a VISIBLE view animates out.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        
        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getWidth());
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        
        // 添加监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // translationX stays at the off-screen value after GONE. The slide-in methods
                // overwrite it before animating, but a plain setVisibility(VISIBLE) elsewhere
                // would show the view displaced.
                if (setGone) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        
        animator.start();
    }
    
    /**
     * 从右侧滑入动画
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setVisible 动画开始时是否将View设为VISIBLE
     */
    public static void slideInFromRight(final View view, long duration, boolean setVisible) {
        // Mirror of slideInFromLeft with a positive offset: a width of 400 starts at +400 and ends
        // at 0.
        if (view == null) return;
        
        // 初始位置向右偏移一个View宽度
        view.setTranslationX(view.getWidth());
        
        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f);
        // The animation runs from the offset set just above back to 0. As with the left slide, an
        // unmeasured view of width 0 appears without motion.
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        
        // 添加监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Same visibility rule as slideInFromLeft.
                if (setVisible) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        
        animator.start();
    }
    
    /**
     * 向左侧滑出动画
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setGone 动画结束后是否将View设为GONE
     */
    public static void slideOutToLeft(final View view, long duration, boolean setGone) {
        // Returns early unless VISIBLE, like the other exit methods.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        
        // 创建动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth());
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        
        // 添加监听器
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // As in slideOutToRight, the offset is not reset when the view becomes GONE.
                if (setGone) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        
        animator.start();
    }
    
    /**
     * 从下方淡入动画 - 同时包含淡入和从下向上滑动
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setVisible 动画开始时是否将View设为VISIBLE
     */
    public static void fadeInSlideUp(final View view, long duration, boolean setVisible) {
        // Null is ignored. There is no visibility check, so a shown view is reset and animated
        // again.
        if (view == null) return;
        
        // 初始完全透明，位置向下偏移一个View高度
        view.setTranslationY(view.getHeight());
        // Together with the height offset set just above, the view starts one height lower and
        // fully transparent. A height of 200 means translationY 200 rising to 0.
        view.setAlpha(0f);
        
        // 创建动画
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f);
        
        // 设置动画时长和插值器
        slideAnimator.setDuration(duration);
        fadeAnimator.setDuration(duration);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        
        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether runs slide and fade in parallel over the same duration, so the view becomes
        // fully opaque exactly as it reaches 0.
        animatorSet.playTogether(slideAnimator, fadeAnimator);
        
        // 添加监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (setVisible) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        
        animatorSet.start();
    }
    
    /**
     * 向下淡出动画 - 同时包含淡出和向下滑动
     * @param view 要执行动画的View
     * @param duration 动画时长(毫秒)
     * @param setGone 动画结束后是否将View设为GONE
     */
    public static void fadeOutSlideDown(final View view, long duration, boolean setGone) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        
        // 创建动画
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight());
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f);
        
        // 设置动画时长和插值器
        slideAnimator.setDuration(duration);
        fadeAnimator.setDuration(duration);
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        
        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        // Both parts run at once with accelerating motion.
        animatorSet.playTogether(slideAnimator, fadeAnimator);
        
        // 添加监听器
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Unlike the other exit methods, the properties here are restored after GONE, so a
                // later plain show is undisplaced and opaque. Without setGone the view stays
                // VISIBLE, shifted down and transparent.
                if (setGone) {
                    view.setVisibility(View.GONE);
                    // 重置位置和透明度
                    view.setTranslationY(0f);
                    view.setAlpha(1f);
                }
            }
        });
        
        animatorSet.start();
    }
}
