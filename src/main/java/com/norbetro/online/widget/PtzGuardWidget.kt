/*
 * Lets the user build a schedule of camera guard entries, each pairing a minute of the day with a
 * preset, and lists them. Preset choices come from setPresetData, which must run before
 * setGuardData, because entries whose preset has no name in presetShowMap are dropped there.
 * Adding or deleting an entry leaves guardItems untouched: a new list goes to
 * ptzLis.updatePtzGuard, and the shown list changes only when the caller passes data back through
 * setGuardData. The time picker reports through onTimeSelect, which updates curDate, and the add
 * button reads curDate.
 */
package com.norbetro.online.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.model.PrepointModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.videobase.player.PlayerHelper
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.ptz_guard_view.view.*
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding

class PtzGuardWidget @JvmOverloads constructor(context:Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), TimeComponentUtils.TimeSelectListener {

    var ptzLis :PtzInterFace? =null

    /**
     * Set to today at midnight. Only its hour and minute are read afterwards.
     */
    private lateinit var curDate :Calendar
    /**
     * The adapter wraps this same list, so clearing or refilling it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    val guardItems = ArrayList<PtzGuardItem>()
    val presetShowList = ArrayList<PtzPresetItem>()
    /**
     * Maps a preset index to its name. It filters setGuardData and labels each row.
     */
    private val  presetShowMap = HashMap<Int,String>()
    /**
     * Index into presetShowList for the preset chosen in the picker.
     */
    var presetSelectPos = 0

    init {
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        leftPadding = context.dip2px(10f)
        rightPadding = context.dip2px(10f)
        widgetInflate(R.layout.ptz_guard_view)
        // Must run before initView, which shows curDate in tv_guard_time.
        initData()
        initView()
    }

