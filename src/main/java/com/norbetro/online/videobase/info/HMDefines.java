/*
 * Groups shared definitions as static nested classes of two kinds: sets of named int codes, and
 * mutable holders of public fields with no methods, which callers fill and read field by field.
 * Several code sets name a none or invalid value, mostly 0 but -1 in CodeStream and PrivacySet.
 * AudioEncode and VideoEncode give 0 a real meaning instead. Most time fields are strings, but
 * RemotePlaybackParm carries its start and stop as longs. HMEC_OK is the one constant outside a
 * nested class.
 */
package com.norbetro.online.videobase.info;

import android.graphics.Bitmap;

public class HMDefines
{
	public static final int HMEC_OK = 0;


	/**
	 * useAlarmService is a boolean while useTransferService is an int, so the two service flags
	 * are not read the same way.
	 */
	public static final class UserInfo
	{
		public int id;
		public String nickName;
		public String name;
		public String tel;
		public String mobile;
		public String email;
		public boolean emailValid;
		public String address;
		public boolean useAlarmService;
		public int useTransferService;
		public int actor;//1 修改用户 2修改帐号
		/**
		 * 用户角色1
		 */
		public String roles1;
		/**
		 * 用户角色2
		 */
		public String roles2;
		/**
		 * 注册日期
		 */
		public String regDate;
		/**
		 * 最后登录日期
		 */
		public String lastLoginDate;
	};

	/**
	 * Carries a token with its owner, int device type and sn, a startTime to endTime window kept
	 * as strings, and a serverAddr with an int serverPort.
	 */
	public static final class DeviceToken{

		public String userName;
		public String deviceToken;
		public int deviceType;
		public String sn;
		public String sound;
		public String startTime;
		public String endTime;
		public int forAll;
		public String timestamp;
		public int status;
		public String serverAddr;
		public int serverPort;
		public String key;
	}

	/**
	 * state and itemState are independent codes, so a record can pair state 2 (alarm) with
	 * itemState 0 (not handled) or 2 (handled).
	 */
	public static final class AlarmHistoryInfo{
		public String sn;
		public String devicename;
		public String id;
		public String time;
		public String content;
		public int state;// 设备状态 0：离线，1：在线，2：告警
		public int itemState;//处理状态  0：未处理  1：已确认 2：已处理)
		public String ImageUrl;
	}

	public static final class SysNotificationInfo{
		public String time;
		public String content;
		public String title;
		public String ImageUrl;
	}

	public static final class ShareDeviceInfo
	{
		/**
		 * 设备guid
		 */
		public String guid;
		public String content;
		//用于比较，tag相同的标签就是同一个设备
		public String tag;
	}

	/**
	 * Shares its simple name with the top-level DeviceInfo class in this package, so
	 * HMDefines.DeviceInfo must be written qualified wherever both are in scope, or the wrong type
	 * is picked up by an import.
	 */
	public static final class DeviceInfo
	{
		public int deviceId;
		public String devName;
		public String sn;
		public int alarmOutCount;
		public int sensorCount;
		public int alramInCount;
		public int totalChannel;
		public String devType;
		public int supportThirdStream; //0 不支持，1 支持
	}

	public static final class DeviceSystemInfo
	{
		public String sn;
		public String softVersion;
		public String hardVersion; //字符串格式 V 1.0等
	}

	public static final class WifiConfig
	{
		public String wapName;
		public String wapPwd;
		/**
		 * authMode, encryType and networkType are plain ints, and nothing here checks them; the
		 * AuthMode, EncryType and NetworkType code sets start at 1, so a field left at 0 matches
		 * none of them.
		 */
		public int authMode;
		public int encryType;
		public int networkType;
		public int keyType;
	}

	//用于guid直连
	public static final class ConnectMode
	{
		/** 等于同时设置了四种连接方式，NAT，NVS，直连，中继 @hide */
		public static final int  CONN_MODE_DEFAULT =7;
		/** 直连模式 */
		public static final int  CONN_MODE_DIRECT = 1 ;
		/** NAT模式 */
		public static final int  CONN_MODE_NAT = 2 ;
		/** NVS模式 */
		public static final int  CONN_MODE_NVS = 4 ;
		/** 无连接模式 @hide */
		public static final int  CONN_MODE_NONE = 0 ;
	};

