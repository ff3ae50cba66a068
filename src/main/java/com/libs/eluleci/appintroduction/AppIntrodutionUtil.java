/*
 * Builds an AppIntroduction over root with one Step for the target view and starts it at once, so
 * the caller needs no step list of its own.
 */
package com.libs.eluleci.appintroduction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.libs.eluleci.appintroduction.listeners.StepActionListener;

/**
 * Shows a one-step guide.
 */
public class AppIntrodutionUtil {

    public static void showIntroductionView(Activity activity, ViewGroup root, View target,
            String message, int side, StepActionListener listener) {
        // The steps are added before start() is called, which is the order this helper keeps.
        AppIntroduction introduction = new AppIntroduction(activity, root);
        introduction.addStep(new Step(target, message, side, listener));
        introduction.start();
    }
}
