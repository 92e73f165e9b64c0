/*
 * Declares the single-method listener interfaces through which player events, frames, query
 * results and reports reach Java code. Each one except the local device search listener takes the
 * player id first, so one implementation can serve several players and tell their events apart.
 * Frame listeners receive a PlayerDefines.YDFrameData whose frameType holds a
 * PlayerDefines.FrameType value.
 */
package com.yd.PlayerSdk.Native;

public class PlayerCallback {
    public interface ErrInfoCallback {
        void onErrInfoCB(int playerId, int errCode);
    }
    public interface PlayTimeCallback {
        void onPlayTimeCB(int playerId, int playTime);
    }

    public interface VideoFrameCallback {
        /**
         * The video, generic and audio frame listeners all share the YDFrameData holder, so a
         * receiver tells frames apart by its frameType field rather than by the listener that was
         * called.
         */
        void onVideoFrameCB(int playerId, PlayerDefines.YDFrameData ydFrameData);
    }

    public interface AVFrameCallback {
        void onFrameCB(int playerId, PlayerDefines.YDFrameData ydFrameData);
    }

    public interface AudioFrameCallback {
        void onAudioFrameCB(int playerId, PlayerDefines.YDFrameData ydFrameData);
    }

    public interface PlayerStatusCallback {
        void onPlayerStatusCB(int playerId, int playerStatus);
    }

    public interface  PlayerErrorCallback {
        void onPlayerErrorCB(int playerId, int playerError);
    }

    public interface DeviceInfCallback {
        void onDeviceInfoCB(int playerId, PlayerDefines.DeviceInformation devInf);
    }

    public interface RecordQueryCallback {
        /**
         * The array and count arrive together, and nothing here ties count to record.length.
         */
        void onRecordQueryCB(int playerId, int channel, PlayerDefines.RecordInfo[] record, int count);
    }

    public interface RecordDownloadCallback {
        /**
         * The size parameter is passed next to the byte array, and nothing here checks it against
         * data.length.
         */
        void onRecordDownloadCB(int playerId, byte[] data, int size, int ret);
    }

    public interface PlaybackOverCallback {
        void onPlaybackOverCB(int playerId, int ret);
    }

    public interface RemoteScreenshotsCallback {
        void onRemoteScreenshotsCB(int playerId, PlayerDefines.ScreenshotsInfo screenshotsInfo, int ret);
    }
    public interface  LocalScreenshotCallback {
        void onLocalScreenshotCB(int playerId, long timestamp, PlayerDefines.ScreenshotsInfo screenshotsInfo, int channel);
    }
    public interface PresetCallback {
        void onPresetCB(int playerId,int ret, PlayerDefines.PresetInfo[] presetInfo, int count);
    }
    public interface AlarmInfoCallback {
        void onAlarmInfoCB(int playerId,int alarmType);
    }

    public interface LocalRecordingCallback {
        void onLocalRecordingCB(int playerId, int ret, long recordSize);
    }
    public interface CmdResultCallback {
        void onCmdResultCB(int playerId, int cmdFlag, byte[] result, int len);
    }
    public interface LocalDeviceSearchCallback {
        /**
         * This is the only listener with no player id; the first argument is a status value
         * instead.
         */
        void OnLocalDeviceSearchResultCB(int status, PlayerDefines.LocalDeviceSearchResultInfo[] devicesInfo, int len);
    }

    public interface DeviceConfigCallback {
        void OnDeviceConfigResultCB(int playerId, String cfgData);
    }


    public interface StreamReportCallback {
        /**
         * The StreamReportInfo passed here is the type that StreamReportExInfo wraps. Its
         * constructor shares this object's mediaInfo and appKpi, so the receiver should not change
         * them while a wrapped copy is still in use.
         */
        void onStreamReportCB(int playerId, int privateId, PlayerDefines.StreamReportInfo streamReportInfo);
    }
}
