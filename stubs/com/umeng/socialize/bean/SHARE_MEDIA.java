// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    DINGTALK
}
