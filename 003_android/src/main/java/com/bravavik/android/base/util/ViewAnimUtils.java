package com.bravavik.android.base.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.imageloader.FoxImageView;

/**
 * Static helpers for view animations. Every bounce call replaces the one static AnimatorSet below,
 * so only one bounce sequence is configured at any time.
 */
public class ViewAnimUtils {

    public static final Long ANIMATION_DURATION = 300L;

    /**
     * 清除view动画
     *
     * @param view view
     */
    public static void clearAnimations(View view) {
        // Exceptions are reported, not thrown, so this can be called from animation and error
        // paths without a guard.
        try {
            if (null != view) {
                if (null != view.getAnimation()) {
                    view.getAnimation().cancel();
                }
                view.clearAnimation();
            }
            // Runs even when view is null. Clearing any view also strips the listeners from the
            // shared bounce set, which playBounceAnimation then re-adds.
            if (null != animatorSet) {
                animatorSet.removeAllListeners();
            }

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    /**
     * View 缩放动画
     *
     * @param view view
     * @param minScale 最小缩放值
     * @param pivotX   中心点xy
     * @param pivotY   中心点xy
     */
    public static void startScalePulse(View view, float minScale, float pivotX, float pivotY) {
        // Pulses between minScale and full size forever, reversing every 500 ms, until clearAnimations
        // cancels it.
        try {
            clearAnimations(view);
            ScaleAnimation scaleAnimation = null;
            // A pivot is used only when both coordinates are positive; zero or negative values
            // fall back to the default pivot at the view's top-left (0, 0).
            if (pivotX > 0 && pivotY > 0) {
                scaleAnimation = new ScaleAnimation(minScale, 1.0f, minScale, 1.0f, pivotX, pivotY);
            } else {
                scaleAnimation = new ScaleAnimation(minScale, 1.0f, minScale, 1.0f);
            }
            scaleAnimation.setDuration(500);//设置动画持续时间
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            if (null != view) {
                view.startAnimation(scaleAnimation);
            }

        } catch (Exception e) {
            clearAnimations(view);
            CrashHandler.reportCachedError(e);
        }
    }

    public static AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Gates both the first start in playBounceAnimation and every automatic restart; set it to
     * false to stop the loop after the current run.
     */
    public static boolean restartOnEnd = false;//是否启动动画，动画结束后是否重复

    /**
     * 下落弹跳
     *
     * @param view     动画view
     * @param duration 动画启动延迟
     */
    public static AnimatorSet playBounceAnimation(final View view, int duration, Animator.AnimatorListener listener) {
        try {
            clearAnimations(view);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", -200f, 1f);
            translationY.setDuration(1000);

            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation",
                    0f, -30f, 0f, 30f, 0f);
            animator.setDuration(200);
            animator.setRepeatCount(3);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setRepeatMode(ValueAnimator.RESTART);
            // The view drops 200 px into place over 1000 ms, then swings ±30° four times (one run
            // plus three repeats), 200 ms each. Here, duration is only the start delay.
            animatorSet.cancel();
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(translationY, animator);
            animatorSet.setStartDelay(duration);
            // Adds the restart listener only when none is attached, so repeated calls don't stack
            // listeners.
            if (DeviceInfoUtils.isListEmpty(animatorSet.getListeners())) {
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarts with no delay, so the bounce repeats back to back while
                        // restartOnEnd stays true.
                        if (restartOnEnd) {
                            playBounceAnimation(view, 0, null);
                        }
                    }
                });
            }
            if (null != listener) {
                animatorSet.addListener(listener);
            }
            // When restartOnEnd is false, the set is returned configured but not started; the
            // caller must start it.
            if (restartOnEnd) {
                animatorSet.start();
            }

        } catch (Exception e) {
            clearAnimations(view);
            CrashHandler.reportCachedError(e);
        }
        // The shared set is returned even when setup failed.
        return animatorSet;
    }

    /**
     * 创建收缩动画
     *
     * @param startValue 起始值
     * @param duration   持续时长
     */
    public static ValueAnimator createShrinkAnimator(int startValue, int duration) {
        // Counts from startValue down to 0 with an ease-in, ease-out curve.
        ValueAnimator shrinkAnim = ValueAnimator.ofInt(startValue, 0);
        shrinkAnim.setDuration(duration);
        shrinkAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return shrinkAnim;
    }

    /**
     * 创建数值动画
     *
     * @param startValue 起始值
     * @param endValue   截止值
     * @param duration   持续时间
     */
    public static ValueAnimator createAnimator(int startValue, int endValue, int duration) {
        ValueAnimator anim = ValueAnimator.ofInt(startValue, endValue);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        return anim;
    }

    /**
     * 下落主动画 （更新view自身尺寸）
     *
     * @param context      context
     * @param anim         anim
     * @param gifImageView gifImageView
     */
    public static int updateViewSize(Context context, ValueAnimator anim, FoxImageView gifImageView, int baseHeight, int gifShowSize, int gifMaxSize) {
        try {
            // 获取LayoutParams
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
            // 获取当前动画帧的值
            int animVal = (Integer) anim.getAnimatedValue();
            //当前值与起始值的比例
            float ratio = ((float) animVal / baseHeight);
            // 设置动画透明度
            float alpha_ratio = 0.5F * (1.0F + ratio);
            // Example: baseHeight=400, animVal=200 gives ratio 0.5 and alpha 0.75. With gifShowSize=40 and
            // gifMaxSize=100, tmpSize is 40+50=90.
            int tmpSize = (int) (gifShowSize + ratio * gifMaxSize);
            // 设置LayoutParams
            layoutParams.bottomMargin = animVal;
            // Size is capped at gifMaxSize before conversion with DensityUtils.dp2px.
            if (tmpSize >= gifMaxSize) {
                layoutParams.width = DensityUtils.dp2px(context, gifMaxSize);
                layoutParams.height = DensityUtils.dp2px(context, gifMaxSize);
            } else {
                layoutParams.width = DensityUtils.dp2px(context, tmpSize);
                layoutParams.height = DensityUtils.dp2px(context, tmpSize);
            }
            gifImageView.setLayoutParams(layoutParams);
            // 根据alpha_ratio设置动画透明度
            gifImageView.setAlpha(alpha_ratio);
            // 刷新
            gifImageView.requestLayout();
            // Returns the current frame value. Returns 0 on failure, which looks the same as the
            // last frame of a shrink to 0.
            return animVal;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        return 0;
    }

    /**
     * 从底部上滑进入
     *
     * @param view     动画view
     * @param duration 动画时长
     * @param listener 动画监听，可为空
     */
    public static void animateIn(View view, long duration, Animator.AnimatorListener listener) {
        slideVertically(view, duration, listener, true);
    }

    /**
     * 向底部下滑退出
     *
     * @param view     动画view
     * @param duration 动画时长
     * @param listener 动画监听，可为空
     */
    public static void animateOut(View view, long duration, Animator.AnimatorListener listener) {
        slideVertically(view, duration, listener, false);
    }

    /**
     * Slides the view between its place and one view height (the screen's before layout) below it.
     */
    private static void slideVertically(View view, long duration, Animator.AnimatorListener listener, boolean in) {
        try {
            float height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
            ObjectAnimator animator = in ? ObjectAnimator.ofFloat(view, "translationY", height, 0f)
                    : ObjectAnimator.ofFloat(view, "translationY", 0f, height);
            animator.setDuration(duration);
            if (null != listener) {
                animator.addListener(listener);
            }
            animator.start();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }
}