    private fun initData(){
        curDate = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY,0)
            set(Calendar.MINUTE,0)
            set(Calendar.SECOND,0)
        }
    }

    private fun initView(){
        rv_guard.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        adapter = RecAdapter(guardItems)
        rv_guard.adapter = adapter

        tv_guard_time.text = DateUtils.dateToString(curDate.time,"HH:mm")

        tv_guard_time.setOnClickListener {
            val startDate = Calendar.getInstance()
            startDate.set(Calendar.HOUR_OF_DAY,0)
            startDate.set(Calendar.MINUTE,0)
            startDate.set(Calendar.SECOND,0)

            val endDate = Calendar.getInstance()
            endDate.set(Calendar.HOUR_OF_DAY,23)
            endDate.set(Calendar.MINUTE,59)
            endDate.set(Calendar.SECOND,0)

            // Only the fourth and fifth fields are enabled, matching the "HH:mm" text the
            // selection is shown in.
            val type = booleanArrayOf(false, false, false, true, true, false)
            val pvTime = TimeComponentUtils.obtainTimePicker(context,type, startDate,endDate , this@PtzGuardWidget)
            pvTime.setDate(curDate)
            pvTime.show()
        }

        tv_guard_preset.setOnClickListener {
            val presetPv = PickerViewHelper.buildPicker(context, object : OptionsPickerView.OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // options1 is a position in presetShowList, because pickData is built from it
                    // in the same order.
                    tv_guard_preset.text = presetShowList[options1].name
                    presetSelectPos = options1
                }
            })
            val pickData = ArrayList<Any>()
            presetShowList.forEach { pickData.add(it.name) }
            presetPv.setPicker(pickData)
            presetPv.setSelectOptions(presetSelectPos)
            presetPv.show()
        }

        tv_guard_add.setOnClickListener {
            if (TextUtils.isEmpty(tv_guard_time.text.toString())){
                context.koToast(context.getString(R.string.str_time_empty_tip))
                return@setOnClickListener
            }
            // setPresetData clears this text, so after each reload a preset must be picked again
            // before adding. This also blocks adding while presetShowList is empty.
            if (TextUtils.isEmpty(tv_guard_preset.text.toString())){
                context.koToast(context.getString(R.string.str_preset_empty_tip))
                return@setOnClickListener
            }
            // Caps the schedule at 8 entries.
            if (guardItems.size == 8){
                context.koToast(context.getString(R.string.str_guard_add_tip))
                return@setOnClickListener
            }
            // Minutes since midnight, e.g. 07:30 gives 7*60+30 = 450.
            val time = curDate.get(Calendar.HOUR_OF_DAY) * 60 + curDate.get(Calendar.MINUTE)
            val preset = presetShowList.get(presetSelectPos).preset
            // A time already in use is rejected whatever its preset. The labelled return leaves
            // the whole click handler, not just this forEach step.
            guardItems.forEach {
                if (it.time == time){
                    context.koToast(context.getString(R.string.str_guard_add_error))
                    return@setOnClickListener
                }
            }
            // Works on a copy, so guardItems stays as it was until the caller pushes the new list
            // back through setGuardData.
            val adds = ArrayList<PtzGuardItem>()
            adds.addAll(guardItems)
            val add = PtzGuardItem(time, preset)
            adds.add(add)
            if (adds.size >1){
                // Keeps the list in ascending minute-of-day order.
                adds.sortBy { it.time }
            }
            val ptzCfg = PlayerHelper.buildPtzGuardCfg(3, adds)
            Log.e("jq",ptzCfg ?: "")
            ptzLis?.updatePtzGuard(adds)
        }
    }

    /**
     * Rebuilds the preset list and name map and resets the selection. Entries with a null or empty
     * name are skipped. Existing guard rows are not refiltered.
     */
    fun setPresetData(prePointList: List<PrepointModel>){
        presetShowList.clear()
        presetShowMap.clear()
        presetSelectPos = 0
        tv_guard_preset.text = ""
        prePointList.forEach {
           if (!TextUtils.isEmpty(it.presetName)){
               presetShowList.add(PtzPresetItem(it.presetName!!,it.index))
               presetShowMap[it.index] = it.presetName!!
           }
        }
    }

    /**
     * Keeps only entries whose preset is in presetShowMap, so setPresetData has to be called
     * first.
     */
    fun setGuardData(guardList : List<PtzGuardItem>){
        guardItems.clear()
        guardList.forEach {
            if (presetShowMap.containsKey(it.preset)){
                guardItems.add(it)
            }
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * Called back by the time picker opened from tv_guard_time.
     */
    override fun onTimeSelect(date: Date) {
        curDate.time = date
        tv_guard_time.text = DateUtils.dateToString(curDate.time,"HH:mm")
    }

    /**
     * Assigned in initView, which runs from init, so it is ready before any public method can use
     * it.
     */
    private lateinit var adapter: RecAdapter

    inner class RecAdapter(data :List<PtzGuardItem>) : BaseQuickAdapter<PtzGuardItem, BaseViewHolder>(R.layout.item_ptz_guard,data) {
        override fun convert(helper: BaseViewHolder, item: PtzGuardItem) {
            helper.apply {
                getView<TextView>(R.id.tv_item_time).text = convertTime(item.time)
                getView<TextView>(R.id.tv_item_preset).text = presetShowMap[item.preset]
                // Removal matches by data-class equality on time and preset. The new list goes to
                // the listener, and the rows change only after setGuardData.
                getView<TextView>(R.id.tv_item_delete).setOnClickListener {
                    val adds = ArrayList<PtzGuardItem>()
                    guardItems.forEach {
                        if (it != item) {
                            adds.add(it)
                        }
                    }
                    val ptzCfg = PlayerHelper.buildPtzGuardCfg(3, adds)
                    Log.e("jq",ptzCfg ?: "")
                    ptzLis?.updatePtzGuard(adds)
                }
            }
        }

        /**
         * Turns minutes since midnight back into "HH:mm", e.g. 450 gives 7 and 30, shown as
         * "07:30".
         */
        private fun convertTime(time :Int):String{
            val hour = time / 60
            val minute = time % 60
            val show = String.format("%02d:%02d",hour,minute)
            return show
        }
    }
}
