package com.norbetro.online.view.checkarea

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.util.dip2px

/**
 * A level by level picker: a row of tabs (one per level, up to tabAmount) over the list of the
 * current level. Picking an entry names the tab after it and moves to the next tab; a tap on a
 * tab goes back to that level. What each level lists is up to the owner (setCities).
 */
class AddressSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    class Tab(val index: Int, val view: TextView)

    interface OnTabSelectedListener {
        fun onTabSelected(addressSelector: AddressSelector, tab: Tab)
        fun onTabReselected(addressSelector: AddressSelector, tab: Tab)
    }

    private val tabLayout = LinearLayout(context)
    private val listView = ListView(context)
    private val tabs = ArrayList<Tab>()
    private var cities: List<AreaListModel> = emptyList()
    private var selectedTab = 0
    private var itemClickListener: OnItemClickListener? = null
    private var tabSelectedListener: OnTabSelectedListener? = null
    private val themeColor = ContextCompat.getColor(context, R.color.theme_color)

    /** Number of levels (tabs); setting it starts again at the first. */
    var tabAmount = 3
        set(value) {
            field = value
            buildTabs()
        }

    /** Text size of the list entries, in sp. */
    var listTextSize = 14
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    private val adapter = object : BaseAdapter() {
        override fun getCount() = cities.size
        override fun getItem(position: Int) = cities[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val tv = (convertView as? TextView) ?: TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                val pad = context.dip2px(15f)
                setPadding(pad, 0, pad, 0)
                minHeight = context.dip2px(44f)
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize.toFloat())
            tv.text = cities[position].context?.name ?: ""
            tv.setTextColor(if (tabs.getOrNull(selectedTab)?.view?.tag === cities[position]) themeColor else Color.rgb(0x33, 0x33, 0x33))
            return tv
        }
    }

    init {
        orientation = VERTICAL
        tabLayout.orientation = HORIZONTAL
        addView(tabLayout, LayoutParams(LayoutParams.MATCH_PARENT, context.dip2px(44f)))
        addView(View(context).apply { setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5)) },
            LayoutParams(LayoutParams.MATCH_PARENT, 1))
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ -> pick(cities[position]) }
        buildTabs()
    }

    fun setCities(list: List<AreaListModel>?) {
        cities = list ?: emptyList()
        adapter.notifyDataSetChanged()
        listView.setSelection(0)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        tabSelectedListener = listener
    }

    private fun buildTabs() {
        tabLayout.removeAllViews()
        tabs.clear()
        for (i in 0 until tabAmount) {
            val tv = TextView(context).apply {
                gravity = Gravity.CENTER
                setSingleLine()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setOnClickListener { selectTab(i) }
            }
            tabs.add(Tab(i, tv))
            tabLayout.addView(tv, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        selectedTab = 0
        refreshTabs()
    }

    private fun refreshTabs() {
        tabs.forEach { tab ->
            val picked = tab.view.tag as? AreaListModel
            // a tab shows the entry picked on it; the current one invites a choice, later ones stay empty
            tab.view.text = picked?.context?.name ?: if (tab.index == selectedTab) context.getString(R.string.pls_choose) else ""
            tab.view.visibility = if (tab.index <= selectedTab || picked != null) View.VISIBLE else View.INVISIBLE
            tab.view.setTextColor(if (tab.index == selectedTab) themeColor else Color.rgb(0x33, 0x33, 0x33))
        }
    }

    private fun selectTab(index: Int) {
        val tab = tabs[index]
        if (index == selectedTab) {
            tabSelectedListener?.onTabReselected(this, tab)
            return
        }
        selectedTab = index
        refreshTabs()
        tabSelectedListener?.onTabSelected(this, tab)
    }

    private fun pick(model: AreaListModel) {
        val level = selectedTab
        tabs[level].view.tag = model
        // a new pick on a level drops the picks made below it
        for (i in level + 1 until tabs.size) tabs[i].view.tag = null
        itemClickListener?.itemClick(this, model, level)
        if (level + 1 < tabs.size && model.children.isNotEmpty()) selectedTab = level + 1
        refreshTabs()
        adapter.notifyDataSetChanged()
    }
}
