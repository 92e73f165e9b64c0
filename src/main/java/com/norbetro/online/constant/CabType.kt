/*
 * Groups integer type codes as compile-time constants in a companion object, read as CabType.VIDEO
 * and so on. Several names share a value: FLOW and STANDARD are both 8, and ACCURATE and FACE are
 * both 32. A code alone therefore cannot tell which of those names was meant.
 */
package com.norbetro.online.constant

class CabType {
    companion object{

        /**
         * 视屏柜
         */
        const val VIDEO = 1
        /**
         * 音频
         */
        const val AUDIO = 2
        /**
         * 平台人脸斜视柜
         */
        const val PTZ = 4
        /**
         * 客流
         */
        const val FLOW = 8
        /**
         * 标准版
         */
        const val STANDARD = 8
        /**
         * 热点
         */
        const val HOT_SPOT = 16
        /**
         * 标准热点图
         */
        const val HOT_SPOT_V2 = 64
        /**
         * 动线
         */
        const val ACCURATE = 32
        /**
         * 动线版
         */
        const val FACE = 32
        /**
         * 新精准的版本SD_CARD_ACCURATE
         */
        const val SD_CARD = 128
        const val ACC_FLOW = 215

        /**
         * 精简动线分析
         */
        const val ACC_FLOW_HEAT = 261
        /**
         * 经销版
         */
        const val ACC_FLOW_BUSINESS = 252
        const val HOTSPOT_65536 = 65536

        /**
         * 客流分析专业版
         */
        const val HOTSPOT_131072 = 131072
    }
}
