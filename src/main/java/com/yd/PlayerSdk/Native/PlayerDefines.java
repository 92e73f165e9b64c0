/*
 * Defines the plain data holders and integer constant groups that are exchanged with the player
 * layer. Parameter holders such as login, preview, query, download, playback, talk, search, log
 * and QUIC configs carry requests. Result holders carry device, record, frame, screenshot and
 * stream-report data. Constant classes give the int values these fields and the callbacks use,
 * such as frame types, statuses, alarm bits and negative error codes. All fields are public and
 * mutable with no validation, so unset strings stay null and unset numbers stay 0.
 */
package com.yd.PlayerSdk.Native;

/**
 * Serves only as a container; every nested class is static, so each one is created without a
 * PlayerDefines instance.
 */
public class PlayerDefines {

    /**
     * Login holder keyed by sn, with username, password, relay host and port as separate fields.
     * The port stays 0 when it is not set.
     */
    public static final class LoginInfo {
        public String sn;
        public String userName;
        public String passWord;
        public String relayAddr;
        public int relayPort;
    }

    /**
     * Login holder that carries a single url string in place of the separate fields of LoginInfo.
     */
    public static final class LoginInfoV2 {
        public String url;
    }

    /**
     * An unset streamType is 0, which equals StreamType.STREAM_TYPE_ULTRA_HD rather than
     * STREAM_TYPE_NONE. An unset codecType is also 0, the first of its two dts modes.
     */
    public static final class PreviewVideoParams {
        public int channel;
        public int streamType;
        public int codecType;  //0：分包后dts(上层) 1:整包dts
    }

    public static final class PreviewAudioParams {
        public int channel;
    }

    public static final class RecordQueryParams {
        public int queryMode;   //0：摄像机本地设备 1:特定文件服务器
        public int channel;
        /**
         * RecordType holds matching bit values, so manual plus time records is 0x01 | 0x04 = 0x05,
         * while 0 asks for all types.
         */
        public int recordType;   //0: all, bit 0: manual, bit 1: alarm, bit 2: time
        public String startTime;
        public String endTime;
        public String searchTime;
        public int waitTime;
    }
    /**
     * Request holder for one download. The file can be named directly or bounded by start and end
     * time strings.
     */
    public static final class DownloadReqParams {
        public String fileName;
        public int channel;
        public String startTime;
        public String endTime;
        public int offset;
    }
    /**
     * fileSize is an int, so sizes above 2147483647 cannot be represented.
     */
    public static final class DownloadRespParams {
        public String fileName;
        public int fileSize;
        public String md5;
    }


    /**
     * Positions are float ratios rather than pixel counts. opt is a plain int selector.
     */
    public static final class Location3DInfo {
        public int opt;
        public float centerWRatio;
        public float centerHRatio;
        public float widthRatio;
        public float heightRatio;
    }

    public static final class PlaybackReqParams {
        public String fileName;
        public int channel;
        public int speed;
        public int playTime;
        public String  startTime;
        public String  endTime;
        public int frameType;
        public int codecType;
    }
    /**
     * fileSize is kept apart from fileData, and nothing here makes it match fileData.length.
     */
    public static final class ScreenshotsInfo {
        public int fileSize;
        public byte[] fileData;
    }

    public static final class PresetInfo  {
        public int  presetNum;
        public String presetName;
    }

    /**
     * One media frame. Video fields (width, height, keyFrame) and the audio field (sample) share
     * the holder. len is kept apart from data, and nothing here ties it to data.length.
     */
    public static final class YDFrameData {
        public int channel;
        public int frameType;    // FrameType
        public int width;
        public int height;
        public int keyFrame;
        public int sample;
        public int len;
        public long pts;
        public long dts;
        public byte[] data;
    }

