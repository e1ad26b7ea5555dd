/*
 * Interpolator for a springy scale: it starts at 0, swings past 1 while the cosine is negative,
 * and settles toward 1 as the exponential decays.
 */
package com.drarera.navratri;

import android.view.animation.Interpolator;

/**
 * A bounce that overshoots and settles at 1: 1 - e^(-t / amplitude) * cos(frequency * t).
 */
public class DampedSineInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public DampedSineInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With amplitude 0.2 and frequency 20, t=1 gives 1 - 0.0067 * 0.41, which is about 0.997.
        return (float) (1 - Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time));
    }
}