	/**
	 * 用于HttpLogin登录模式
	 */
	@Deprecated
	public static final class ConnectPolicy
	{
		/** 直连 */
		public static final int  CONN_POLICY_DIRECT = 1 ;
		/** NAT */
		public static final int  CONN_POLICY_NAT = 2 ;
		/** 中继 */
		public static final int  CONN_POLICY_NVS = 3 ;
		/** 默认连接方式 @hide */
		public static final int  CONN_POLICY_DEFAULT = 4 ;
		/** 无连接模式 @hide */
		public static final int  CONN_POLICY_NONE=0;
	};

	//局域网搜索服务器
	public static final class LanSearchMode
	{
		/** LAN搜索模式。广播方式 */
		public static final int  LAN_SEARCH_MODE_BC =1 ;
		/** LAN搜索模式。多播方式。（现暂时未使用） */
		public static final int  LAN_SEARCH_MODE_MC =2 ;
		/** 无模式 */
		public static final int  LAN_SEARCH_MODE_NONE =0 ;
	};

	/**
	 * Codes 1 to 4 are consecutive, not bit flags, so a field holds one cipher at a time, and 0
	 * has no name here.
	 */
	public static final class EncryType
	{
		public static final int  ENCRY_TYPE_WEP64 =	1;
		public static final int  ENCRY_TYPE_WEP128 =2;
		public static final int  ENCRY_TYPE_TKIP	=3;
		public static final int  ENCRY_TYPE_AES =	4;
	};

	/**
	 * Written in hex but equal to plain 1 to 4; as in EncryType there is no 0 entry.
	 */
	public static final class AuthMode {
		public static final int AUTH_MODE_OPEN = 0x0001;    ///< Open.
		public static final int  AUTH_MODE_WEP = 0x0002;    ///< WEP.
		public static final int AUTH_MODE_WPA_PSK = 0x0003;    ///< WPA-PSK.
		public static final int  AUTH_MODE_WPA2_PSK = 0x0004; ///< WPA2-PSK.
	}

	public static  final class LoginServerInfo {
		public String version;
		public String ip;
		public String user;
		public String password;
		/**
		 * A short holds -32768 to 32767, so a port such as 40000 cast to short reads back as
		 * -25536, and (port & 0xFFFF) turns it into 40000 again.
		 */
		public short port;
		public String model;
	}

	public static  final class LanSearchParam{
		/**
		 * Its default of 0 equals LanSearchMode.LAN_SEARCH_MODE_NONE.
		 */
		public int lanSearchMode;
		public String ipAddress;
		public String mask;
		public String gateway;
	};

	public static final class LanSearchInfo
	{
		public String type;
		public String macAddress;
		public String ip;
		public int port;
		public int channelCount;
		public String sn;
		public String name;
		public String channelName;
		public String loginKey;
		public int updateStatus;//03 07 11 15 19
		public String wifiMacAddress;
		public String version;
		public String httpAddr;
		public String upnpStatus;
		public String lot;
		public int ipStatus;
	};

	public static final class RemoteFileInfo
	{
		/**
		 * Times are strings here while RemotePlaybackParm takes longs, so playing a found file by
		 * time needs a conversion, whereas playbackMode 1 takes fileName as it is.
		 */
		public String startTime;
		public String stopTime;
		public String fileName;
		public int recordType;
	};

	/**
	 * Only 1 and 2 are named; an int field left at 0 matches neither.
	 */
	public static final class NetworkType
	{
		/** 远程wifi网卡工作在热点(Access Point)模式下 */
		public static final int  NETWORK_TYPE_AP =1 ;
		/** 远程wifi网卡工作在(STATION)模式下 */
		public static final int  NETWORK_TYPE_STA =2 ;
	};

	public static final class RemoteFindFileParam
	{
		public String startTime;
		public String stopTime;
		public String month;
		public int channel;
		public int recordType;
		/**
		 * By the RemoteFindFileMODE codes, 1 uses startTime and stopTime and 2 uses month; the
		 * other pair is not read by any code here.
		 */
		public int searchMode;
	};

	public static final class RemoteFindFileMODE
	{
		/** 查询文件模式按起始，截止时间 */
		public static final int REMOTE_FIND_FILE_TIME =1 ;
		/** 查询文件模式按月份查询 */
		public static final int REMOTE_FIND_FILE_MONTH =2 ;
		/** 无模式 */
		public static final int REMOTE_FIND_FILE_MODE_NONE =0 ;
	};