    /**
     * Plain values, not bit flags. Numbers 2 and 4 are unused, H.265 frames start at 32, and
     * UNKNOWN is 100.
     */
    public static final class FrameType {
        public static final int FRAME_TYPE_P = 0;
        public static final int FRAME_TYPE_I = 1;
        public static final int FRAME_TYPE_X = 3;
        public static final int FRAME_TYPE_PCM = 5;
        public static final int FRAME_TYPE_SPEEX = 6;
        public static final int FRAME_TYPE_AAC = 7;
        public static final int FRAME_TYPE_AMR = 8;
        public static final int FRAME_TYPE_OSD = 9;
        public static final int FRAME_TYPE_ADPCM = 10;
        public static final int FRAME_TYPE_G711A = 11;
        public static final int FRAME_TYPE_G711U = 12;
        public static final int FRAME_TYPE_H265_P = 32;
        public static final int FRAME_TYPE_H265_I = 33;
        public static final int FRAME_TYPE_H265_B = 34;
        public static final int FRAME_TYPE_UNKNOWN = 100;
    }

    /**
     * Each int field carries a code rather than a count or rate; sample uses 0 and 1 for the two
     * rates its comment lists.
     */
    public static final class TalkReqParams {
        public int channel;
        public int audioChannel;    //bit 0-7 mono stereo
        public int sample;   //0:8k 1：16k
    }

    /**
     * Distinct bits that are OR-ed into RecordQueryParams.recordType, e.g. alarm plus time is 0x02
     * | 0x04 = 0x06.
     */
    public static final class RecordType {
        public static final int RECORD_TYPE_MANUAL = 0x01;    ////手动录像
        public static final int RECORD_TYPE_ALARM = 0x02;     ////告警录像
        public static final int RECORD_TYPE_TIME = 0x04;      ////计划录像
    }

    /**
     * Sequential values 0 to 5. A zero-initialized int reads as IDLE.
     */
    public static final class PlayerStatus {
        public static final int PLAYER_STATUS_IDLE = 0;     //idle
        public static final int PLAYER_STATUS_READY = 1;    //ready，play
        public static final int PLAYER_STATUS_PLAYING = 2;  //play
        public static final int PLAYER_STATUS_BUFFERING = 3;  //buffering
        public static final int PLAYER_STATUS_PAUSE = 4;    //pause
        public static final int PLAYER_STATUS_STOP = 5;     //stop
    }

    public static final class RecordInfo {
        public int recordType;
        public String startTime;
        public String endTime;
        public String fileName;
    }

    /**
     * channelCapacity is a separate array, and nothing here ties its length to totalChannel or
     * sensorCount.
     */
    public static final class DeviceInformation {
        public String sn;
        public String devName;
        public String devType;
        public int sensorCount;
        public int alramInCount;
        public int alarmOutCount;
        public int totalChannel;
        public int supportThirdStream;
        public ChannelCapacityValue[] channelCapacity;
    }

    /**
     * Capability of one channel. The boolean flags default to false and the int audio fields
     * default to 0.
     */
    public static final class ChannelCapacityValue {
        public boolean videoSupport;
        public String videoName;
        public boolean audioSupport;
        public int audioSample;
        public int audioChannel;
        public int audioEncType;
        public boolean talkSupport;
        public boolean ptzSupport;
        public String channelName;
    }

