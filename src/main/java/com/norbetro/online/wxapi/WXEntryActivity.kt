/*
 * Reuses Umeng's WeChat callback activity unchanged, placed in this app's wxapi package.
 */
package com.norbetro.online.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * Empty body, so all behavior is inherited from WXCallbackActivity.
 */
class WXEntryActivity:WXCallbackActivity(){
}
