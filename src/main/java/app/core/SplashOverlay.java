/*
 * Covers an activity's content with a full-screen view that has a launcher_mask background, then
 * fades that view out and detaches it. One shared instance keeps the view made by the latest show,
 * so hide reaches only that view. hide returns at once if show has not run or the view is already
 * detached.
 */
package app.core;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

public class SplashOverlay {
    @SuppressLint("StaticFieldLeak")
    private static SplashOverlay instance = new SplashOverlay();
    /**
     * Set on each show and read by hide and its end callback; nothing here resets it to null.
     */
    private View overlayView;

    /**
     * 获取 SplashOverlay 的单例实例
     * @return SplashOverlay 的实例
     */
    public static SplashOverlay getInstance() {
        return instance;
    }

    /**
     * 显示启动页闪屏
     * @param activity 当前活动
     * @param content 要将闪屏添加到的内容视图
     */
    public void show(Activity activity, ViewGroup content) {
        overlayView = createLayout(activity);

        // 根据容器类型添加视图
        if (content instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            content.addView(overlayView, lp);
        } else if (content instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            content.addView(overlayView, lp);
        } else {
            // Any other container goes through addView(View), which uses the child's own
            // RelativeLayout params set in createLayout and lets the container convert them if
            // needed.
            content.addView(overlayView);
        }
    }

    /**
     * 创建启动页闪屏的布局视图
     * @param mCallActivity 当前活动
     * @return 闪屏的布局视图
     */
    private View createLayout(Activity mCallActivity) {
        RelativeLayout layout = new RelativeLayout(mCallActivity);
        // These params are replaced by the ones passed to addView in the FrameLayout and
        // RelativeLayout branches, so they matter only for other containers.
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        layout.setBackgroundResource(R.drawable.launcher_mask);
        return layout;
    }

    /**
     * 隐藏启动页闪屏
     */
    public void hide() {
        if (overlayView == null || overlayView.getParent() == null) {
            return;
        }
        // Fades alpha from its current value to 0 over 500 ms and detaches the view only after the
        // fade ends.
        overlayView.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Checked again because the view may have been detached while the fade
                        // ran. A cancelled fade never reaches this point, so the view stays
                        // attached at partial alpha.
                        if (overlayView != null && overlayView.getParent() != null) {
                            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }
}