    /**
     * Sequential command numbers 0 to 23, not bit flags, so only one command is sent per value.
     * PTZ_NONE is 0.
     */
    public static final class PtzCmd {
        public static final int PTZ_NONE = 0;
        public static final int PTZ_UP = 1;
        public static final int PTZ_LEFT = 2;
        public static final int PTZ_DOWN = 3;
        public static final int PTZ_RIGHT = 4;
        public static final int PTZ_LEFT_RIGHT = 5;
        public static final int PTZ_STOP_CRUISE = 6;
        public static final int PTZ_FOCUS_INC = 7;
        public static final int PTZ_FOCUS_DEC = 8;
        public static final int PTZ_ZOOM_IN = 9;
        public static final int PTZ_ZOOM_OUT = 10;
        public static final int PTZ_APERTURE_DEC = 11;
        public static final int PTZ_APERTURE_INC = 12;
        public static final int PTZ_LIGHT_ON = 13;
        public static final int PTZ_LIGHT_OFF = 14;
        public static final int PTZ_TO_PRESET = 15;
        public static final int PTZ_SET_PRESET = 16;
        public static final int PTZ_DEL_PRESET = 17;
        public static final int PTZ_STOP = 18;
        public static final int PTZ_CRUISE = 19;
        public static final int PTZ_CRUISE_UP_DOWN = 20;
        public static final int PTZ_ENABLE_TRACK_CRUISE = 21;
        public static final int PTZ_SET_WATCH = 22;
        public static final int PTZ_DEL_WATCH = 23;
    }

    /**
     * Three sequential config values, 0 to 2.
     */
    public static final class ConfigType {
        public static final int  CFG_TYPE_DEFAULT = 0;  // 取消默认配置
        public static final int  CFG_TYPE_GENERAL = 1; //不带智能配置的通用配置
        public static final int  CFG_TYPE_SMART = 2;//带有智能配置的通用配置
    }

    /**
     * STREAM_TYPE_NONE is -1 and sits outside the 0 to 3 range of real stream types.
     */
    public static final class StreamType {
        public static final int STREAM_TYPE_ULTRA_HD = 0;
        public static final int STREAM_TYPE_MAJOR = 1;
        public static final int STREAM_TYPE_MINOR = 2;
        public static final int STREAM_TYPE_OTHER = 3;
        public static final int STREAM_TYPE_NONE = -1;
    }

    /**
     * This numbering differs from the audio values in FrameType; for example AAC is 4 here but 7
     * there. A value from one group therefore cannot be used as the other without mapping.
     */
    public static final class AudioEncodingType {
        public static final int AUDIO_ENC_TYPE_NONE = -1;
        public static final int AUDIO_ENC_TYPE_PCM = 0;
        public static final int AUDIO_ENC_TYPE_AMR = 1;
        public static final int AUDIO_ENC_TYPE_SPEEX = 2;
        public static final int AUDIO_ENC_TYPE_ADPCM = 3;
        public static final int AUDIO_ENC_TYPE_AAC = 4;
        public static final int AUDIO_ENC_TYPE_G711A = 5;
        public static final int AUDIO_ENC_TYPE_G711U = 6;
    }

    /**
     * Each value is a distinct power of two from 1 to 8192, so the 14 alarms fit in the low 14
     * bits of one int mask, e.g. MOTION | VIDEO_LOSS = 2 | 8 = 10.
     */
    public static final class AlarmsType {
        public static final int  ALARM_TYPE_SENSOR = 1;    //报警in
        public static final int  ALARM_TYPE_MOTION = 2;    //移动侦测
        public static final int  ALARM_TYPE_VIDEO_OCCUSION = 4;    //视频遮挡
        public static final int  ALARM_TYPE_VIDEO_LOSS = 8;    //视频丢失
        public static final int  ALARM_TYPE_SD_FULL = 16;     //SD卡满
        public static final int  ALARM_TYPE_SD_ERROR = 32;    //SD卡错误
        public static final int  ALARM_TYPE_SD_NOTEXIST = 64;    //SD 卡不存在
        public static final int  ALARM_TYPE_ARM = 128;    //摄像机布防
        public static final int  ALARM_TYPE_DISARM = 256;    //摄像机撤防
        public static final int  ALARM_TYPE_EMERGENCY = 512;    //紧急报警
        public static final int  ALARM_TYPE_POWER_LOW = 1024;    //电池电量低
        public static final int  ALARM_TYPE_SENSOR_LOSS_HEART = 2048;    //内置传感器心跳丢失
        public static final int  ALARM_TYPE_SENSOR_REMOVED = 4096;    //设备被拆卸
        public static final int  ALARM_TYPE_POWER_RESUME = 8192;    //电池恢复正常
    }

