package com.norbetro.online.videobase.player

import android.graphics.Matrix

/**
 * Keeps the zoom and pan of a video picture of width x height pixels (the view's size) and gives
 * it as the 4x4 column-major GL matrix that GLTextureView.setGLTransformMatrix takes.
 */
class MatrixManager(private val width: Int, private val height: Int) {

    private val matrix = Matrix()
    private val values = FloatArray(9)

    fun reset() {
        matrix.reset()
    }

    /** Scales by sx, sy around the view point (px, py), which stays in place. */
    fun scale(sx: Float, sy: Float, px: Float, py: Float) {
        matrix.postScale(sx, sy, px, py)
    }

    /** Moves the picture by dx, dy view pixels. */
    fun translate(dx: Float, dy: Float) {
        matrix.postTranslate(dx, dy)
    }

    fun getTransformMatrix(): FloatArray {
        matrix.getValues(values)
        val sx = values[Matrix.MSCALE_X]
        val sy = values[Matrix.MSCALE_Y]
        val tx = values[Matrix.MTRANS_X]
        val ty = values[Matrix.MTRANS_Y]
        // view pixels to clip space: x = 2 * px / width - 1, y = 1 - 2 * py / height
        val glTx = sx + 2f * tx / width - 1f
        val glTy = 1f - sy - 2f * ty / height
        return floatArrayOf(
            sx, 0f, 0f, 0f,
            0f, sy, 0f, 0f,
            0f, 0f, 1f, 0f,
            glTx, glTy, 0f, 1f)
    }
}
