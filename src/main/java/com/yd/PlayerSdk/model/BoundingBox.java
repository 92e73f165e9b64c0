/*
 * Holds a minimum and a maximum corner; the getters return the stored Vector3 objects themselves,
 * so changing a returned vector changes the box.
 */
package com.yd.PlayerSdk.model;

import com.yd.PlayerSdk.math.Vector3;

public class BoundingBox {
    private Vector3 ptMax = new Vector3();
    private Vector3 ptMin = new Vector3();

    public void SetMin(Vector3 v) {
        ptMin = v.clone();
    }

    public void SetMax(Vector3 v) {
        ptMax = v.clone();
    }

    public Vector3 GetMin() {
        return ptMin;
    }

    public Vector3 GetMax() {
        return ptMax;
    }
}