    /**
     * SDK_OK is 0 and every error is negative. The section comments give ranges as positive
     * numbers, but the values grouped under them are negative, e.g. network errors run from -100
     * to -103. Blocks are declared out of numeric order; the codec block at -200 comes after the
     * -300 message block.
     */
    public static final class SdkErrCode {
        public  static final int SDK_OK = 0;

        //0--100  通用错误
        public static final int SDK_INIT_ERR = -1;
        /**
         * General errors run contiguously from -1 to -28.
         */
        public static final int SDK_UNINIT_ERR = -2;                /* need to login first */
        public static final int SDK_LOGGED_ERR = -3;                /* has logged */
        public static final int SDK_LOGIN_ERR = -4;
        public static final int SDK_INTERNAL_ERR = -5;            /* internal error */
        public static final int SDK_TIMEOUT_ERR = -6;
        public static final int SDK_PARAMS_ERR = -7;
        public static final int SDK_FUNCTION_NOT_IMPL_ERR = -8;
        public static final int SDK_HANDLE_INVALID_ERR = -9;
        public static final int SDK_FILE_CREATE_ERR = -10;
        public static final int SDK_KEY_FRAME_ERR = -11;            /* wait for next key frame */
        public static final int SDK_PKT_INVALID_ERR = -12;            /* packet type error */
        public static final int SDK_PKT_SIZE_ERR = -13;    /* packet size error */
        public static final int SDK_MEMORY_NOT_ENOUGH_ERR = -14;
        public static final int SDK_XML_ERR = -15;                    /* xml error */
        public static final int SDK_POINTER_INVALID_ERR = -16;
        public static final int SDK_BUSY_ERR = -17;                /* playback/download count full */
        public static final int SDK_ABORT_ERR = -18;
        public static final int SDK_UNKNOWN_ERR = -19;
        public static final int SDK_SCREENSHOT_ERR = -20;
        public static final int SDK_ILLEGALITY_ERR = -21;        /* illegality handle error */
        public static final int SDK_CMD_ERR = -22;        /* cmd null or cmd unknown*/
        public static final int SDK_SERVER_NOT_EXIST = -23;        /* get server addr null */
        public static final int SDK_SIGN_EXPIRED_ERR = -24;        /*signature is expired*/
        public static final int SDK_SIGN_INVALID_ERR = -25;        /*signature is invalid*/
        public static final int SDK_ACCESSKEY_ERR = -26;        /*accessKey is invalid*/
        public static final int SDK_DEVICE_OFFLINE_ERR = -27;        /*the device is offline*/
        public static final int SDK_SESSION_ERR = -28;         /*UA session is not exist*/

        //100-200  Network error
        public static final int SDK_NET_CONNECT_ERR = -100;
        /**
         * Network errors run from -100 to -103.
         */
        public static final int SDK_NET_DISCONNECT_ERR = -101;
        public static final int SDK_NET_OTHER_ERR = -102;
        public static final int SDK_NET_RECONNECT_ERR = -103;   /*reconnect quic*/

        //400-500 player error
        public static final int SDK_PLAYER_ERR = -400;
        /**
         * Player errors start at -400. They run contiguously to -404, then jump to -420 for the
         * audio decoder error.
         */
        public static final int SDK_PLAYER_DEVICE_OPENED_ERR = -401;
        public static final int SDK_PLAYER_DEVICE_BUFFER_ERR = -402;

        /*
         need to set audio data format to encoder format(can't change).
         now we supported PCM format.
        */
        public static final int SDK_PLAYER_DEVICE_FORMAT_ERR = -403;
        public static final int SDK_PLAYER_RECONNECT_ERR = -404;
        public static final int SDK_PLAYER_AUDIO_DECODER_ERR = -420;

