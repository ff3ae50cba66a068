/*
 * Slides a view up into place or down out of sight over 300 ms, raising a shared static flag while
 * either slide runs. The down slide then hides the view and finishes the activity, so it acts as
 * an exit transition; callers can poll ANIM_FINISHING to ignore input mid-slide.
 */
package com.dormetro.reader.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MyAnimationUtils {

    /**
     * One flag shared by every view and activity, so with overlapping slides the first to end
     * clears it while another still runs.
     */
    public static boolean ANIM_FINISHING = false;

    public static void upAnimation(final Activity activity, final View view) {
        // Y starts one full own height below the resting spot and ends at 0, so the view rises
        // into place; X stays put.
        Animation animShow = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0);
        animShow.setDuration(300);
        animShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ANIM_FINISHING = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ANIM_FINISHING = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animShow);
    }

    public static void downAnimation(final Activity activity, final View view) {
        // Y moves from 0 to one own height, pushing the view down by its full height.
        Animation animHide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        animHide.setDuration(300);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ANIM_FINISHING = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation is not kept after it ends, so the view is hidden first to stop
                // it reappearing in place before the activity finishes.
                view.setVisibility(View.GONE);
                ANIM_FINISHING = false;
                activity.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animHide);
    }
}
