/*
 * Callbacks between a video screen and its host covering PTZ movement, presets, recording,
 * capture, playback speed, stream switching and talk. Implementers must supply the read-only
 * properties ptzSupport and currentStremType. They must also override every function except
 * defenceOrNot, which alone has an empty default body.
 */
package com.norbetro.online.minterface

import com.norbetro.online.videobase.info.HMDefines
import com.norbetro.online.widget.PtzGuardItem

interface PtzInterFace {
    /**
     * Receives the channel capacity result; the argument is nullable, so implementations must
     * handle null.
     */
    fun onchannelPacityGet(ans: HMDefines.ChannelCapacity?)

    val ptzSupport: Boolean

    fun onptzSupport(support: Boolean)

    fun updatePtzGuard(guardList: List<PtzGuardItem>)

    fun onSingleTap()

    /**
     * 监听预置位删除事件
     */
    fun listenerDeletPreset()

    /**
     * 监听PTZ移动获取是否布防
     */
    fun defenceOrNot() {
    }

    /**
     * 添加预置位
     */
    fun listenerAddPreset()

    /**
     * 监听预置位移动到详情界面
     */
    fun listenerGoToFourScreen()

    /**
     * 监听录像
     */
    fun listenerDoRecord()

    /**
     * 监听拍照事件
     */
    fun listenerDoCapture()

    /**
     * 监听视频回退事件
     */
    fun listenerDoVideoFallback()

    /**
     * 监听视频快进事件
     */
    fun listenerDoVideoForward()

    fun listenerOnPresetList(nameList: List<String>)

    fun selectPlayBackRate()

    fun setPreset(name: String)

    /**
     * 监听播放或者暂停事件
     */
    fun pauseOrResume()

    fun createTask()

    fun switchHdSD(streamType: Int)

    val currentStremType: Int

    /**
     * Presets are addressed by list position here and in deletPreset, but by name in setPreset.
     */
    fun goToPreset(position: Int)

    fun deletPreset(position: Int)

    /**
     * 监听设备操作事件，拨打门店负责人电话
     */
    fun listenerCallShopLeader()

    /**
     * 监听ptz方向事件
     */
    fun listenerOnPtzMove(direction: Int)

    /**
     * 监听seekbar拖动方向事件，设备支持ptz时候
     *
     * @param direction
     */
    fun seekbarPtzMove(direction: Int)

    /**
     * 监听loading和manualList事件
     *
     * @param position
     */
    fun showGif(position: Int, deviceType: Int)

    /**
     * 切换横竖屏
     */
    fun listenerSwitchScreenOrenattion()

    fun listenerDoListen()

    fun listenerDoSpeak()
}