        //500-600  Device error
        public static final int SDK_PU_UNKNOWN_ERR = -501;            /* 未知错误 */
        /**
         * Device-side errors run contiguously from -501 to -515; no -500 value is defined.
         */
        public static final int SDK_PU_BUSY_ERR = -502;            /* 忙 */
        public static final int SDK_PU_PARAMS_ERR = -503;        /* 参数错误 */
        public static final int SDK_PU_FORMAT_ERR = -504;        /* 格式错误 */
        public static final int SDK_PU_INTERNAL_ERR = -505;        /* 内部错误 */
        public static final int SDK_PU_UNRECOGNIZED_CMD_ERR = -506;        /* 不能识别的命令 */
        public static final int SDK_PU_MAX_CONN_LIMIT_ERR = -507;        /* 已达最大连接数 */
        public static final int SDK_PU_NO_AUTH_ERR = -508;            /* 无权限 */
        public static final int SDK_PU_USERNAME_ERR = -509;        /* 用户名错误 */
        public static final int SDK_PU_NONSUPPORT_PARAMS_ERR = -510;        /* 不支持的参数值 */
        public static final int SDK_PU_NO_DISK_ERR = -511;        /* 磁盘不存在 */
        public static final int SDK_PU_DISK_BUSY_ERR = -512;        /* 磁盘忙 */
        public static final int SDK_PU_CHN_BUSY_ERR = -513;        /* 通道忙 */
        public static final int SDK_PU_CHN_CLOSE_ERR = -514;        /* 通道没有打开 */
        public static final int SDK_PU_CHN_ERR = -515;            /* 无效通道号 */

        /*msg产生的错误 300 - 350 */
        public static final int SDK_MSG_ERR = -300;
        /**
         * Message errors run contiguously from -300 to -312.
         */
        public static final int SDK_MSG_HEARTBEAT_ERR = -301;
        public static final int SDK_MSG_VIDEO_ERR = -302;        /*预览错误*/
        public static final int SDK_MSG_AUDIO_ERR = -303;            /*音频预览错误*/
        public static final int SDK_MSG_TALK_ERR = -304;                   /*对讲错误*/
        public static final int SDK_MSG_RECORD_QUERY_ERR = -305;    /*录像查询错误*/
        public static final int SDK_MSG_REPLAY_ERR = -306;             /*回放错误*/
        public static final int SDK_MSG_DOWNLOAD_ERR = -307;           /*录像下载错误*/
        public static final int SDK_MSG_GET_CFG_ERR = -308;           /*获取配置项错误*/
        public static final int SDK_MSG_ALARM_ERR = -309;                     /*告警上报错误*/
        public static final int SDK_MSG_UPGRADE_ERR = -310;                 /*升级错误*/
        public static final int SDK_MSG_REMOTE_SCREENSHOTS_ERR = -311;         /*远程抓拍错误*/
        public static final int SDK_MSG_GET_DEFENCE_STATE_ERR = -312;           /*获取布防状态错误*/


        //编码转换错误

        public static final int SDK_CODEC_ERR = -200;        /*一般编码解码错误*/
        /**
         * Codec errors run contiguously from -200 to -211.
         */
        public  static final int SDK_CODEC_FIND_ERR = -201;        /*未找到编码器或解码器或解析器*/
        public static final int SDK_CODEC_DECODE_ERR = -202;        /*解码器无效*/
        public static final int SDK_CODEC_ENCODE_ERR = -203;        /*编码器无效*/
        public static final int SDK_CODEC_NOT_SUPPORT_ERR = -204;        /*不支持的格式*/
        public static final int SDK_CODEC_CTX_ERR = -205;        /*alloc context failed*/
        public static final int SDK_CODEC_DEV_CTX_ERR = -206;        /*分配硬解码异常*/
        public static final int SDK_CODEC_TRANSFER_DATA_ERR = -207;        /*硬解码数据拷贝异常*/
        public static final int SDK_CODEC_INTERNAL_ERR = -208;        /*编码器内部错误*/
        public static final int SDK_CODEC_DATA_FORMAT_ERR = -209;    /*格式错误*/
        public static final int SDK_CODEC_GET_FRAME = -210;        /*获取帧失败*/
        public static final int SDK_CODEC_FRAME_NOT_ENOUGH_ERR = -211;  /*为获取到足够的帧数据*/


