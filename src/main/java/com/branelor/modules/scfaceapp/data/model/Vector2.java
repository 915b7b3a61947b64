/*
 * Mutable pair of floats; FaceLayout reads it as the target x and y scale.
 */
package com.branelor.modules.scfaceapp.data.model;

public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
