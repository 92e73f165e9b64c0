/*
 * Stand-in for com.yd.PlayerSdk.PlayerImpl, the native (JNI) core of the video device SDK. No
 * native library is loaded and no network is used: this is a plain camera that is always online.
 * Login, live video, playback, audio, talk, PTZ, defence and alarm calls succeed and fire the
 * callbacks registered for them; a stream pushes one plain grey frame to its view through
 * VideoChannel; a screenshot is a small plain JPEG; a local recording is a small plain file
 * written to the path asked; a record query answers one record over the asked span, up to now;
 * presets and configs are the ones set before. PTZ commands and opened talks are kept in order
 * (recordedCommands()). Results follow PlayerDefines.SdkErrCode: handles and successes are >= 0,
 * errors < 0.
 */
package com.yd.PlayerSdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.yd.PlayerSdk.Native.PlayerCallback;
import com.yd.PlayerSdk.Native.PlayerDefines;
import com.yd.PlayerSdk.Native.PlayerDefines.SdkErrCode;
import com.yd.PlayerSdk.view.GLTextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerImpl {
    /** Size of the frames the camera sends. */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    /** Channels the camera reports at least. */
    private static final int MIN_CHANNELS = 4;
    /** Linux USER_HZ: clock ticks per second of the /proc stat files. */
    private static final int CPU_JIFFY = 100;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern CFG_TARGET = Pattern.compile("<Target\\s+Name=\"([^\"]*)\"");

    /** Handles are unique over all instances, as they key the app's maps of logins and streams. */
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);
    private static boolean sInited = false;
    private static boolean sTls = false;
    private static boolean sQuic = false;
    private static PlayerDefines.QuicClientConfig sQuicConfig = null;
    private static PlayerDefines.LogConfig sLogConfig = null;
    /** What the cameras were told, oldest first: "sn ch0 ptz 9", "sn ch0 talk". */
    private static final List<String> sCommands = new ArrayList<String>();

    public static List<String> recordedCommands() {
        synchronized (sCommands) {
            return new ArrayList<String>(sCommands);
        }
    }

    private static void record(String sn, int channel, String what) {
        synchronized (sCommands) {
            sCommands.add(sn + " ch" + channel + " " + what);
        }
    }

    private static final class Login {
        String sn;
        String relay;
        PlayerCallback.ErrInfoCallback errCb;
        PlayerCallback.StreamReportCallback reportCb;
        PlayerCallback.CmdResultCallback cmdCb;
        boolean defence = false;
        int maxChannel = 0;
        final Map<Integer, PlayerCallback.AlarmInfoCallback> alarms = new HashMap<Integer, PlayerCallback.AlarmInfoCallback>();
        final Map<Integer, TreeMap<Integer, String>> presets = new HashMap<Integer, TreeMap<Integer, String>>();
        final Map<String, String> configs = new HashMap<String, String>();
    }

    private static final class Stream {
        int login;
        boolean playback;
        int channel;
        int playTime;
        VideoChannel video;
        boolean audio = false;
        boolean talk = false;
        boolean paused = false;
        float speed = 1f;
        PlayerCallback.PlayerStatusCallback statusCb;
        PlayerCallback.PlayerStatusCallback audioStatusCb;
        PlayerCallback.PlayerErrorCallback errorCb;
        PlayerCallback.PlayTimeCallback playTimeCb;
        PlayerCallback.PlaybackOverCallback overCb;
        String recordPath;
        long recordStart;
        PlayerCallback.LocalRecordingCallback recordCb;
    }

    private final Map<Integer, Login> mlogins = new HashMap<Integer, Login>();
    private final Map<Integer, Stream> mstreams = new HashMap<Integer, Stream>();
    private final Map<Integer, PlayerDefines.LocalDeviceSearchParams> msearches = new HashMap<Integer, PlayerDefines.LocalDeviceSearchParams>();

    public PlayerImpl() {
    }

    // ---- global ----

    public static synchronized int init() {
        sInited = true;
        return SdkErrCode.SDK_OK;
    }

    public static synchronized void uninit() {
        sInited = false;
    }

    public static String versionStr() {
        return "stand-in 1.0";
    }

    public static synchronized int logConfig(PlayerDefines.LogConfig logConfig) {
        if (logConfig == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        sLogConfig = logConfig;
        return SdkErrCode.SDK_OK;
    }

    public static synchronized int enableTLS(boolean bEnable) {
        sTls = bEnable;
        return SdkErrCode.SDK_OK;
    }

    public static synchronized int enableQuic(boolean bEnable) {
        sQuic = bEnable;
        return SdkErrCode.SDK_OK;
    }

    public static synchronized int setQuic(PlayerDefines.QuicClientConfig quicClientConfig) {
        if (quicClientConfig == null) {
            return SdkErrCode.SDK_QUIC_CONFIG_ERR;
        }
        sQuicConfig = quicClientConfig;
        return SdkErrCode.SDK_OK;
    }

    public static int getCpuJiffyMillis() {
        return CPU_JIFFY;
    }

    // ---- login ----

    public synchronized int Login(PlayerDefines.LoginInfo loginInfo, PlayerCallback.ErrInfoCallback cb) {
        if (loginInfo == null || loginInfo.sn == null || loginInfo.sn.isEmpty()) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        Login login = new Login();
        login.sn = loginInfo.sn;
        login.relay = loginInfo.relayAddr == null ? null : loginInfo.relayAddr + ":" + loginInfo.relayPort;
        login.errCb = cb;
        int handle = sNextHandle.getAndIncrement();
        mlogins.put(handle, login);
        return handle;
    }

    public synchronized int LoginV2(PlayerDefines.LoginInfoV2 loginInfo, PlayerCallback.ErrInfoCallback cb) {
        if (loginInfo == null || loginInfo.url == null || loginInfo.url.isEmpty()) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        Login login = new Login();
        login.sn = loginInfo.url;
        login.relay = loginInfo.url;
        login.errCb = cb;
        int handle = sNextHandle.getAndIncrement();
        mlogins.put(handle, login);
        return handle;
    }

    /**
     * Closes the login's streams first.
     */
    public synchronized int Logout(int loginHandle) {
        if (!mlogins.containsKey(loginHandle)) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        Iterator<Map.Entry<Integer, Stream>> it = mstreams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Stream> e = it.next();
            if (e.getValue().login == loginHandle) {
                it.remove();
                closeStream(e.getKey(), e.getValue());
            }
        }
        mlogins.remove(loginHandle);
        return SdkErrCode.SDK_OK;
    }

    /**
     * Frees the instance: every stream and login ends, without reports.
     */
    public synchronized void Release() {
        for (Stream stream : mstreams.values()) {
            if (stream.video != null) {
                stream.video.Release();
            }
        }
        mstreams.clear();
        mlogins.clear();
        msearches.clear();
    }

    public synchronized int SetStreamReportCB(int loginHandle, PlayerCallback.StreamReportCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        login.reportCb = cb;
        return SdkErrCode.SDK_OK;
    }

    public synchronized int GetDeviceInfo(int loginHandle, PlayerCallback.DeviceInfCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (cb != null) {
            PlayerDefines.DeviceInformation info = new PlayerDefines.DeviceInformation();
            info.sn = login.sn;
            info.devName = login.sn;
            info.devType = "IPC";
            info.totalChannel = Math.max(MIN_CHANNELS, login.maxChannel + 1);
            info.channelCapacity = new PlayerDefines.ChannelCapacityValue[info.totalChannel];
            for (int i = 0; i < info.totalChannel; i++) {
                PlayerDefines.ChannelCapacityValue c = new PlayerDefines.ChannelCapacityValue();
                c.videoSupport = true;
                c.videoName = "CH" + i;
                c.channelName = "CH" + i;
                c.audioSupport = true;
                c.audioSample = 8000;
                c.audioChannel = 1;
                c.audioEncType = PlayerDefines.AudioEncodingType.AUDIO_ENC_TYPE_PCM;
                c.talkSupport = true;
                c.ptzSupport = true;
                info.channelCapacity[i] = c;
            }
            cb.onDeviceInfoCB(loginHandle, info);
        }
        return SdkErrCode.SDK_OK;
    }

    /**
     * A config is an XML message; it is kept per channel and per its Target name.
     */
    public synchronized int setConfig(int loginHandle, int channelindex, String cfg) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (cfg == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        login.configs.put(configKey(channelindex, cfg), cfg);
        return SdkErrCode.SDK_OK;
    }

    /**
     * Answers the config last set for the request's channel and Target, or the request itself
     * when none was set.
     */
    public synchronized int getConfig(int loginHandle, int channelindex, String request, PlayerCallback.DeviceConfigCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (request == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        String cfg = login.configs.get(configKey(channelindex, request));
        if (cb != null) {
            cb.OnDeviceConfigResultCB(loginHandle, cfg != null ? cfg : request);
        }
        return SdkErrCode.SDK_OK;
    }

    private static String configKey(int channel, String cfg) {
        Matcher m = CFG_TARGET.matcher(cfg);
        return channel + "/" + (m.find() ? m.group(1) : cfg);
    }

    public synchronized int enableAVSync(int loginHandle, boolean bEnable) {
        return mlogins.containsKey(loginHandle) ? SdkErrCode.SDK_OK : SdkErrCode.SDK_HANDLE_INVALID_ERR;
    }

    // ---- live video and playback ----

    public synchronized int OpenVideo(int loginHandle, PlayerDefines.PreviewVideoParams params, GLTextureView glview) {
        if (params == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        return openStream(loginHandle, false, params.channel, 0, glview);
    }

    public synchronized int OpenPlayback(int loginHandle, PlayerDefines.PlaybackReqParams params, GLTextureView glview) {
        if (params == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        return openStream(loginHandle, true, params.channel, params.playTime, glview);
    }

    private int openStream(int loginHandle, boolean playback, int channel, int playTime, GLTextureView glview) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        login.maxChannel = Math.max(login.maxChannel, channel);
        Stream stream = new Stream();
        stream.login = loginHandle;
        stream.playback = playback;
        stream.channel = channel;
        stream.playTime = playTime;
        int handle = sNextHandle.getAndIncrement();
        mstreams.put(handle, stream);
        if (glview != null) {
            stream.video = new VideoChannel(glview);
            sendFrame(handle, stream);
        }
        return handle;
    }

    public synchronized int CloseVideo(int videoHandle) {
        return closeStream(videoHandle, false);
    }

    public synchronized int ClosePlayback(int playbackHandle) {
        return closeStream(playbackHandle, true);
    }

    private int closeStream(int handle, boolean playback) {
        Stream stream = mstreams.get(handle);
        if (stream == null || stream.playback != playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        mstreams.remove(handle);
        closeStream(handle, stream);
        return SdkErrCode.SDK_OK;
    }

    /**
     * Ends a recording still running, frees the view and sends the stream's report.
     */
    private void closeStream(int handle, Stream stream) {
        if (stream.recordPath != null) {
            stopRecord(handle, stream);
        }
        if (stream.video != null) {
            stream.video.Release();
            stream.video = null;
        }
        Login login = mlogins.get(stream.login);
        if (login != null && login.reportCb != null) {
            login.reportCb.onStreamReportCB(stream.login, handle, buildReport(login, stream));
        }
    }

    private PlayerDefines.StreamReportInfo buildReport(Login login, Stream stream) {
        PlayerDefines.StreamReportInfo info = new PlayerDefines.StreamReportInfo();
        info.mediaInfo.mediaSrc.sn = login.sn;
        info.mediaInfo.mediaSrc.channel = stream.channel;
        info.mediaInfo.mediaSrc.relay = login.relay;
        info.mediaInfo.video.format = 1;
        info.mediaInfo.video.fps = 25;
        info.mediaInfo.video.width = FRAME_WIDTH;
        info.mediaInfo.video.height = FRAME_HEIGHT;
        if (stream.audio) {
            info.mediaInfo.audio.format = 1;
            info.mediaInfo.audio.sample = 8000;
            info.mediaInfo.audio.channel = 1;
            info.mediaInfo.audio.kbps = 128;
        }
        info.appKpi.mediaAction.action = 2;
        info.appKpi.mediaAction.result = SdkErrCode.SDK_OK;
        return info;
    }

    /** Sends the camera's plain frame (YUV420, mid grey) to the stream's view. */
    private void sendFrame(int handle, Stream stream) {
        if (stream.video == null) {
            return;
        }
        PlayerDefines.YDFrameData frame = new PlayerDefines.YDFrameData();
        frame.channel = stream.channel;
        frame.frameType = PlayerDefines.FrameType.FRAME_TYPE_I;
        frame.keyFrame = 1;
        frame.width = FRAME_WIDTH;
        frame.height = FRAME_HEIGHT;
        frame.data = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        Arrays.fill(frame.data, (byte) 0x80);
        frame.len = frame.data.length;
        frame.pts = System.currentTimeMillis();
        frame.dts = frame.pts;
        stream.video.onVideoFrameCB(handle, frame);
    }

    private static void notifyStatus(int handle, PlayerCallback.PlayerStatusCallback cb, int status) {
        if (cb != null) {
            cb.onPlayerStatusCB(handle, status);
        }
    }

    public synchronized int ForceKeyFrame(int videoHandle) {
        Stream stream = mstreams.get(videoHandle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        sendFrame(videoHandle, stream);
        return SdkErrCode.SDK_OK;
    }

    /**
     * The stream is already playing, so the callback hears that at once.
     */
    public synchronized int SetVideoStatusCallback(int videoHandle, PlayerCallback.PlayerStatusCallback cb) {
        return setStatusCallback(videoHandle, cb);
    }

    public synchronized int SetPlaybackStatus(int playbackHandle, PlayerCallback.PlayerStatusCallback cb) {
        return setStatusCallback(playbackHandle, cb);
    }

    private int setStatusCallback(int handle, PlayerCallback.PlayerStatusCallback cb) {
        Stream stream = mstreams.get(handle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.statusCb = cb;
        notifyStatus(handle, cb, stream.paused ? PlayerDefines.PlayerStatus.PLAYER_STATUS_PAUSE
                : PlayerDefines.PlayerStatus.PLAYER_STATUS_PLAYING);
        return SdkErrCode.SDK_OK;
    }

    /** The camera is online, so no player error is ever reported. */
    public synchronized int setPlayerErrorCallback(int handle, PlayerCallback.PlayerErrorCallback cb) {
        Stream stream = mstreams.get(handle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.errorCb = cb;
        return SdkErrCode.SDK_OK;
    }

    /** Live video: the callback hears the current time in seconds. */
    public synchronized int SetVideoPlayTimeCallback(int videoHandle, PlayerCallback.PlayTimeCallback cb) {
        Stream stream = mstreams.get(videoHandle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.playTimeCb = cb;
        if (cb != null) {
            cb.onPlayTimeCB(videoHandle, (int) (System.currentTimeMillis() / 1000));
        }
        return SdkErrCode.SDK_OK;
    }

    /** Playback: the callback hears the play time the playback was opened at. */
    public synchronized int SetPlaybackPlayTimeCallback(int playbackHandle, PlayerCallback.PlayTimeCallback cb) {
        Stream stream = mstreams.get(playbackHandle);
        if (stream == null || !stream.playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.playTimeCb = cb;
        if (cb != null) {
            cb.onPlayTimeCB(playbackHandle, stream.playTime);
        }
        return SdkErrCode.SDK_OK;
    }

    /** Kept; this camera's playback does not advance, so it never ends by itself. */
    public synchronized int SetPlaybackOverCB(int playbackHandle, PlayerCallback.PlaybackOverCallback cb) {
        Stream stream = mstreams.get(playbackHandle);
        if (stream == null || !stream.playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.overCb = cb;
        return SdkErrCode.SDK_OK;
    }

    public synchronized int SetPlaybackSpeed(int playbackHandle, float speed) {
        Stream stream = mstreams.get(playbackHandle);
        if (stream == null || !stream.playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (speed <= 0) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        stream.speed = speed;
        return SdkErrCode.SDK_OK;
    }

    public synchronized int PausePlayabck(int playbackHandle, boolean bPause) {
        Stream stream = mstreams.get(playbackHandle);
        if (stream == null || !stream.playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (stream.paused != bPause) {
            stream.paused = bPause;
            notifyStatus(playbackHandle, stream.statusCb, bPause ? PlayerDefines.PlayerStatus.PLAYER_STATUS_PAUSE
                    : PlayerDefines.PlayerStatus.PLAYER_STATUS_PLAYING);
        }
        return SdkErrCode.SDK_OK;
    }

    /**
     * Answers one record from the asked start up to the asked end or now, whichever is earlier;
     * none when the span starts in the future. Times are "yyyy-MM-dd HH:mm:ss".
     */
    public synchronized int QueryRecord(int loginHandle, PlayerDefines.RecordQueryParams params, PlayerCallback.RecordQueryCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (params == null || params.startTime == null || params.endTime == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        long start;
        long end;
        try {
            start = format.parse(params.startTime).getTime();
            end = format.parse(params.endTime).getTime();
        } catch (ParseException e) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        login.maxChannel = Math.max(login.maxChannel, params.channel);
        end = Math.min(end, System.currentTimeMillis());
        List<PlayerDefines.RecordInfo> records = new ArrayList<PlayerDefines.RecordInfo>();
        if (start < end) {
            PlayerDefines.RecordInfo record = new PlayerDefines.RecordInfo();
            // a camera on a recording plan; a query for other kinds only gets its first kind
            int wanted = params.recordType;
            record.recordType = (wanted == 0 || (wanted & PlayerDefines.RecordType.RECORD_TYPE_TIME) != 0)
                    ? PlayerDefines.RecordType.RECORD_TYPE_TIME : Integer.lowestOneBit(wanted);
            record.startTime = format.format(start);
            record.endTime = format.format(end);
            record.fileName = "ch" + params.channel + "_" + (start / 1000) + "_" + (end / 1000);
            records.add(record);
        }
        if (cb != null) {
            cb.onRecordQueryCB(loginHandle, params.channel,
                    records.toArray(new PlayerDefines.RecordInfo[0]), records.size());
        }
        return SdkErrCode.SDK_OK;
    }

    // ---- screenshots and local recording ----

    public synchronized int GetVideoLocalScreenshot(int videoHandle, PlayerCallback.LocalScreenshotCallback cb) {
        return localScreenshot(videoHandle, false, cb);
    }

    public synchronized int GetPlaybackLocalScreenshot(int playbackHandle, PlayerCallback.LocalScreenshotCallback cb) {
        return localScreenshot(playbackHandle, true, cb);
    }

    private int localScreenshot(int handle, boolean playback, PlayerCallback.LocalScreenshotCallback cb) {
        Stream stream = mstreams.get(handle);
        if (stream == null || stream.playback != playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        PlayerDefines.ScreenshotsInfo info = plainJpeg();
        if (info == null) {
            return SdkErrCode.SDK_SCREENSHOT_ERR;
        }
        if (cb != null) {
            cb.onLocalScreenshotCB(handle, System.currentTimeMillis(), info, stream.channel);
        }
        return SdkErrCode.SDK_OK;
    }

    public synchronized int RemoteScreenshots(int loginHandle, PlayerCallback.RemoteScreenshotsCallback cb) {
        if (!mlogins.containsKey(loginHandle)) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        PlayerDefines.ScreenshotsInfo info = plainJpeg();
        if (info == null) {
            return SdkErrCode.SDK_SCREENSHOT_ERR;
        }
        if (cb != null) {
            cb.onRemoteScreenshotsCB(loginHandle, info, SdkErrCode.SDK_OK);
        }
        return SdkErrCode.SDK_OK;
    }

    /** The camera's picture as a JPEG: one grey frame. */
    private static PlayerDefines.ScreenshotsInfo plainJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        if (!ok) {
            return null;
        }
        PlayerDefines.ScreenshotsInfo info = new PlayerDefines.ScreenshotsInfo();
        info.fileData = out.toByteArray();
        info.fileSize = info.fileData.length;
        return info;
    }

    public synchronized int StartVideoLocalRecord(int videoHandle, String path, PlayerCallback.LocalRecordingCallback cb) {
        return startRecord(videoHandle, false, path, cb);
    }

    public synchronized int StartPlaybackLocalRecord(int playbackHandle, String path, PlayerCallback.LocalRecordingCallback cb) {
        return startRecord(playbackHandle, true, path, cb);
    }

    /**
     * The file is created at once; the callback hears 0 bytes now and the file's size at stop.
     */
    private int startRecord(int handle, boolean playback, String path, PlayerCallback.LocalRecordingCallback cb) {
        Stream stream = mstreams.get(handle);
        if (stream == null || stream.playback != playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (path == null || path.isEmpty()) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        if (stream.recordPath != null) {
            return SdkErrCode.SDK_BUSY_ERR;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        if (!writeFile(file, "")) {
            return SdkErrCode.SDK_FILE_CREATE_ERR;
        }
        stream.recordPath = path;
        stream.recordStart = System.currentTimeMillis();
        stream.recordCb = cb;
        if (cb != null) {
            cb.onLocalRecordingCB(handle, SdkErrCode.SDK_OK, 0);
        }
        return SdkErrCode.SDK_OK;
    }

    public synchronized int StopVideoLocalRecod(int videoHandle) {
        return stopRecord(videoHandle, false);
    }

    public synchronized int StopPlaybackLocalRecod(int playbackHandle) {
        return stopRecord(playbackHandle, true);
    }

    private int stopRecord(int handle, boolean playback) {
        Stream stream = mstreams.get(handle);
        if (stream == null || stream.playback != playback) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (stream.recordPath == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        return stopRecord(handle, stream);
    }

    /** Writes the plain recording: what was recorded, from when and for how long. */
    private int stopRecord(int handle, Stream stream) {
        File file = new File(stream.recordPath);
        long now = System.currentTimeMillis();
        Login login = mlogins.get(stream.login);
        String text = "recording of " + (login != null ? login.sn : "") + " channel " + stream.channel
                + (stream.playback ? " playback" : " live") + " from " + stream.recordStart
                + " for " + (now - stream.recordStart) + " ms\n";
        boolean ok = writeFile(file, text);
        PlayerCallback.LocalRecordingCallback cb = stream.recordCb;
        stream.recordPath = null;
        stream.recordCb = null;
        if (!ok) {
            return SdkErrCode.SDK_FILE_CREATE_ERR;
        }
        if (cb != null) {
            cb.onLocalRecordingCB(handle, SdkErrCode.SDK_OK, file.length());
        }
        return SdkErrCode.SDK_OK;
    }

    private static boolean writeFile(File file, String text) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---- audio and talk ----

    public synchronized int OpenAudio(int videoHandle, PlayerDefines.PreviewAudioParams params) {
        Stream stream = mstreams.get(videoHandle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.audio = true;
        notifyStatus(videoHandle, stream.audioStatusCb, PlayerDefines.PlayerStatus.PLAYER_STATUS_PLAYING);
        return SdkErrCode.SDK_OK;
    }

    public synchronized int CloseAudio(int audioHandle) {
        Stream stream = mstreams.get(audioHandle);
        if (stream == null || !stream.audio) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.audio = false;
        return SdkErrCode.SDK_OK;
    }

    public synchronized int SetAudioStatusCallback(int audioHandle, PlayerCallback.PlayerStatusCallback cb) {
        Stream stream = mstreams.get(audioHandle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.audioStatusCb = cb;
        notifyStatus(audioHandle, cb, stream.audio ? PlayerDefines.PlayerStatus.PLAYER_STATUS_PLAYING
                : PlayerDefines.PlayerStatus.PLAYER_STATUS_IDLE);
        return SdkErrCode.SDK_OK;
    }

    public synchronized int OpenTalk(int talkHandle, PlayerDefines.TalkReqParams params) {
        Stream stream = mstreams.get(talkHandle);
        if (stream == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (params == null || params.sample <= 0) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        stream.talk = true;
        Login login = mlogins.get(stream.login);
        record(login != null ? login.sn : "", params.channel, "talk");
        return SdkErrCode.SDK_OK;
    }

    /** The camera takes the talk audio as it comes. */
    public synchronized int SendTalk(int talkHandle, byte[] buf, int len) {
        Stream stream = mstreams.get(talkHandle);
        if (stream == null || !stream.talk) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (buf == null || len < 0 || len > buf.length) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        return SdkErrCode.SDK_OK;
    }

    public synchronized int CloseTalk(int talkHandle) {
        Stream stream = mstreams.get(talkHandle);
        if (stream == null || !stream.talk) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        stream.talk = false;
        return SdkErrCode.SDK_OK;
    }

    // ---- PTZ ----

    /**
     * Moves are accepted; PTZ_SET_PRESET keeps preset number start under the name in params,
     * PTZ_DEL_PRESET removes it, PTZ_TO_PRESET needs it to exist.
     */
    public synchronized int PtzCtrl(int loginHandle, int channelindex, int command, int start, String params) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (command < PlayerDefines.PtzCmd.PTZ_NONE || command > PlayerDefines.PtzCmd.PTZ_DEL_WATCH) {
            return SdkErrCode.SDK_CMD_ERR;
        }
        login.maxChannel = Math.max(login.maxChannel, channelindex);
        TreeMap<Integer, String> presets = login.presets.get(channelindex);
        if (presets == null) {
            presets = new TreeMap<Integer, String>();
            login.presets.put(channelindex, presets);
        }
        switch (command) {
            case PlayerDefines.PtzCmd.PTZ_SET_PRESET:
                presets.put(start, params == null ? "" : params);
                break;
            case PlayerDefines.PtzCmd.PTZ_DEL_PRESET:
                if (presets.remove(start) == null) {
                    return SdkErrCode.SDK_PU_PARAMS_ERR;
                }
                break;
            case PlayerDefines.PtzCmd.PTZ_TO_PRESET:
                if (!presets.containsKey(start)) {
                    return SdkErrCode.SDK_PU_PARAMS_ERR;
                }
                break;
            default:
                break;
        }
        record(login.sn, channelindex, "ptz " + command);
        return SdkErrCode.SDK_OK;
    }

    public synchronized int GetPtzPreset(int loginHandle, int channelindex, PlayerCallback.PresetCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        TreeMap<Integer, String> presets = login.presets.get(channelindex);
        List<PlayerDefines.PresetInfo> list = new ArrayList<PlayerDefines.PresetInfo>();
        if (presets != null) {
            for (Map.Entry<Integer, String> e : presets.entrySet()) {
                PlayerDefines.PresetInfo info = new PlayerDefines.PresetInfo();
                info.presetNum = e.getKey();
                info.presetName = e.getValue();
                list.add(info);
            }
        }
        if (cb != null) {
            cb.onPresetCB(loginHandle, SdkErrCode.SDK_OK, list.toArray(new PlayerDefines.PresetInfo[0]), list.size());
        }
        return SdkErrCode.SDK_OK;
    }

    /** The ratios locate a box in the picture, so each lies in 0..1. */
    public synchronized int Locate3D(int loginHandle, PlayerDefines.Location3DInfo info, int channelindex) {
        if (!mlogins.containsKey(loginHandle)) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (info == null || !inUnit(info.centerWRatio) || !inUnit(info.centerHRatio)
                || !inUnit(info.widthRatio) || !inUnit(info.heightRatio)) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        return SdkErrCode.SDK_OK;
    }

    private static boolean inUnit(float v) {
        return v >= 0f && v <= 1f;
    }

    // ---- defence and alarms ----

    /**
     * Arming or disarming is told to every open alarm channel (ALARM_TYPE_ARM / _DISARM).
     */
    public synchronized int enableDefence(int loginHandle, boolean bEnable) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        login.defence = bEnable;
        int type = bEnable ? PlayerDefines.AlarmsType.ALARM_TYPE_ARM : PlayerDefines.AlarmsType.ALARM_TYPE_DISARM;
        for (Map.Entry<Integer, PlayerCallback.AlarmInfoCallback> e : new ArrayList<Map.Entry<Integer, PlayerCallback.AlarmInfoCallback>>(login.alarms.entrySet())) {
            e.getValue().onAlarmInfoCB(e.getKey(), type);
        }
        return SdkErrCode.SDK_OK;
    }

    /** 1 armed, 0 disarmed. */
    public synchronized int getDefenceState(int loginHandle) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        return login.defence ? 1 : 0;
    }

    public synchronized int openAlarm(int loginHandle, PlayerCallback.AlarmInfoCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (cb == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        int handle = sNextHandle.getAndIncrement();
        login.alarms.put(handle, cb);
        return handle;
    }

    public synchronized int closeAlarm(int alarmHandle) {
        for (Login login : mlogins.values()) {
            if (login.alarms.remove(alarmHandle) != null) {
                return SdkErrCode.SDK_OK;
            }
        }
        return SdkErrCode.SDK_HANDLE_INVALID_ERR;
    }

    // ---- custom commands ----

    public synchronized int SetCustomResultCB(int loginHandle, PlayerCallback.CmdResultCallback cb) {
        Login login = mlogins.get(loginHandle);
        if (login == null) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        login.cmdCb = cb;
        return SdkErrCode.SDK_OK;
    }

    /** This camera knows no custom command. */
    public synchronized int CustomSendCmd(int loginHandle, int customHandle, byte[] buf, int len) {
        if (!mlogins.containsKey(loginHandle)) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        return SdkErrCode.SDK_PU_UNRECOGNIZED_CMD_ERR;
    }

    // ---- local device search ----

    public synchronized int startLocalDeviceSearch(PlayerDefines.LocalDeviceSearchParams params) {
        if (params == null) {
            return SdkErrCode.SDK_PARAMS_ERR;
        }
        int handle = sNextHandle.getAndIncrement();
        msearches.put(handle, params);
        return handle;
    }

    /**
     * The camera is reached through the relay, not on this network, so the search ends with no
     * device found.
     */
    public synchronized int setLocalDeviceSearchCallback(int handle, PlayerCallback.LocalDeviceSearchCallback cb) {
        if (!msearches.containsKey(handle)) {
            return SdkErrCode.SDK_HANDLE_INVALID_ERR;
        }
        if (cb != null) {
            cb.OnLocalDeviceSearchResultCB(PlayerDefines.LocalDeviceSearchStatus.LOCAL_SEARCH_OK,
                    new PlayerDefines.LocalDeviceSearchResultInfo[0], 0);
        }
        return SdkErrCode.SDK_OK;
    }

    public synchronized int stopLocalDeviceSearch(int handle) {
        return msearches.remove(handle) != null ? SdkErrCode.SDK_OK : SdkErrCode.SDK_HANDLE_INVALID_ERR;
    }
}
