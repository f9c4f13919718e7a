/*
 * Eases animation progress like a viscous fluid: the input is scaled by 8, accelerates
 * exponentially below 1/8, then eases out toward 1.
 */
package com.elroza.andlib.x.widgets.refresh;

import android.view.animation.Interpolator;

/**
 * Viscous fluid interpolator.
 */

public class ViscousFluidInterpolator implements Interpolator {
    /**
     * Controls the viscous fluid effect (how much of it).
     * 控制粘性流体效应（多少）
     */
    private static final float SCALE = 8f;

    private static final float NORMALIZE;
    private static final float OFFSET;
    static {
        // Scales the raw value at input 1 up to 1, which leaves OFFSET at zero up to float
        // rounding.
        NORMALIZE = 1.0f / viscousFluid(1.0f);
        OFFSET = 1.0f - NORMALIZE * viscousFluid(1.0f);
    }

    private static float viscousFluid(float x) {
        x *= SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            // Equals the first branch's value at x = 1, so the two halves join without a jump.
            float start = 0.36787945f;// 1/Math.exp(1);
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }

    @Override
    public float getInterpolation(float input) {
        final float interpolated = NORMALIZE * viscousFluid(input);
        if (interpolated > 0) {
            return interpolated + OFFSET;
        }
        return interpolated;
    }
}
