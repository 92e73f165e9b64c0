/*
 * Declares three queries: a jump flag and float x and y positions.
 */
package com.norbetro.online.mpchart

interface IChartJump {
    fun getJumpAble():Boolean

    fun getJumpX():Float

    fun getJumpy():Float
}
