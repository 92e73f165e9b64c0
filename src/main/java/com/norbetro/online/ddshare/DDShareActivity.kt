/*
 * Subclasses the sharing library's DingCallBack without adding any members.
 */
package com.norbetro.online.ddshare

import com.umeng.socialize.media.DingCallBack

class DDShareActivity: DingCallBack() {

}