        //Quic

        public static final int SDK_QUIC_UNKNOW_ERR = -600;
        /**
         * QUIC errors are -600 and -602; no -601 value is defined.
         */
        public static final int SDK_QUIC_CONFIG_ERR = -602;

    }

    /**
     * Two status values, 0 and 1, for local search.
     */
    public static final class LocalDeviceSearchStatus {
        public static final int LOCAL_SEARCH_OK = 0;
        public static final int LOCAL_SEARCH_ING = 1;
    }

    /**
     * Two values, 0 and 1, choose between broadcast and multicast search.
     */
    public static final class LocalDeviceSearchMode {
        public static final int LOCAL_SEARCH_MODE_BROADCAST = 0;
        public static final int LOCAL_SEARCH_MODE_MULTICAST = 1;
    }

    /**
     * Not final, unlike most holders here, so it can be subclassed. async is a plain int rather
     * than a boolean, and the unit of timeout is not given.
     */
    public static class LocalDeviceSearchParams {
        public String hostGateway;
        public String hostIp;
        public String hostMask;
        public int timeout;
        public int searchMode;
        public int async;
    }

    /**
     * One discovered device. capability is a long, and port and status fields are ints that
     * default to 0 when a device leaves them unset.
     */
    public static class LocalDeviceSearchResultInfo {
        public String devClass;
        public String devType;
        public String devName;
        public String sn;
        public String url;
        public int updateStatus;
        public String version;
        public int channelCount;
        public String  channelName;
        public String wifiMac;
        public String mac;
        public String upnp;
        public String murl;
        public int ipStatus;
        public String devKey;
        public int rtspPort;
        public int webPort;
        public String lot;
        public int hmSdk;
        public int hmPort;
        public long capability;
        public int sdkWebport;
    }

    /**
     * CONSOLE and FILE are separate bits that combine, so 0x01 | 0x02 = 0x03 selects both. DEFAULT
     * is 0, with no bit set.
     */
    public static final class LogMode {
        public static final int LOG_MODE_DEFAULT = 0;
        public static final int LOG_MODE_CONSOLE = 0x01;
        public static final int LOG_MODE_FILE = 0x02;
    }

    /**
     * mode takes LogMode bits. The file limits and the directory are independent fields with no
     * checks between them.
     */
    public static class LogConfig {
        public int mode;
        public int fileDays;
        public int fileMaxSize;
        public int fileMaxCount;
        public String dir;
    }



    /**
     * Sequential values 0 to 3 for QuicClientConfig.credType.
     */
    public static final class QuicClientCredentialType {
        public static final int QUIC_CLIENT_CREDENTIAL_TYPE_NONE = 0;
        public static final int QUIC_CLIENT_CREDENTIAL_TYPE_CERTIFICATE_HASH = 1;
        public static final int QUIC_CLIENT_CREDENTIAL_TYPE_CERTIFICATE_FILE = 2;
        public static final int QUIC_CLIENT_CREDENTIAL_TYPE_CERTIFICATE_FILE_PROTECTED = 3;
    }

    /**
     * useIdletimeout is a 1/0 int flag rather than a boolean. idletimeout is a long that is read
     * as its own field.
     */
    public static class QuicClientConfig {   //Quic配置
        public int credType;    // 客户端证书类型,详见QuicClientCredentialType
        public int useIdletimeout; // 是否使用续时检测超时时间，1是使用，0是不使用
        public long idletimeout;  // 续时检测超时时间
        public String alpn;
    }