	/**
	 * Each value is a distinct power of two, so 1 | 4 gives 5, a value no single constant equals.
	 */
	public static final class RemoteVideoRecordType
	{
		/** 查询录像类型的手动录像。 */
		public static final int  REMOTE_VIDEO_RECORD_TYPE_MANUAL =1 ;
		/** 查询录像类型的告警录像。 */
		public static final int REMOTE_VIDEO_RECORD_TYPE_ALARM =2 ;
		/** 查询录像类型的定时录像。 */
		public static final int  REMOTE_VIDEO_RECORD_TYPE_TIMER =4 ;
		/** 没有录像。 */
		public static final int  REMOTE_VIDEO_RECORD_TYPE_NONE =0 ;
	};

	public static final class RemotePlaybackRes
	{
		public int continuousTime;
		public int audioFormat;
		public int audioChannel;
		public int audioSample;
		public int videoFormat;
		public int videoFps;
		public int videoWidth;
		public int videoHeight;
	};

	public static final class RemotePlaybackParm
	{
		public String fileName;
		public long startTime;
		public long stopTime;
		public int frameType;
		public int playbackTime;
		public int playbackMode;//1表示使用FILE_NAME，2表示使用NET_START_TIME_STOP_TIME
		public int channel;
		/**
		 * RemotePlaybackMode also defines 3 for a record key, a mode the playbackMode comment does
		 * not list; key is the only field here named for it.
		 */
		public String key;
	};

	public static final class RemotePlaybackMode
	{
		/** 图像回放模式。使用服务器文件名方式。 */
		public static final int  REMOTE_PLAYBACK_MODE_FILE_NAME =1 ;
		/** 图像回放模式。按绝对时间回放模式。 */
		public static final int  REMOTE_PLAYBACK_MODE_TIME =2 ;
		/** 未初始化无模式 */
		public static final int  REMOTE_PLAYBACK_MODE_NONE =0 ;
		/** 图像回放模式。使用RecordKey方式。 */
		public static final int  REMOTE_PLAYBACK_MODE_ALARM_KEY =3 ;
	};

	public static final class LocalPlaybackRes
	{
		public int  recordLength;
	};

	/**
	 * 0 is a real encoding, so an int field left at its default reads as PCMS8, not as unset.
	 */
	public static final class AudioEncode
	{
		public static final int AUDIO_ENCODE_PCMS8 =0;  ///< 音频PCMS8编码。
		public static final int  AUDIO_ENCODE_ARM =1 ;  ///< 音频AMR编码。
		public static final int AUDIO_ENCODE_SPEEX =2 ; ///< 音频SPEEX编码。
	};

	/**
	 * Only 0 and 4 are defined, and 0 is MPEG4, so an unset videoEncode reads as MPEG4.
	 */
	public static final class VideoEncode
	{
		public static final int VIDEO_ENCODE_MPEG4 =0;   ///< 视频MPEG4编码。
		public static final int VIDEO_ENCODE_H264	 =4;   ///< 视频H264编码。
	};

	public static final class OpenAudioRes
	{
		public int  channel;
		public int  audioChannel;
		public int  audioEncode;
		public int  sample;
	};
	public static final class OpenAudioParam
	{
		public int  channel;
	};

	public static final class OpenVideoRes
	{
		public int  channel;
		public int  fps;
		public int  imageHeight;
		public int  imageWidth;
		public int  videoEncode;
		public long basetime;
	};

	public static final class OpenVideoParam
	{
		public int videoType;
		public int channel;
		/**
		 * A new OpenVideoParam holds codeStream 0, the value CodeStream gives ULTRA_HD_STREAM, not
		 * STREAM_NONE (-1).
		 */
		public int codeStream;
	};

	public static final class VideoStream
	{
		public static final int REAL_STREAM =1 ;
		public static final int PRERECORD_STREAM =2 ;
		/**
		 * CodeStream.STREAM_NONE below is -1, so the two STREAM_NONE constants differ and must be
		 * qualified by class.
		 */
		public static final int  STREAM_NONE =0 ;
	};

	public static final class OpenTalkParam
	{
		public int channel;
		public int audioEncode;
		public int sample;
		public int audioChannel;
	};

	public static final class UpgradeSystemInfo
	{
		public String version;//更新版本
		public String releaseNotes;//更新说明
		public String releaseDate; //升级日期
		public boolean ifUpgrade;//有无可用升级版本
	};

