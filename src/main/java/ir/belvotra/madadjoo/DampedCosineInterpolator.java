/*
 * Maps animation time through a damped cosine: amplitude sets how fast the swing decays and
 * frequency sets how fast it oscillates.
 */
package ir.belvotra.madadjoo;

import android.view.animation.Interpolator;

/**
 * Bounce: a cosine whose swing dies away, -e^(-t/amplitude) * cos(frequency * t) + 1.
 */
public class DampedCosineInterpolator implements Interpolator {
    private double amplitude;
    private double frequency;

    public DampedCosineInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives -1 * e^0 * cos(0) + 1 = 0, so the animation starts from its start
        // value.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