    /**
     * Not final, because StreamReportExInfo extends it. Every nested section is created eagerly,
     * so a new report has no null sections; only the MediaSrc strings start null. fastjson
     * serializes public fields by name, so renaming any field here changes the JSON keys that
     * StreamReportExInfo.toJSONString writes.
     */
    public static class StreamReportInfo {
        public MediaInfo mediaInfo = new  MediaInfo();
        public static final class  MediaInfo {
            public MediaSrc mediaSrc = new MediaSrc();
            public static final class  MediaSrc {
                public String sn; // 设备序列号
                /**
                 * An unset value is 0, which lies outside the 1 to 4 range given in the comment.
                 */
                public int channel; // 播放通道1~4
                public String relay; // 中转地址
            }
            public VideoInfo video = new VideoInfo();
            public static final class  VideoInfo {
                /**
                 * 0 is both the int default and the listed default format, so an unset value
                 * cannot be told apart from one set to 0.
                 */
                public int format;// 媒体格式0默认，1h264, 2h265
                public int fps; // 帧率
                public int width; // 媒体宽度
                public int height; // 媒体高度
            }
            public AudioInfo audio = new AudioInfo();
            public static final class  AudioInfo {
                public int format;//  媒体格式0默认，1PCM， 2AAC
                public int kbps;        // 比特率
                public int sample; // 采样率
                public int channel; // 声道数
            }
        }

        public AppKPI appKpi = new AppKPI();
        public static final class AppKPI {
            public MediaAction mediaAction = new MediaAction();
            public static final class MediaAction {
                /**
                 * action and result start at 0, which reads as a connect action with result 0.
                 */
                public int action; // 0连接，1重连，2停止
                public int result; // 错误码
            }

            public VideoLoadingInfo videoLoading = new VideoLoadingInfo();
            public static final class VideoLoadingInfo {
                public int firstNetRequestElapsed;  // 首包请求耗时
                public int netConnElapsed; // 网络连接耗时
                public int firstPktElapsed;        // 首包接收耗时
                public int firstFrameElapsed;  // 首帧渲染耗时
            }

            public VideoDecodingInfo videoDecoding = new VideoDecodingInfo();
            public static final class VideoDecodingInfo {
                /**
                 * Decode and render sections both wrap an ElapsedInfo named elapsed.
                 */
                public ElapsedInfo elapsed = new ElapsedInfo();
            }

            public VideoRenderingInfo videoRendering = new VideoRenderingInfo();
            public static final class VideoRenderingInfo {
                public ElapsedInfo elapsed = new ElapsedInfo();
            }
            /**
             * pkt and pic reuse ElapsedInfo under the name length, so here min, max and avg hold
             * queue lengths rather than times.
             */
            public VideoQueueDecodeInfo pkt = new VideoQueueDecodeInfo();
            public static final class VideoQueueDecodeInfo {
                public ElapsedInfo length = new ElapsedInfo();
            }
            public VideoQueueRendderInfo pic = new VideoQueueRendderInfo();
            public static final class VideoQueueRendderInfo {
                public ElapsedInfo length = new ElapsedInfo();
            }
            public FrameIntervalInfo frameInterval = new FrameIntervalInfo();
            public static final class FrameIntervalInfo {
                /**
                 * The inner field has the same name, frameInterval, as the outer one, so in JSON
                 * it appears nested under a key of the same name.
                 */
                public ElapsedInfo frameInterval = new ElapsedInfo();
            }
            /**
             * Shared min, max and avg triple. Its float fields are rounded to three decimals when
             * StreamReportExInfo serializes the report, e.g. avg 12.34567 becomes 12.346.
             */
            public static final class ElapsedInfo {
                public float min;
                public float max;
                public float avg;
            }
        }
    }
}
