/*
 * Builds property animations on views: a two-view horizontal shake, a pulse, a shrink-and-fade,
 * alpha fades that settle a view's visibility at the end, and a horizontal slide whose time scales
 * with the distance left. Most methods start the animation themselves, but pulseAnimation only
 * returns its set. Completion is reported through AnimationCompleteListener, which fires on both
 * end and cancel, so follow-up work still runs when an animation is cut short.
 */
package com.torbelio.voice.mobile.audio;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.solvifen.alaya.core.ResourceUtils;

/**
 * 各种动画
 *
 */
public class ViewAnimations {
    /**
     * 摇一摇动画
     */
    public static void shakeAnimation(View fromView, View toView, AnimationCompleteListener animatorListener) {
        // Both views move together for 1500 ms. fromView swings from 0 to -15% of the screen width
        // and back, holds, then makes a smaller -12% swing; toView moves between its current
        // offset and 60%, then 68%, of that offset. On a 1080 px screen fromView first reaches
        // -162 px.
        float curX = toView.getTranslationX();
        float width = ResourceUtils.getScreenSize().x;
        float minX = curX*0.6f; //最小摇动范围
        float maxX = -1 * width * 0.15f; //最大摇动范围
        ObjectAnimator moveAnimator = ObjectAnimator.
                ofFloat(fromView, "translationX", 0f,maxX,0f,0f,-1 * width * 0.12f, 0f);
        ObjectAnimator moveAnimatorAnm = ObjectAnimator.
                ofFloat(toView, "translationX", curX,minX,curX,curX,0.68f * curX,curX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.addListener(animatorListener);
        animatorSet.play(moveAnimator).with(moveAnimatorAnm);
        animatorSet.start();
    }

    /**
     * 脉冲动画
     */
    public static AnimatorSet pulseAnimation(View targetView) {
        // Scale runs 300 ms and alpha 1200 ms; the set gets no duration, so each child keeps its
        // own and the view stops growing long before it fades out. The caller must start the
        // returned set.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 1.1f);
        scaleXAnimator.setDuration(300);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 1.1f);
        scaleYAnimator.setDuration(300);

        ObjectAnimator alphaYAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0.1f,0.9f,0.9f,0.5f,0f);
        alphaYAnimator.setDuration(1200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleYAnimator).with(scaleXAnimator).with(alphaYAnimator);
        return animatorSet;
    }

    /**
     * 缩小动画
     * 点击拍照后，执行的缩小，渐变
     * @param amimalListeren 监听
     */
    public static void shrinkFadeAnimation(View scaleView,View aplhaView,AnimationCompleteListener amimalListeren){
        ObjectAnimator moveAnimatorX = ObjectAnimator.ofFloat(scaleView, "scaleX", 1, 0.4f);
        ObjectAnimator moveAnimatorY = ObjectAnimator.ofFloat(scaleView, "scaleY", 1, 0.4f);
        ObjectAnimator moveAnimatorAlpha = ObjectAnimator.ofFloat(aplhaView, "alpha", 1, 0.7f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's 300 ms applies to all three children.
        animatorSet.setDuration(300);
        animatorSet.addListener(amimalListeren);
        animatorSet.play(moveAnimatorY).with(moveAnimatorX).with(moveAnimatorAlpha);
        animatorSet.start();
    }


    public static abstract class AnimationCompleteListener implements android.animation.Animator.AnimatorListener {
        @Override public void onAnimationStart(android.animation.Animator animation) {}

        @Override public void onAnimationRepeat(android.animation.Animator animation) {}

        @Override public void onAnimationEnd(android.animation.Animator animation) {
            onComplete();
        }

        /**
         * A cancelled Android animator reports onAnimationCancel and then onAnimationEnd, so
         * onComplete runs on both calls.
         */
        @Override public void onAnimationCancel(android.animation.Animator animation) {
            onComplete();
        }

        public abstract void onComplete();
    }

    public static ObjectAnimator toggleVisibilityAnimation(final View view, final boolean visible) {
        // Returns null without animating when the view already shows the requested state; an
        // INVISIBLE view asked to hide is still faded out and ends GONE.
        if ((visible && view.getVisibility() == View.VISIBLE) ||
                (!visible && view.getVisibility() == View.GONE)) return null;

        return animateVisibility(view, 350, visible, false);
    }

    public static ObjectAnimator animateVisibility(final View view, int duration, final boolean visible, final boolean invisiableFlag) {
        // Made VISIBLE first so the fade can be seen even on a hidden view; the final visibility
        // is set only when the animation ends or is cancelled.
        view.setVisibility(View.VISIBLE);
        final AnimationCompleteListener animatorListener = new AnimationCompleteListener() {
            @Override
            public void onComplete() {
                if (view != null) {
                    // Hiding ends INVISIBLE, keeping the layout space, when invisiableFlag is set,
                    // and GONE otherwise.
                    view.setVisibility(visible ? View.VISIBLE : invisiableFlag ? View.INVISIBLE : View.GONE);
                }
            }
        };

        // Only negative durations fall back to 500 ms; 0 is kept and the change is instant.
        if (duration < 0)
            duration = 500;
        return visible ? fadeIn(view, duration, animatorListener) : fadeOut(view, duration, animatorListener);
    }


    public static ObjectAnimator animateVisibilityWithAlpha(final View view, int duration, final boolean visible, float alpha, final boolean invisiableFlag) {
        view.setVisibility(View.VISIBLE);
        final AnimationCompleteListener animatorListener = new AnimationCompleteListener() {
            @Override
            public void onComplete() {
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : invisiableFlag ? View.INVISIBLE : View.GONE);
                }
            }
        };

        if (duration < 0)
            duration = 500;
        // Fades run between 0 and the given alpha instead of full opacity; for example, alpha 0.6
        // fades in from 0 to 0.6.
        return visible ? fadeInTo(view, duration, alpha, animatorListener) : fadeOutFrom(view, duration, alpha, animatorListener);
    }

    /**
     * 从透明渐变到指定透明度
     */
    private static ObjectAnimator fadeInTo(final View view, int duration, float alpha, Animator.AnimatorListener animatorListener) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0,alpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.addListener(animatorListener);
        alphaAnimation.start();
        return alphaAnimation;
    }

    private static ObjectAnimator fadeOutFrom(final View view, int duration, float alpha, Animator.AnimatorListener animatorListener) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", alpha, 0);
        alphaAnimation.setDuration(duration);
        alphaAnimation.addListener(animatorListener);
        alphaAnimation.start();
        return alphaAnimation;
    }

    /**
     * 渐变进入
     */
    private static ObjectAnimator fadeIn(final View view, int duration, Animator.AnimatorListener animatorListener) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0,1);
        alphaAnimation.setDuration(duration);
        alphaAnimation.addListener(animatorListener);
        alphaAnimation.start();
        return alphaAnimation;
    }

    private static ObjectAnimator fadeOut(final View view, int duration, Animator.AnimatorListener animatorListener) {
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alphaAnimation.setDuration(duration);
        alphaAnimation.addListener(animatorListener);
        alphaAnimation.start();
        return alphaAnimation;
    }


    /**
     * 返回动画执行的时间
     * @param openCamera true平移到屏幕宽度处 false平移回原位
     * @param duration 移动一个屏幕宽度所用的时间
     */
    public static int slideHorizontally(final View viewToAnimate,boolean openCamera,int duration){

        int finalPosition = ResourceUtils.getScreenSize().x;
        float topMargin = (finalPosition*13.2f)/100;


        float current = viewToAnimate.getTranslationX();
        // openCamera slides the view out to one screen width; false slides it back to 0.
        float dest = openCamera?finalPosition:0;

        // Time is scaled to the distance left, so reversing mid-slide is not slower: width 1080,
        // duration 300, current 540 and openCamera true give 300 * 540 / 1080 = 150 ms. The
        // distance is cast to int before the integer math, which truncates.
        int remainDuration = duration*Math.abs((int)(dest-current))/finalPosition;

        ObjectAnimator moveAnimatorAnm = ObjectAnimator.
                ofFloat(viewToAnimate, "translationX", current,dest);
        AnimatorSet as = new AnimatorSet();
        as.play(moveAnimatorAnm);
        as.setDuration(remainDuration);
        as.start();
        return remainDuration;
    }
}
