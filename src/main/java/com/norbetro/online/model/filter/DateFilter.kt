/*
 * Date range filter that keeps one PickerDateBaseModel, which is a last-7-days range by default.
 * The init block calls resetFilter, so the lateinit pickedDate is set before getFilterStrShow or
 * realFilter read it. getFilterNames maps each offered type to an index through filterTypeMap and
 * asks PickerViewHelper for its label.
 */
package com.norbetro.online.model.filter

import android.content.Context
import com.norbetro.online.data.ResManager
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper

class DateFilter : IFilterData<PickerDateBaseModel> {

    /**
     * Index passed to PickerViewHelper.getNameStrByType. NATURAL_YEAR has an entry here, but
     * getAllFilters does not offer it.
     */
    private val filterTypeMap = hashMapOf(
        FilterTypes.LAST_7 to 0,
        FilterTypes.LAST_30 to 1,
        FilterTypes.NATURAL_DAY to 2,
        FilterTypes.NATURAL_WEEK to 3,
        FilterTypes.NATURAL_MONTH to 4,
        FilterTypes.NATURAL_YEAR to 5,
        FilterTypes.CUSTOMER to 6
    )

    private lateinit var pickedDate: PickerDateBaseModel

    init {
        resetFilter()
    }

    /**
     * Gives an empty string for every type.
     */
    override fun getFilterName(ctx: Context, type: FilterTypes): String {
        return ""
    }

    override fun getAllFilters(): List<FilterTypes> =
        arrayListOf(
            FilterTypes.LAST_7,
            FilterTypes.LAST_30,
            FilterTypes.NATURAL_DAY,
            FilterTypes.NATURAL_WEEK,
            FilterTypes.NATURAL_MONTH,
            FilterTypes.CUSTOMER
        )


    override fun getFilterStrShow(ctx: Context): String {
        return pickedDate.dateShow
    }

    /**
     * For example, LAST_30 maps to 1 and gets the label for 1. A null label becomes "", so the
     * list keeps one entry for each of the six offered types.
     */
    override fun getFilterNames(ctx: Context): List<String> =
        getAllFilters().mapNotNull {
            filterTypeMap[it]
        }.map {
            PickerViewHelper.getNameStrByType(it, ctx) ?: ""
        }


    override fun setCurrentFilter(f: PickerDateBaseModel) {
        this.pickedDate = f
    }


    /**
     * Replaces any picked value with a new range from getPastDay(7). Its end is moved back by 5,
     * and its label comes from ResManager.
     */
    override fun resetFilter() {
        val pastDay = DateToolModel.getPastDay(7)
        val filter = PickerDateCustomise().apply {
            startDateLong = pastDay.startDateLong
            endDateLong = pastDay.endDateLong - 5
            customDateShow = ResManager.getOrDefault("近7天")
        }
        pickedDate = filter
    }



    override val realFilter: PickerDateBaseModel? get() {
        return pickedDate
    }



}
