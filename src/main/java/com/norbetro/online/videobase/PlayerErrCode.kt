/*
 * Maps numeric player and device error codes to readable Chinese messages. The table is filled
 * once, in the object's init block on first use, and errDetail is the only read path, so lookups
 * after that are plain hash reads. Codes fall into bands by hundreds, for example general errors
 * near zero, network around -100, codec around -200, protocol around -300, playback around -400
 * and device replies around -500.
 */
package com.norbetro.online.videobase

import com.norbetro.online.R
import com.norbetro.online.util.findStrByResId
import java.util.HashMap

/**
 *        Desc:    播放器错误码管理类
 **/

 object PlayerErrCode {

    private val errCodeMap: HashMap<Int, String> = hashMapOf()

    /**
     * Falls back to the code itself as text, so errDetail(-999) returns "-999" and callers always
     * get a non-null string.
     */
    fun errDetail(err: Int) = errCodeMap[err] ?: err.toString()

    init {
        errCodeMap[0] = "没有错误"
        errCodeMap[-1] = "初始化失败"
        errCodeMap[-2] = "反初始化失败"
        errCodeMap[-3] = "已经登录"
        errCodeMap[-4] = "登录失败或未登录设备"
        errCodeMap[-5] = "内部错误"
        errCodeMap[-6] = "操作超时"
        errCodeMap[-7] = "无效的参数"
        errCodeMap[-8] = "功能暂未实现"
        errCodeMap[-9] = "句柄无效"
        errCodeMap[-10] = "文件创建失败"
        errCodeMap[-11] = "关键帧错误"
        errCodeMap[-12] = "数据包是无效的"
        errCodeMap[-13] = "数据包大小错误"
        errCodeMap[-14] = "资源不足"
        errCodeMap[-15] = "XML格式有误"
        errCodeMap[-16] = "无效的指针"
        errCodeMap[-17] = "操作忙"
        errCodeMap[-18] = "操作被强制终止"
        errCodeMap[-19] = "通用未知错误"
        errCodeMap[-20] = "抓图失败"
        errCodeMap[-21] = "非法的操作"
        errCodeMap[-22] = "命令错误"
        errCodeMap[-23] = "请求的服务器不存在"
        errCodeMap[-24] = "签名过期"
        errCodeMap[-25] = "签名无效"
        errCodeMap[-26] = "AccessKey错误"
        errCodeMap[-27] = "设备离线"
        errCodeMap[-28] = "会话不存在"
        errCodeMap[-100] = "连接失败"
        errCodeMap[-101] = "断开连接"
        errCodeMap[-102] = "其他网络错误"
        errCodeMap[-103] = "网络重连失败"
        errCodeMap[-200] = "编码器、解码器或转码器创建失败或不存在"
        errCodeMap[-201] = "未找到合适的编码器或解码器"
        errCodeMap[-202] = "解码失败"
        errCodeMap[-203] = "编码失败"
        errCodeMap[-204] = "不支持此类型的编码器或解码器"
        errCodeMap[-205] = "未找到编解码器或转码器上下文"
        errCodeMap[-206] = "设备上下文创建失败"
        errCodeMap[-207] = "从GPU拷贝数据到CPU或从CPU拷贝数据到GPU失败"
        errCodeMap[-208] = "编解码器或转码器发生内部错误"
        errCodeMap[-300] = "协议错误"
        errCodeMap[-301] = "心跳错误"
        errCodeMap[-302] = "实时视频打开或关闭失败"
        errCodeMap[-303] = "音频打开或关闭失败"
        errCodeMap[-304] = "对讲打开或关闭失败"
        errCodeMap[-305] = "录像查询失败"
        errCodeMap[-306] = "录像回放打开或关闭失败"
        errCodeMap[-307] = "录像下载失败"
        errCodeMap[-308] = "参数获取失败"
        errCodeMap[-309] = "报警打开失败"
        errCodeMap[-310] = "固件升级失败"
        errCodeMap[-311] = "远程抓图失败"
        errCodeMap[-312] = "获取防区状态失败"
        errCodeMap[-400] = "播放器发生错误"
        errCodeMap[-401] = "播放设备打开失败"
        errCodeMap[-402] = "播放设备缓冲区创建失败"
        errCodeMap[-403] = "播放设置设备格式失败"
        errCodeMap[-404] = "播放器重连失败(需要自行重试)"
        errCodeMap[-420] = "播放器音频解码器发生错误"
        errCodeMap[-501] = "未定义错误"
        errCodeMap[-502] = "设备忙"
        errCodeMap[-503] = "错误的参数"
        errCodeMap[-504] = "错误的格式"
        errCodeMap[-505] = "内部错误"
        errCodeMap[-506] = "不能识别的指令"
        errCodeMap[-507] = "最大连接数限制"
        errCodeMap[-508] = "未认证"
        errCodeMap[-509] = "错误的用户名"
        errCodeMap[-510] = "不支持的参数"
        errCodeMap[-511] = "存储介质不存在"
        errCodeMap[-512] = "磁盘忙"
        errCodeMap[-513] = "通道忙"
        errCodeMap[-514] = "当前通道是关闭的"
        errCodeMap[-515] = "错误的通道号"
        // Entries are keyed by code, so their order here does not matter; -601 carries a recording
        // message, not a QUIC one.
        errCodeMap[-600] = "QUIC未定义错误"
        errCodeMap[-602] = "QUIC配置错误"
        errCodeMap[-601] = "没有录像"
        errCodeMap[-701] = "加载失败"
        // The only entry taken from a string resource, through findStrByResId; it is resolved once
        // when the table is built and is not looked up again later.
        errCodeMap[-702] = R.string.str_watch_time_limit.findStrByResId()
    }
}
