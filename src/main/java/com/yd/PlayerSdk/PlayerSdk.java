/*
 * Wraps one PlayerImpl per instance behind a login session: login or loginV2 creates or reuses the
 * impl and stores the login handle. Nearly every other instance call first runs checkLoginHandle,
 * then forwards to the impl with the login handle or a caller-supplied stream handle. logout
 * releases the impl and resets the handle. The static methods pass PlayerImpl's global settings
 * through under the class lock. The instance registers itself as the error and stream-report
 * callback, relaying errors to the caller's callback and turning stream reports into saved
 * environment reports keyed by the login handle. Local device search can run on an impl that has
 * no login.
 */
package com.yd.PlayerSdk;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.yd.PlayerSdk.Info.StreamReportExInfo;
import com.yd.PlayerSdk.Native.PlayerCallback;
import com.yd.PlayerSdk.Native.PlayerDefines;
import com.yd.PlayerSdk.util.LogUtils;
import com.yd.PlayerSdk.util.MediaCodecUtils;
import com.yd.PlayerSdk.util.env.EnvReport;
import com.yd.PlayerSdk.view.GLTextureView;

/**
 * Also registers as a lifecycle observer, but the shown lifecycle handlers only log; the two
 * callback interfaces let the impl call back into this object.
 */
public class PlayerSdk implements PlayerCallback.ErrInfoCallback, LifecycleObserver, PlayerCallback.StreamReportCallback {
    private String TAG = PlayerSdk.class.getSimpleName();
    private PlayerImpl mplayerimpl = null;
    /**
     * Handle from the last login attempt; -9 means no login yet or logout has run. Any negative
     * value, including a failed login's return, makes checkLoginHandle report -4.
     */
    private int mloginHandle = -9;
    /**
     * Caller's error callback, stored even when login fails; onErrInfoCB forwards to it only when
     * it is non-null.
     */
    private PlayerCallback.ErrInfoCallback merrInfocb = null;

    public PlayerSdk() {
    }

    /**
     * Hands the context to MediaCodecUtils and EnvReport first, then runs PlayerImpl.init and
     * returns its status unchanged. Like the other static setters it is synchronized on the class,
     * so concurrent configuration calls run one at a time.
     */
    public static synchronized int init(Context context) {
        MediaCodecUtils.setContext(context);
        EnvReport.getInstance().setContext(context);
        return PlayerImpl.init();
    }

    public static synchronized int enableTLS(boolean bEnable) {
        return PlayerImpl.enableTLS(bEnable);
    }

    public static synchronized int enableQuic(boolean bEnable) {
        return PlayerImpl.enableQuic(bEnable);
    }

    public static synchronized int setQuic(PlayerDefines.QuicClientConfig quicClientConfig) {
        return PlayerImpl.setQuic(quicClientConfig);
    }

    public static synchronized void uninit() {
        PlayerImpl.uninit();
    }

    public static synchronized int logConfig(PlayerDefines.LogConfig logConfig) {
        return PlayerImpl.logConfig(logConfig);
    }

