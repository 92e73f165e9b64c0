/*
 * Stand-in for com.yd.PlayerSdk.math.Vector3 of the video device SDK: a point in 3D that
 * BoundingBox keeps and clones.
 */
package com.yd.PlayerSdk.math;

public class Vector3 implements Cloneable {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    @Override
    public Vector3 clone() {
        Vector3 v = new Vector3();
        v.x = x;
        v.y = y;
        v.z = z;
        return v;
    }
}
