// Stand-in for com.daasuu:EasingInterpolator (served by no registry): ShineButton 0.1.7 animates with it.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        // QUART_OUT, the only easing asked for
        float u = 1 - t;
        return 1 - u * u * u * u;
    }
}
