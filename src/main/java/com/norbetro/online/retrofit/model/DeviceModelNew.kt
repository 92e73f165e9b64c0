/*
 * Describes one device as a serializable record that supplies a sort key to MSortBase from its
 * name. It parses args into a key-value map, and splits url at its question mark into an address
 * and a login key. ChannelBean describes each entry of channel.
 */
package com.norbetro.online.retrofit.model

import android.text.TextUtils
import com.norbetro.online.minterface.MSortBase
import java.io.Serializable

class DeviceModelNew : Serializable, MSortBase {
    var channel: List<ChannelBean>? = null
    var createdTime: Long = 0
    var creator: String? = null
    var currentChannel = 0 //当前通道号
    var currentName = ""
    var id: String? = null
    var ip: String? = null
    var isMultiChannel = false //是否多通道
    var key: String? = null
    var loginKey: String? = null
    var modifiedTime: Long = 0
    var modifier: String? = null
    var name: String? = null
    var capability = 0
    var online = false
    var ptzControl: Boolean? = null
    var relayHost: String? = null
    var relayPort = 0
    var rootName: String? = null
    var sn: String? = null
    var storeAreaIds: ArrayList<String>? = null
    var storeId: String? = null
    var url: String? = null
    var uuid: String? = null
    var capabilityList: ArrayList<String>? = null

    var playUrl: String? = ""

//argument参数，包含多值，使用&连接,例:dev=tcl&key=abcdefg
    var args: String? = null
    var display = false

    /**
     * 解析argument参数，组成map
     */
    fun getArgMap(): Map<String, String>? {
        if (TextUtils.isEmpty(args)) {
            return null
        }
        val result = HashMap<String, String>()
        // Pairs without an equals sign are dropped, and a later duplicate key overwrites an
        // earlier one. Only the text between the first and second equals sign is kept, so
        // a=1&b&c=2=3 gives {a=1, c=2}.
        val mt = args!!.split("&").toTypedArray()
        for (i in mt.indices) {
            val mt1 = mt[i].split("=").toTypedArray()
            if (mt1.size >= 2) {
                result[mt1[0]] = mt1[1]
            }
        }
        return result
    }

    override fun getSortKey(): String {
        return if (name == null) "" else name!!
    }

    val mUrl: String
        @JvmName("getmUrl")
        get() {
            val m = url?.split("[?]".toRegex())?.toTypedArray() ?: emptyArray()
            return if (m.isNotEmpty()) {
                m[0]
            } else ""
        }

    val mLoginKey: String
        @JvmName("getmLoginKey")
        get() {
            val m = url?.split("[?]".toRegex())?.toTypedArray() ?: emptyArray()
            if (m.size < 2) {
                return ""
            }
            // Returns the piece after the first equals sign, so x?key=abc gives abc; a url with no
            // query or no equals sign gives an empty string.
            val l = m[1].split("=").toTypedArray()
            return if (l.size > 1) {
                l[1]
            } else ""
        }

    class ChannelBean : Serializable {
        var chnno = 0
        var display = false
        var hotspot = false
        var ip: String? = null
        var isOnLine = false
        var name: String? = null
        var ptzControl: Boolean? = null
        var online = -1
    }
}
