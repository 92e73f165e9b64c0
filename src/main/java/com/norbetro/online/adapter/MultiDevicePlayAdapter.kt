/*
 * Binds one list row per ChannelInfo in deviceInfos, showing an optional area header, the device
 * name and a video surface whose visibility follows the device's online state and video handle.
 * Each row's child views are looked up once and kept in a MultiDeviceHolder stored in the row's
 * tag, so recycled rows skip the lookups. Taps on the full-screen icon, the render view or the
 * status view go to listener as a click type plus row position. deviceInfos and areasIndexMap must
 * be filled before the list asks for rows, since getCount and getView read them directly.
 */
package com.norbetro.online.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.adapterInflate
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.player.VideoStatusView

class MultiDevicePlayAdapter: BaseAdapter() {
    /**
     * Keys are row positions that start an area group, and values are passed to
     * DataManager.findStoreArea to get the header text. Rows without a key hide the header.
     */
    var areasIndexMap = HashMap<Int, String>()
    /**
     * getCount returns this list's size and getView indexes it by position.
     */
    var deviceInfos = arrayListOf<ChannelInfo>()
    var map = HashMap<Int, GLTextureView>()
    /**
     * When null, every tap is ignored.
     */
    var listener: ItemListener? = null

    /**
     * Caches the child views found in one inflated row.
     */
    inner class MultiDeviceHolder{
        var areaNameTv: TextView? = null
        var videoContainer: RelativeLayout? = null
        var deviceName: TextView? = null
        var onlineDot: ImageView? = null
        var fullScreenImg: ImageView? = null
        var videoStatusView: VideoStatusView? = null
        var glRenderView: GLTextureView? = null
    }

    /**
     * type is always one of the companion constants.
     */
    interface ItemListener{
        //type : 0 全屏
        //type : 1 开启单播放
        fun onItemClick(type: Int, position: Int)
    }

    companion object{
        const val CLICK_TYPE_FULLSCREEN = 0
        const val CLICK_TYPE_SINGLEPLAY = 1
    }

    /**
     * Every field and listener is rebound on each call, because a recycled row still carries the
     * state of the position it showed before.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View?
        var holder = MultiDeviceHolder()
        if (convertView == null){
            view = parent?.adapterInflate(R.layout.item_device_multi)

            holder.areaNameTv = view?.run { findViewById<View>(R.id.area_name) as TextView }
            // Throws NullPointerException if parent is null or inflation returns null.
            holder.videoContainer = view!!.findViewById<View>(R.id.item_video) as RelativeLayout
            holder.deviceName = view.findViewById<View>(com.kunteng.eye.R.id.device_name) as TextView
            holder.fullScreenImg = view.findViewById<View>(com.kunteng.eye.R.id.full_screen) as ImageView
            holder.videoStatusView = view.findViewById(com.kunteng.eye.R.id.video_status_indicator)
            holder.glRenderView = view.findViewById<View>(R.id.gl_render_view) as GLTextureView

            // Later calls that receive this view as convertView read the holder back from the tag.
            view.tag = holder
            }else{
                view = convertView
                holder = view.tag as MultiDeviceHolder
                }


        // Listeners are set again on each bind so that the captured position matches the row now
        // shown.
        holder.fullScreenImg?.setOnClickListener {
            listener?.onItemClick(CLICK_TYPE_FULLSCREEN, position)
        }

        val currentDevice = deviceInfos[position]
        // For example, with keys 0 and 3, rows 0 and 3 show a header and rows 1, 2 and 4 hide it.
        if (areasIndexMap.containsKey(position)){
            // A null value becomes an empty string before the lookup, and a missing area or name
            // shows str_no_area instead.
            val areaName = DataManager.getInstance().findStoreArea(areasIndexMap[position] ?: "")?.areaName
            holder.areaNameTv?.visibility = View.VISIBLE
            holder.areaNameTv?.text = areaName ?: parent?.context?.getString(R.string.str_no_area)
        }else{
            holder.areaNameTv?.visibility = View.GONE
        }

        holder.deviceName?.text = currentDevice.chName
        // Offline gives status -102 and hides the surface. Online with videoHandle >= 0 shows the
        // surface with status 200. Online with a negative handle gives status -103 and hides it.
        if (!currentDevice.onLineState){
            holder.videoStatusView?.changeStatus(-102)
            holder.glRenderView?.visibility = View.GONE
        }else{
            if (currentDevice.videoHandle >= 0){
                holder.glRenderView?.visibility = View.VISIBLE
                holder.videoStatusView?.changeStatus(200)
            }else{
                holder.videoStatusView?.changeStatus(-103)
                holder.glRenderView?.visibility = View.GONE
            }
        }

        holder.glRenderView?.setOnClickListener {
            listener?.onItemClick(CLICK_TYPE_SINGLEPLAY, position)
        }
        // onLineState is read at tap time, so a device marked offline after binding no longer
        // starts single play.
        holder.videoStatusView?.setOnClickListener {
            if (currentDevice.onLineState) { listener?.onItemClick(CLICK_TYPE_SINGLEPLAY, position) }
        }

        return view
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return deviceInfos.size
    }

}
