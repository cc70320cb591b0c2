/*
 * Two inverse linear maps; 50% gives -126.5 + 126.5 = 0 degrees, straight up. Neither clamps its
 * input, so 130 degrees maps to about 101.4%.
 */
package com.soltanor.cleanerApp.Object.CircleProcess;

/**
 * Maps the boost meter's percent to the hand's angle and back: 0% points at -126.5 degrees,
 * 100% at +126.5 degrees.
 */
public class CircleProcessUtil {
    private static final float START_DEGREE = -126.5f;
    private static final float SWEEP_DEGREE = 253f;

    public static float toDegreePercent(int percent) {
        return START_DEGREE + SWEEP_DEGREE * percent / 100f;
    }

    public static float toPercentFromDegrees(float degree) {
        return (degree - START_DEGREE) * 100f / SWEEP_DEGREE;
    }
}
