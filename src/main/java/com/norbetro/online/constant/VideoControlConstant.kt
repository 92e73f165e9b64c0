package com.norbetro.online.constant

object VideoControlConstant {
     //切换取流状态
     const val SWITCHING_STREAM_DEFAULT = -1          // 默认状态
     /**
      * Counting from the -1 default above, switch states run from 0 to 2.
      */
     const val SWITCHING_STREAM_ING = 0               // 正在切换
     const val SWITCHING_STREAM_FAIL = 1              // 切换失败
     const val SWITCHING_STREAM_SUCCEED = 2           // 切换成功
    //取流标志
     const val REALTIME_STREAM_UNDEFINE = -1          // 初始值
     /**
      * Stream flags skip 0. -1 marks unset, so only 1 and 2 are real flags.
      */
     const val REALTIME_STREAM_HD = 1                // 高清
     const val REALTIME_STREAM_SD = 2                 // 标清
    //视频播放方式
    const val VIDEO_PLAY_MODE_REALTIME = 0           // 实时播放
    const val VIDEO_PLAY_MODE_PLAYBACK = 1 //回放
    //视频控制
    const val VIDEO_CLICK_LISTEN = 10            // 监听
    const val VIDEO_CLICK_SPEAKER = 11           // 喇叭
    const val VIDEO_CLICK_CAPTURE = 12           // 抓图
    const val VIDEO_CLICK_RECORD = 13            // 录像
    const val VIDEO_CLICK_PTS_CONTROLER = 14     // 云台控制
    const val VIDEO_CLICK_FULL_SCREEN = 15       // 全屏
}
