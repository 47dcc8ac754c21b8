/*
 * Builds view-animation sets for a small fixed set of effects chosen by an int code, and loads XML
 * animations by resource id. animTo creates an AnimationSet that shares its interpolator across
 * children, fills it for the requested effect, and returns null for an unknown code, so callers
 * must check for null before starting it.
 */
package com.telvitor.lande.lvjia.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画
 * 
 */
public class AnimationUtil {
    /**
     * 从右到左进入
     */
    public static final int ANIM_R2L_IN = 0;
    /**
     * 由下到上
     */
    public static final int ANIM_B2T_IN = 1;
    /**
     * 持续旋转
     */
    public static final int ANIM_ROTATE = 3;
    /**
     * 旋转一次
     */
    public static final int ANIM_ROTATE_WITH_Y = 2;
    /**
     * 从上到下消失
     */
    public static final int ANIM_T2B_OUT = 4;

    /**
     * 设置动画
     * 
     * @param type
     *            动画类型
     * @return {@link #AnimationSet} 动画集合
     */
    public static AnimationSet animTo(final int type) {
        AnimationSet animationset = new AnimationSet(true);
        switch (type) {

        // The view starts 300 px right of its place and slides in while fading from transparent to
        // opaque, both over 400 ms.
        case ANIM_R2L_IN:
            final TranslateAnimation translate0 = new TranslateAnimation(300.0f, 0f, 0f, 0f);
            translate0.setDuration(400);

            final AlphaAnimation alpha0 = new AlphaAnimation(0.0f, 1.0f);
            alpha0.setDuration(400);

            animationset.addAnimation(translate0);
            animationset.addAnimation(alpha0);
            break;
        case ANIM_B2T_IN:
            // Same fade-in, but starting 200 px below the final position.
            final TranslateAnimation translate1 = new TranslateAnimation(0f, 0f, 200.0f, 0f);
            translate1.setDuration(400);

            final AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1.0f);
            alpha1.setDuration(400);

            animationset.addAnimation(translate1);
            animationset.addAnimation(alpha1);
            break;
        case ANIM_ROTATE_WITH_Y:
            // Pivot x is the view's left edge (0 relative) and pivot y its vertical centre, so the
            // view swings one full turn about its left side in 1000 ms, once.
            final RotateAnimation rotateAnimationY = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimationY.setDuration(1000);
            animationset.addAnimation(rotateAnimationY);
            break;
        case ANIM_ROTATE:
            final RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    .5f, Animation.RELATIVE_TO_SELF, .5f);
            // The spin repeats forever around the view centre, one turn per 1000 ms. The linear
            // interpolator is set on the set because the set shares its interpolator with its
            // children, which keeps the speed steady across turns.
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            animationset.setInterpolator(new LinearInterpolator());
            animationset.addAnimation(rotateAnimation);
            break;
        case ANIM_T2B_OUT:
            // Slides 1000 px downward in 400 ms with no fade, so the view simply moves off.
            final TranslateAnimation translate4 = new TranslateAnimation(0f, 0f, 0f, 1000f);
            translate4.setDuration(400);
            animationset.addAnimation(translate4);
            break;

        default:
            // Unknown codes yield null instead of an empty set.
            animationset = null;
            break;
        }

        return animationset;
    }

    /**
     * 获取动画
     * 
     * @param context
     *            上下文
     * @param id
     *            动画id
     * @return {@link #Animation} 动画
     */
    public static Animation getAnim(final Context context, final int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
