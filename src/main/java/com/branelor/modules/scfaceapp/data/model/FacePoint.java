/*
 * Mutable two-float point that FaceLayout uses for positions scaled by toPoint.
 */
package com.branelor.modules.scfaceapp.data.model;

public class FacePoint {
    public float x;
    public float y;

    public FacePoint() {
    }

    public FacePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
