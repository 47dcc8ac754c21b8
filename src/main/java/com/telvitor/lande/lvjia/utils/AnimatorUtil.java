/*
 * Builds property-animator sets that move, fade or spin a target chosen by an int code, plus one
 * horizontal slide that puts an item over a slot across the screen. Each ObjectAnimator changes a
 * named property (translationY, translationX, alpha or rotation) on the target, so the target must
 * expose setters for those names, as a View does. animTo returns null for an unknown code.
 * setDuration on each AnimatorSet applies the same duration to every child, so the sets keep their
 * parts in step.
 */
package com.telvitor.lande.lvjia.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

/**
 * 动画
 * 
 */
public class AnimatorUtil {
    /**
     * 由下到上消失
     */
    public static final int ANIM_B2T_OUT = 0;
    /**
     * 由上到下出现
     */
    public static final int ANIM_T2B_IN = 1;
    /**
     * 加载中旋转动画
     */
    public static final int ANIM_IMG_ROTATE = 2;
    /**
     * 加载中旋转动画(slow)
     */
    public static final int ANIM_IMG_ROTATE_SLOWLY = 3;
    /**
     * 由上到下消失
     */
    public static final int ANIM_T2B_OUT = 4;
    /**
     * 由下到上出现
     */
    public static final int ANIM_B2T_IN = 5;
    /**
     * 旋转消失
     */
    public static final int ANIM_IMG_ROTATE_OUT = 6;

    /**
     * 设置动画
     * 
     * @return {@link #AnimatorSet} 动画集合
     */
    public static AnimatorSet animTo(final Object target, final int type) {
        AnimatorSet animatorset = new AnimatorSet();
        switch (type) {
        case ANIM_B2T_IN:
            // Moves up from 500 px below the resting position to 0 in 500 ms, without a fade.
            final ObjectAnimator translate01 = ObjectAnimator.ofFloat(target, "translationY", new float[] { 500,
                    0f });
            translate01.setDuration(500);
            animatorset.setDuration(500);
            animatorset.playTogether(translate01);
            break;
        case ANIM_B2T_OUT:
            // Rises 500 px while fading only to 0.2 alpha, so the view stays faintly visible
            // unless the caller hides it.
            final ObjectAnimator translate0 = ObjectAnimator.ofFloat(target, "translationY", new float[] { 0,
                    -500 });
            translate0.setDuration(500);

            final ObjectAnimator alpha0 = ObjectAnimator.ofFloat(target, "alpha", new float[] { 1f, 0.2f });
            alpha0.setDuration(500);

            animatorset.setDuration(500);
            animatorset.playTogether(translate0, alpha0);
            break;
        case ANIM_T2B_IN:
            // Reverse of ANIM_B2T_OUT: drops in from 500 px above while alpha rises from 0.2 to 1.
            final ObjectAnimator translate1 = ObjectAnimator.ofFloat(target, "translationY", new float[] { -500, 0 });
            translate1.setDuration(500);

            final ObjectAnimator alpha1 = ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.2f, 1f });
            alpha1.setDuration(500);

            animatorset.setDuration(500);
            animatorset.playTogether(translate1, alpha1);
            break;
        case ANIM_IMG_ROTATE:
            // Spins endlessly at one turn per 700 ms; the linear interpolator keeps each turn the
            // same speed so there is no pause between repeats.
            final ObjectAnimator rotateAnimationY = ObjectAnimator.ofFloat(target, "rotation", new float[] { 0, 360 });
            rotateAnimationY.setInterpolator(new LinearInterpolator());
            rotateAnimationY.setDuration(700);
            rotateAnimationY.setRepeatCount(ValueAnimator.INFINITE);

            animatorset.setDuration(700);
            animatorset.playTogether(rotateAnimationY);
            break;
        case ANIM_IMG_ROTATE_SLOWLY:
            // Same endless spin, slower at one turn per 1100 ms.
            final ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(target, "rotation", new float[] { 0, 360 });
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1100);
            rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);

            animatorset.setDuration(1100);
            animatorset.playTogether(rotateAnimation);
            break;

        case ANIM_T2B_OUT:
            // Falls 500 px while fading to 0.2 alpha over 500 ms.
            final ObjectAnimator translate = ObjectAnimator.ofFloat(target, "translationY", new float[] { 0, 500 });
            translate.setDuration(500);

            final ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", new float[] { 1f, 0.2f });
            alpha.setDuration(500);

            animatorset.setDuration(500);
            animatorset.playTogether(translate, alpha);
            break;
        case ANIM_IMG_ROTATE_OUT:
            // One turn in 500 ms while fading to fully transparent, so the view ends invisible but
            // still in the layout.
            final ObjectAnimator rotateAnimation2 = ObjectAnimator.ofFloat(target, "rotation", new float[] { 0, 360 });
            rotateAnimation2.setInterpolator(new LinearInterpolator());
            rotateAnimation2.setDuration(500);
            rotateAnimation2.setRepeatCount(0);
            final ObjectAnimator alpha2 = ObjectAnimator.ofFloat(target, "alpha", new float[] { 1f, 0 });
            alpha2.setDuration(500);

            animatorset.setDuration(500);
            animatorset.playTogether(rotateAnimation2, alpha2);
            break;

        default:
            animatorset = null;
            break;
        }

        return animatorset;
    }

    /**
     * Slides the target horizontally so an item of width tvGroupItemWidth sits centred over slot
     * lastItemIndex, out of lastItem equal slots across the screen minus 32 dp of margin.
     */
    public static AnimatorSet getLeftRightAnim(final Context context, final Object target, final int lastItemIndex,
            final int lastItem, final int tvGroupItemWidth) {
        final float screenWidth = ScreenUtil.getScreenWidth(context) - ScreenUtil.dp2Px(context, 32f);
        // Slot centre minus half the item width. Example: width 1000, lastItem 4, index 1, item
        // width 100 gives 1000/8 + 250*1 - 50 = 325. tvGroupItemWidth/2 is integer division, so a
        // width of 101 also subtracts 50.
        final float transX = screenWidth / (lastItem * 2) + (screenWidth / lastItem * lastItemIndex)
                - tvGroupItemWidth / 2;

        final AnimatorSet animatorSet = new AnimatorSet();
        // With one value given, the animator starts from the target's current translationX, so
        // successive calls glide from slot to slot.
        final ObjectAnimator translate = ObjectAnimator.ofFloat(target, "translationX", new float[] { transX });
        translate.setDuration(500);

        animatorSet.setDuration(500);
        animatorSet.playTogether(translate);

        return animatorSet;
    }

}