	/**
	 * Roles run 0 to 3 without gaps, so a new int role field defaults to USER_ROLE_VISITOR.
	 */
	public static final class UserRole {
		public static final int USER_ROLE_VISITOR =0 ;
		public static final int USER_ROLE_WATCHER =1 ;
		public static final int USER_ROLE_OPERATOR =2 ;
		public static final int USER_ROLE_ADMINISTRATOR =3 ;
	};

	public static final class CodeStream{
		public static final int STREAM_NONE =-1 ;
		public static final int ULTRA_HD_STREAM =0 ;
		public static final int MAIN_STREAM =1 ;
		public static final int SEC_STREAM =2 ;
	};

	public static final class UpgradeProgress
	{
		public int status;  // 进程状态
		public int errorCode;   // 错误代码
		public int progress;
	};

	public static final class PtzCommand
	{
		/**
		 * Directions run up 1, left 2, down 3, right 4, not in declaration order; no constant
		 * takes 5 or 6, and 0 marks an invalid command.
		 */
		public static final int PTZACT_UP =1 ;
		public static final int PTZACT_DOWN =3 ;
		public static final int PTZACT_LEFT =2 ;
		public static final int PTZACT_RIGHT =4 ;

		public static final int PTZ_COMMAND_INVALID =0 ;

		/* PT command action*/
		public static final int PTZACT_FOCUSUP=7;
		public static final int PTZACT_FOCUSDOWN=8;
		public static final int PTZACT_ZOOMIN=9;
		public static final int PTZACT_ZOOMOUT=10;
		public static final int PTZACT_APTSMALL=11; //光圈小
		public static final int PTZACT_APTBIG=12; //光圈大
		public static final int PTZACT_LIGHTON=13; //补偿灯

		public static final int PTZACT_LIGHTOFF=14;//补偿灯关闭
	};

	public static final class ChannelCapacity{
		public String channelName;       //名字数据是用于UI显示的
		public int audioSupport; //支持音频0不支持 1支持
		public int audioChannel;//音频通道
		public int audioCodeType;
		public int audioSample;
		public int ptzSupport;
		public int talkSupport;
		public String videoName;
		public int videoSupport;
	}

	public static final class OSDInfo
	{
		public boolean isShow;
		public int position_x;
		public int position_y;
		public int text_color;
		public int font_width;
		public int font_heigth;
		public String font_name;
		public String context;
	};

	public static final class ChannelInfo{
		public int index;
		public String name;
	}

	public static final class PrivacySet
	{
		/**
		 * Off is 0, so an int field left at its default reads as PRIVACY_SET_OFF, not
		 * PRIVACY_NONE.
		 */
		public static final int PRIVACY_SET_OFF =0 ;
		public static final int PRIVACY_SET_ON =1 ;
		public static final int PRIVACY_NONE =-1 ;
	}

	public static final class PushInfo
	{
		public String sn;
		public int channel;
		public String message;
		public String reserve;
	}

	public static final class LiveDeviceInfo
	{
		public String id;
		public String uri;
		public String sn;
		public String deviceName;
		public String description;
		public int isShare;
		public String imageUrl;
		public int upgradeState;//1 可以升级
		/**
		 * Holds an android Bitmap by reference, so each LiveDeviceInfo kept in memory keeps that
		 * image's pixel memory reachable as well.
		 */
		public Bitmap snapShot;
		public String channel;// 0 1 2 3 /0代表单通道
		public String loginKey;
		public boolean isOnline;
	}

	public static final class AlarmInfo
	{
		public String key;
		public int channel;
		public int areaId;
		public int alarmType;
		public int alarmDevType;
		public String happendTime;
		public String sn;
		public String content;
		public String deviceName;
	}

	public static final class NodeTypeInfo
	{
		public static final int  NODE_TYPE_DEVICE = 1;
		public static final int  NODE_TYPE_DVS = 2;
		public static final int  NODE_TYPE_GROUP = 3;
		public static final int  NODE_TYPE_CHANNEL = 4;
		public static final int  NODE_TYPE_NONE = 0;
	};

	public static final class NodeCount
	{
		public int totalCount;
		public int onlineCount;
	};

	public static final class APKUpgradeInfo{
		public String packageName;
		public String packageVersion;
		public String license;
		public String downloadpath;
		public String message;  //json消息@hide
		public int importance;
		/**
		 * A boolean separate from the int importance, so the two values are read independently.
		 */
		public boolean forceUpdate; //强制升级:
		public int packageType;
		//发布日期:
		public String releaseDate;
		//发布说明:
		public String releaseNotes;
	}

}
