/*
 * Holds one lazily created shared DataManager and a table of feature codes. Callers ask
 * getInstance for the object, then ask hasPower whether access is allowed, and that answer is true
 * in every case. PowerType gives each feature module a fixed integer code, read through value();
 * the codes are listed by hand and are not ordinal positions.
 */
package com.norbetro.online.model;

public class DataManager {

    private static DataManager mDataManager = null;

    /**
     * Synchronized so that two threads making the first call at once still end up sharing one
     * instance.
     */
    public static synchronized DataManager getInstance() {
        if (mDataManager == null) {
            mDataManager = new DataManager();
        }
        return mDataManager;
    }

    /**
     * Takes no feature argument and returns true unconditionally, so every caller's access check
     * passes.
     */
    public boolean hasPower() {
        return true;
    }

    /**
     * Codes run 1, 2, 4, 5 … 29 with no 3, so value() differs from ordinal(): for example
     * Video_Ctrl has ordinal 2 but value 4.
     */
    public enum PowerType {
        Video_Select(1),            //显示视频监控模块
        Video_Pic(2),                //视频监控
        Video_Ctrl(4),                //远程控制摄像机
        Video_Speak(5),            //对讲
        Video_Listen(6),            //监听
        Video_Record(7),            //手工录像
        Video_CatchPic(8),        //手动抓拍
        Video_Defense(9),            //布防
        Device_Lock(10),            //设备锁定
        Mod_UserManage(11),        //账号管理
        Mod_DeviceManage(12),        //设备管理
        Mod_BoardManage(13),        //告示牌管理
        Mod_TransferManage(14),    //转移人员管理
        Mod_AlarmManage(15),        //当前报警信息
        Mod_ShopPatrol(16),        //巡店流程
        Mod_ShopReport(17),        //巡店日报
        Mod_PatrolManage(18),        //巡店日报返回
        Mod_VideoRecord(19),        //录像回放
        Mod_CustomerAnalyze(20),    //客流分析
        Mod_HotSpot(21),            //热点查询
        Mod_PhoneLive(22),            //手机直播
        Mod_Biometric(23),            //生物特征识别
        Mod_CRM(24),                //微信粉丝营销
        Mod_IVA_PR(25),            //热区分析和路径分析
        Mod_CloudVideo(26),        //手机云视频
        Mod_CloudVideoManage(27),    //手机云视频管理
        ToStore_Inform(28),            //门店巡查通知
        member_list(29);            //迎宾名单

        private final int value;

        private PowerType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
}
