/*
 * Pairs a FacePoint with separate horizontal and vertical scale factors, storing all three
 * unchanged.
 */
package com.branelor.modules.scfaceapp.data.model;

public class Landmark {
    public FacePoint position;
    public float scaleX;
    public float scaleY;

    public Landmark(FacePoint position, float xScale, float yScale) {
        this.position = position;
        this.scaleX = xScale;
        this.scaleY = yScale;
    }
}
