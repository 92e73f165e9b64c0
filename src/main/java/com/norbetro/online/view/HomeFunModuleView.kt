package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.constant.MenuConfigConstant
import com.norbetro.online.constant.MenuTypes
import com.norbetro.online.retrofit.model.appowner.MenuBean
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.widget.KotClickEffectImg
import com.norbetro.online.widget.NoneScrollGridView
import com.norbetro.online.widget.RedDotView

/**
 * @Type HomeFunModuleView
 * @Desc  功能模块的界面展示，只有图片和文字，一般用于首页模块的展示
 */
class HomeFunModuleView :LinearLayout ,AdapterView.OnItemClickListener{


    var numColumns = 5

    var gridWidth = 0
    var gridAdapter:GridAdapter?=null
    interface GridClickCallBack{
        fun onGridClick(itemKey:String)
    }
    var listener:GridClickCallBack?=null
    /**
     * listview最多展示的个数，如果是-1，表示不限制
     */
    var maxCount = -1
    var mItemLists = mutableListOf<MenuBean>()
    //存储一级菜单的列表
    var menuMap = hashMapOf<String,MenuBean>()

    constructor(context: Context):this(context,null)

    constructor(context: Context, attrs: AttributeSet?=null):super(context, attrs){
        initView()
    }

    /**
     * 设置最多展示的个数
     */
    fun setMax(num:Int){
        maxCount = num
    }
    /**
     * 设置多少列的数据
     */
    fun setColum(num:Int) {
        numColumns = num
        findViewById<NoneScrollGridView>(R.id.grid_view).numColumns = num
    }

    private fun initView(){
        LayoutInflater.from(context).inflate(R.layout.kot_grid_show, this)
        findViewById<NoneScrollGridView>(R.id.grid_view).numColumns = numColumns
        findViewById<TextView>(R.id.text).visibility = View.GONE
        gridAdapter = GridAdapter()
        findViewById<NoneScrollGridView>(R.id.grid_view).adapter = gridAdapter
        //设置点击监听
        findViewById<NoneScrollGridView>(R.id.grid_view).onItemClickListener = object :AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                var data = mItemLists[p2]
                listener?.onGridClick(data.router!!)
            }
        }
    }

    /**
     * router字段
     */
    fun setData(itemList:MutableList<MenuBean>){
        mItemLists.clear()
        val itemSize = itemList.size
        for (index in 0 until itemSize) {
            if (!MenuConfigConstant.isMenuAvailable(itemList[index].router)) continue //已经删除的过滤掉
            //如果超过list最大显示范围则不显示
            if (maxCount!=-1 && index>=maxCount){
                continue
            }
            //设置icon
            itemList[index].iconUrl = MenuConfigConstant.findIconResByRouter(itemList[index].router)
            //设置名字
            itemList[index].name = MenuConfigConstant.findNameByRouter(itemList[index].router?:"",context,itemList[index].name?:"") //如果是新菜单，则直接取上一个页面返回过来的名字
            mItemLists.add(itemList[index])
            //再添加到  一级菜单列表中去
            itemList[index].router?.let{
                menuMap[it] = itemList[index]
            }
        }
        // "More" always ends the grid: it opens every menu of the user.
        addMoreView()
        //数据刷新
        gridAdapter?.notifyDataSetChanged()
    }

    /**
     * 刷新各个业务小红点的数据
     * countMap  key就是router,value 就是未读数
     */
    fun refreshBusinessCount(countMap:MutableMap<String,Int>){
        countMap.forEach {
            if (it.value >0){
                menuMap[it.key]?.isShowRedDot = true
                menuMap[it.key]?.redDotNum = it.value
            }
        }
        //  刷新数据
        gridAdapter?.notifyDataSetChanged()
    }

    /**
     * 在列表末尾添加“更多”项
     */
    private fun addMoreView(){
        var bean = MenuBean()
        bean.name = context.getString(R.string.txt_more)
        bean.iconUrl = R.mipmap.image_more_icon
        bean.router = MenuTypes.MORE_ITEMS
        mItemLists.add(bean)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        listener?.onGridClick(mItemLists[position].router?:"")
    }

    fun setGridListener(lis:GridClickCallBack){
        listener = lis
    }

    inner class GridAdapter:BaseAdapter(){
        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
            var bean: MenuBean
            var holder: GridHolder
            var convertView = p1

            if (convertView == null) {
                convertView = LayoutInflater.from(p2?.context)?.inflate(R.layout.kot_item_grid, p2, false)
                //设置宽高
                gridWidth = context.getScreenWidth() - dip2px(context, (numColumns + 0).toFloat())
                convertView?.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridWidth / numColumns)
                holder = GridHolder()
                holder.imageView = convertView?.let { it.findViewById<View>(R.id.img_view) as KotClickEffectImg }
                holder.titleText = convertView?.let { it.findViewById<View>(R.id.text_view) as TextView }
                holder.lockLay = convertView?.let { it.findViewById<View>(R.id.iv_lock_lay) as RelativeLayout }
                holder.addDeletImg = convertView?.let { it.findViewById<View>(R.id.add_delet_img) as ImageView }
                holder.redDotView = convertView?.let { it.findViewById<View>(R.id.rdv_home_menu) as RedDotView }
                convertView?.tag = holder

            } else {
                holder = convertView!!.tag as GridHolder
            }

            bean = mItemLists[p0]
            holder.lockLay?.visibility = View.GONE
            holder.addDeletImg?.visibility = View.GONE

            //字体
            holder.titleText?.text = bean.name

            //小红点
            if (bean.isShowRedDot){
                holder.redDotView?.let {
                    it.setNumberDot(bean.redDotNum)
                    it.visibility = View.VISIBLE
                }
            }else{
                holder.redDotView?.visibility = View.GONE
            }

            //显示图片 是需要点击事件
            context.commonImgLoad(holder.imageView, bean.iconUrl, false,0, true)
            holder.imageView?.setOnClickListener(View.OnClickListener {
                listener?.onGridClick(bean.router!!)
            })
            return convertView!!
        }

        override fun getCount(): Int {
            return mItemLists.size
        }

        override fun getItem(p0: Int): Any? {
           return  null

        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

    }

    inner class GridHolder{
        var imageView: KotClickEffectImg? = null
        var titleText:TextView?=null
        var lockLay: RelativeLayout?=null
        var addDeletImg: ImageView?=null
        var redDotView: RedDotView?=null
    }

}
