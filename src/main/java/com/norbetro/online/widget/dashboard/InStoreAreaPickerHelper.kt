/*
 * Shows a two-column options picker for in-store areas. Entries are grouped by storeAreaTypeId:
 * the first column lists one name per group and the second lists that group's areas. The selected
 * area is passed to the optional listener.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context

import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.util.PickerViewHelper

object InStoreAreaPickerHelper {
    fun showInStoreAreaPicker(ctx: Context, dataList: MutableList<InStoreAreaModel>,
                              lis: InStoreAreaChooseListener? = null) {

        val options1Items = ArrayList<String>()

        val map = hashMapOf<String, ArrayList<InStoreAreaModel>>() //把大分区id 相同的放到一起 把id对应的名称取出来放到options1Items

        val options2Items = ArrayList<ArrayList<InStoreAreaModel>>()

        // The first time a type id appears, its name from that item's nameMap is added to column
        // one, together with a new list shared by map and options2Items. This keeps index i in
        // both lists on the same group, and a null id groups under the empty key. For example,
        // types A,B,A give groups [A: 2 items, B: 1 item].
        dataList.forEach {
            if (!map.containsKey(it.storeAreaTypeId ?: "")) {
                options1Items.add(it.nameMap?.get(it.storeAreaTypeId) ?: "")
                map[it.storeAreaTypeId
                        ?: ""] = ArrayList()
                options2Items.add(map[it.storeAreaTypeId ?: ""]!!)

            }

            map[it.storeAreaTypeId ?: ""]?.add(it)

        }

        // options1 picks the group and options2 picks the item within it.
        val view = PickerViewHelper.buildPicker(ctx, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
            lis?.onInStoreAreaChoose(options2Items[options1][options2])
        })

        view.setPicker(options1Items as MutableList<Any>?/*期望展示的数据：二维都可以*/, options2Items as MutableList<MutableList<Any>>?)

        view.show()
    }

    interface InStoreAreaChooseListener {
        fun onInStoreAreaChoose(area: InStoreAreaModel)
    }
}