    //  APP切换到后台
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        LogUtils.Debug(TAG, "设备进入后台");
    }

    //  APP切换到前台
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        LogUtils.Debug(TAG, "设备运行中");
    }


    /**
     * If a login is already active, this returns 0 without logging in again, so 0 is not a handle
     * here. A PlayerImpl created earlier by startLocalDeviceSearch is reused. On a negative handle
     * an impl created by this call is released and set to null; the negative handle and cb are still stored.
     */
    public int login(PlayerDefines.LoginInfo loginInfo, PlayerCallback.ErrInfoCallback cb) {
        if (null != mplayerimpl && mloginHandle >= 0) {
            return 0;
        }
        // Records whether this call owns the impl, so a failed login never releases an impl that
        // startLocalDeviceSearch set up and may still be using.
        boolean created = null == mplayerimpl;
        if (null == mplayerimpl) {
            mplayerimpl = new PlayerImpl();
        }
        // Passes this object as the error callback, so errors arrive at onErrInfoCB and are
        // relayed to cb.
        int handle = mplayerimpl.Login(loginInfo, this);
        if (handle < 0 && created) {
            mplayerimpl.Release();
            mplayerimpl = null;
        }
        if (handle >= 0) {
            // Stream reports for this login come back through onStreamReportCB, which turns them
            // into saved environment reports.
            mplayerimpl.SetStreamReportCB(handle, this);
        }
        merrInfocb = cb;
        mloginHandle = handle;
        return handle;
    }

    /**
     * Same flow as login, differing only in the info type sent to LoginV2: it returns 0 if already
     * logged in, releases an impl it created when the handle is negative, and stores cb and the
     * handle either way.
     */
    public int loginV2(PlayerDefines.LoginInfoV2 loginInfo, PlayerCallback.ErrInfoCallback cb) {
        if (null != mplayerimpl && mloginHandle >= 0) {
            return 0;
        }
        boolean created = null == mplayerimpl;
        if (null == mplayerimpl) {
            mplayerimpl = new PlayerImpl();
        }
        int handle = mplayerimpl.LoginV2(loginInfo, this);
        if (handle < 0 && created) {
            mplayerimpl.Release();
            mplayerimpl = null;
        }
        if (handle >= 0) {
            mplayerimpl.SetStreamReportCB(handle, this);
        }
        merrInfocb = cb;
        mloginHandle = handle;
        return handle;
    }

    /**
     * Logs out only when a valid session exists, then releases the impl whenever one exists, even
     * if Logout failed or no login was active, so an impl left by startLocalDeviceSearch is
     * dropped too. Returns -1 with no impl, -4 with no valid login, else Logout's result.
     */
    public int logout() {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.Logout(mloginHandle);
        }
        // ret is 0 only when the impl exists, so in effect this branch runs whenever an impl is
        // present.
        if (ret == 0 || null != mplayerimpl) {
            mplayerimpl.Release();
            mplayerimpl = null;
            mloginHandle = -9;
        }

        return ret;
    }

    public int getDeviceInfo(PlayerCallback.DeviceInfCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.GetDeviceInfo(mloginHandle, cb);
        }
        return ret;
    }

    public int setConfig(int channelindex, String str) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.setConfig(mloginHandle, channelindex, str);
        }
        return ret;
    }

    public int getConfig(int channelindex, String str, PlayerCallback.DeviceConfigCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.getConfig(mloginHandle, channelindex, str, cb);
        }
        return ret;
    }


    //    音视频同步播放，支持开关控制，开/关
    public int enableAVSync(boolean bEnable) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.enableAVSync(mloginHandle, bEnable);
        }
        return ret;
    }

    /**
     * Any positive codecType is rewritten to 10 in the caller's params object before the login
     * check, so the change sticks even if the call then returns -1 or -4. After a passing login
     * check a report task keyed by the login handle is created, whatever OpenVideo returned.
     */
    public int openVideo(PlayerDefines.PreviewVideoParams videoParams, GLTextureView glview) {
        if (videoParams.codecType > 0) {
            videoParams.codecType = 10;
        }
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.OpenVideo(mloginHandle, videoParams, glview);
            EnvReport.getInstance().CreateReportTask(getStreamReportKey());
        }
        return ret;
    }

    /**
     * Takes the stream handle returned by openVideo rather than the login handle, yet still
     * requires a valid login.
     */
    public int closeVideo(int videoHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.CloseVideo(videoHandle);
        }
        return ret;
    }

    public int forceKeyFrame(int videoHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.ForceKeyFrame(videoHandle);
        }
        return ret;
    }

    public int setVideoPlayTimeCallback(int videoHandle, PlayerCallback.PlayTimeCallback playTimecb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.SetVideoPlayTimeCallback(videoHandle, playTimecb);
        }
        return ret;
    }

    /**
     * 视频播放状态回调
     *
     * @param videoHandle   视频播放句柄
     * @param stateCallback 回调
     */
    public void setVideoPlayStatusCallback(int videoHandle, PlayerCallback.PlayerStatusCallback stateCallback) {
        // Returns nothing, so with no impl or no valid login the callback is silently not
        // registered.
        int ret = checkLoginHandle();
        if (ret == 0) {
            mplayerimpl.SetVideoStatusCallback(videoHandle, stateCallback);
        }
    }

    public void setPlayerErrorCallback(int videoHandle, PlayerCallback.PlayerErrorCallback playerErrorCallback) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            mplayerimpl.setPlayerErrorCallback(videoHandle, playerErrorCallback);
        }
    }

    public int getVideoLocalScreenshot(int videoHandle, PlayerCallback.LocalScreenshotCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.GetVideoLocalScreenshot(videoHandle, cb);
        }
        return ret;
    }

    public int startVideoLocalRecord(int videoHandle, String path, PlayerCallback.LocalRecordingCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.StartVideoLocalRecord(videoHandle, path, cb);
        }
        return ret;
    }

    public int stopVideoLocalRecord(int videoHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.StopVideoLocalRecod(videoHandle);
        }

        return ret;
    }

    /**
     * Passes videoHandle through to OpenAudio together with a request that carries only the
     * channel index.
     */
    public int openAudio(int videoHandle, int channelindex) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            PlayerDefines.PreviewAudioParams previewAudioParams = new PlayerDefines.PreviewAudioParams();
            previewAudioParams.channel = channelindex;
            ret = mplayerimpl.OpenAudio(videoHandle, previewAudioParams);
        }
        return ret;
    }

    public int closeAudio(int audioHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.CloseAudio(audioHandle);
        }
        return ret;
    }

    public void setAudioPlayStatusCallback(int audioHandle, PlayerCallback.PlayerStatusCallback stateCallback) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            mplayerimpl.SetAudioStatusCallback(audioHandle, stateCallback);
        }
    }

    public int ptzCtrl(int channelindex, int commond, int start, String params) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.PtzCtrl(mloginHandle, channelindex, commond, start, params);
        }
        return ret;
    }

    public int getPreset(int channelindex, PlayerCallback.PresetCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.GetPtzPreset(mloginHandle, channelindex, cb);
        }
        return ret;
    }

    public int locate3D(PlayerDefines.Location3DInfo location3DInfo, int channelindex) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.Locate3D(mloginHandle, location3DInfo, channelindex);
        }
        return ret;
    }

    /**
     * Uses a sample rate of 8000 and 1 audio channel as defaults.
     */
    public int openTalk(int talkHandle, int talkIndex) {
        return openTalk(talkHandle, talkIndex, 8000, 1);
    }

    /**
     * talkHandle goes straight to OpenTalk; talkIndex becomes the request's channel.
     */
    public int openTalk(int talkHandle, int talkIndex, int sampleRate, int channel) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            PlayerDefines.TalkReqParams talkReqParams = new PlayerDefines.TalkReqParams();
            talkReqParams.channel = talkIndex;
            talkReqParams.sample = sampleRate;
            talkReqParams.audioChannel = channel;
            ret = mplayerimpl.OpenTalk(talkHandle, talkReqParams);
        }
        return ret;
    }

    public int sendTalk(int talkHandle, byte[] buf, int len) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.SendTalk(talkHandle, buf, len);
        }
        return ret;
    }

    public int closeTalk(int talkHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.CloseTalk(talkHandle);
        }
        return ret;
    }

    public int queryRecord(PlayerDefines.RecordQueryParams recordQueryParams, PlayerCallback.RecordQueryCallback recordQueryCallback) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.QueryRecord(mloginHandle, recordQueryParams, recordQueryCallback);
        }
        return ret;
    }

    /**
     * Same codecType rewrite and report-task creation as openVideo, applied to playback requests.
     */
    public int openPlayback(PlayerDefines.PlaybackReqParams playbackReqParams, GLTextureView glview) {
        if (playbackReqParams.codecType > 0) {
            playbackReqParams.codecType = 10;
        }
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.OpenPlayback(mloginHandle, playbackReqParams, glview);
            EnvReport.getInstance().CreateReportTask(getStreamReportKey());
        }
        return ret;
    }

    public int closePlayback(int playbackHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.ClosePlayback(playbackHandle);
        }
        return ret;
    }

    public int startPlaybackLocalRecord(int playbackHandle, String path, PlayerCallback.LocalRecordingCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.StartPlaybackLocalRecord(playbackHandle, path, cb);
        }
        return ret;
    }

    public int stopPlaybackLocalRecord(int playbackHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.StopPlaybackLocalRecod(playbackHandle);
        }
        return ret;
    }

    public int getPlaybackLocalScreenshot(int playbackHandle, PlayerCallback.LocalScreenshotCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.GetPlaybackLocalScreenshot(playbackHandle, cb);
        }
        return ret;
    }

    public void setPlaybackPlayStatusCallback(int playbackHandle, PlayerCallback.PlayerStatusCallback stateCallback) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            mplayerimpl.SetPlaybackStatus(playbackHandle, stateCallback);
        }
    }

    public int setPlaybackSpeed(int playbackHandle, float speed) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.SetPlaybackSpeed(playbackHandle, speed);
        }
        return ret;
    }

    public int pausePlayabck(int playbackHandle, boolean bPause) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.PausePlayabck(playbackHandle, bPause);
        }
        return ret;
    }

    public int remoteScreenshots(PlayerCallback.RemoteScreenshotsCallback cb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.RemoteScreenshots(mloginHandle, cb);
        }

        return ret;
    }

    public int setPlaybackPlayTimeCallback(int playbackHandle, PlayerCallback.PlayTimeCallback playTimecb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.SetPlaybackPlayTimeCallback(playbackHandle, playTimecb);
        }
        return ret;
    }

    public int setPlaybackOverCB(int playbackHandle, PlayerCallback.PlaybackOverCallback playbackOverCallback) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.SetPlaybackOverCB(playbackHandle, playbackOverCallback);
        }
        return ret;
    }

    public int enableDefence(boolean bEnable) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.enableDefence(mloginHandle, bEnable);
        }
        return ret;
    }

    public int getDefenceState() {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.getDefenceState(mloginHandle);
        }
        return ret;
    }

    public int openAlarm(PlayerCallback.AlarmInfoCallback alarmCb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.openAlarm(mloginHandle, alarmCb);
        }
        return ret;
    }

    public int closeAlarm(int alarmHandle) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.closeAlarm(alarmHandle);
        }
        return ret;
    }

    public int setCustomResultCB(PlayerCallback.CmdResultCallback resultcb) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.SetCustomResultCB(mloginHandle, resultcb);
        }
        return ret;
    }

    /**
     * Sends both the stored login handle and the caller's customHandle to the impl.
     */
    public int customSendCmd(int customHandle, byte[] buf, int len) {
        int ret = checkLoginHandle();
        if (ret == 0) {
            ret = mplayerimpl.CustomSendCmd(mloginHandle, customHandle, buf, len);
        }
        return ret;
    }

    /**
     * Needs no login: creates an impl if none exists and keeps it, so a later login reuses it and
     * logout releases it. Returns the impl's search handle; the local zero only appears in the
     * first debug log.
     */
    public int startLocalDeviceSearch(PlayerDefines.LocalDeviceSearchParams params) {
        if (null == mplayerimpl) {
            mplayerimpl = new PlayerImpl();
        }
        int handle = 0;
        LogUtils.Debug(TAG, "startLocalDeviceSearch handle_ 0 " + handle);
        handle = mplayerimpl.startLocalDeviceSearch(params);
        LogUtils.Debug(TAG, "startLocalDeviceSearch handle" + handle);
        return handle;
    }

    /**
     * Needs only an impl, not a login; returns -1 when none exists, which includes any time after
     * logout.
     */
    public int setLocalDeviceSearchCallback(int handle, PlayerCallback.LocalDeviceSearchCallback cb) {
        int ret = null == mplayerimpl ? -1 : 0;
        if (ret == 0) {
            ret = mplayerimpl.setLocalDeviceSearchCallback(handle, cb);
        }
        return ret;
    }

    public int stopLocalDeviceSearch(int handle) {
        int ret = null == mplayerimpl ? -1 : 0;
        if (ret == 0) {
            ret = mplayerimpl.stopLocalDeviceSearch(handle);
        }
        return ret;
    }


    /**
     * Session guard used by almost every instance method: -1 when no impl exists, -4 when the impl
     * exists but the stored login handle is negative, 0 otherwise. Callers return a nonzero code
     * unchanged.
     */
    private int checkLoginHandle() {
        int value = 0;
        if (null == mplayerimpl) {
            value = -1;
            return value;
        }
        if (mloginHandle < 0) {
            value = -4;
            return value;
        }
        return value;
    }

    /**
     * Key shared by the report tasks created in openVideo and openPlayback and used in
     * onStreamReportCB; login handle 3 gives "3", so all streams of one session share one key.
     */
    private String getStreamReportKey() {
        return Integer.toString(mloginHandle);
    }

    /**
     * Called through the registration made at login; logs, then relays handle and error unchanged
     * to the stored callback.
     */
    @Override
    public void onErrInfoCB(int handle, int err) {
        LogUtils.Debug(TAG, "onErrInfoCB handle" + handle + " err:" + err);
        if (null != merrInfocb) {
            merrInfocb.onErrInfoCB(handle, err);
        }
    }

    /**
     * Wraps the raw report, passes it to the report task for the current login handle's key (not
     * the handle argument), releases that task, then saves the report, ending the task that
     * openVideo or openPlayback created.
     */
    @Override
    public void onStreamReportCB(int handle, int errcode, PlayerDefines.StreamReportInfo pstuStreamReportInfo) {
        StreamReportExInfo info = new StreamReportExInfo(pstuStreamReportInfo);
        EnvReport.getInstance().GetReportTask(getStreamReportKey(), info);
        EnvReport.getInstance().ReleaseReportTask(getStreamReportKey());
        EnvReport.getInstance().SaveReport(info);
    }
}
