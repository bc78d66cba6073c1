// Stand-in for the MPAndroidChart 2.x chart library, which is not served to this build. Written from
// the app code that uses it: only the classes and members that code calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {
    private Easing() {
    }

    public enum EasingOption {
        EaseOutSine
    }

    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        switch (option) {
            case EaseOutSine:
            default:
                return input -> (float) Math.sin(input * (Math.PI / 2.0));
        }
    }
}
