/*
 * Builds pie-chart entries and table-panel data for customer-flow breakdowns by age, sex or
 * customer type. Each CusFlowMultiUseModel holds rows (ContentBean) that map dimension keys to
 * counts, and getTotalNumByKey sums one key over those rows. prepareData compares two such sources
 * key by key to fill PieDataModel entries. getTableDataFromhashMap turns raw maps into
 * ContentBeans and passes them to getTableData. getTableData puts the rows in a fixed dimension
 * order, may re-sort them with offLineSort, and fills a TableDataContainer with header cells, left
 * labels and a cell grid.
 */
package com.norbetro.online.model

import android.content.Context
import android.text.TextUtils

import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.minterface.ICusPieData
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotDivideStrWithExceptionStr2
import kotlin.math.abs

class CusFlowMultiUseModel:ICusPieData {
    var mainDimension: String?=null //主维度（年龄、性别、客户类型）
    var contrastDimension: String?=null //切分维度
    var count: Double?=0.0
    var content: ArrayList<ContentBean> = arrayListOf()
    var empty: Boolean?=null

    /**
     * Adds the key's value from every row; rows whose item is null or lacks the key add 0.0, so an
     * empty content list gives 0.0.
     */
    override fun getTotalNumByKey(key: String):Double {
        var num:Double=0.0
        if (content!=null){
            for (cb in content){
                num+=cb.item?.get(key)?:0.0
            }
        }
        return num
    }

    /**
     * tableLeftData and tableContent are filled together, one entry per kept row in the same
     * order, so index i of each describes the same row.
     */
    class TableDataContainer {
        var tableTopRankRow: ArrayList<TablePanelAdapter.PanelItemModel> = arrayListOf() //表格顶部排行行
        var tableLeftData: ArrayList<TablePanelAdapter.PanelItemModel> = arrayListOf() //表格左侧数据
        var tableContent: ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>> = arrayListOf() //表格内容
    }

    class ContentBean {
        var name: String?=null
        var item: HashMap<String, Double>? = null
        /**
         * getTableData sets this to the row's index in its fixed dimension list. Names not in that
         * list keep their current value (0 for a new bean).
         */
        var originOrder: Int = 0 //原始顺序
    }

    class PieDataModel{
        var color: String="" //颜色
        var legendDescribe: String?=null //legend描述
        var piePercent: Double = 0.0 //饼图段百分比
        var dataThisPeriod: Double = 0.0 //本期数
        var dataLastPeriod: Double = 0.0 //上期数
        var dataCompare: String?=null //两期数据比较
        var moreThanLastPeriod: Boolean=true //相比上期增加了 or 减少了?
    }

    companion object {

        /**
         * description: 生成饼图数据源
         * @param dataType：数据类型（年龄、性别、客户类型）
         * @param ctx 上下文
         * @return java.util.List<com.norbetro.online.model.CusFlowMultiUseModel.PieDataModel>
         */
        fun prepareData(data1: ICusPieData?, dat2: ICusPieData?, dataType:String="AGE",ctx: Context):List<PieDataModel> {
            //生成该数据类型的key列表
            val keyByType = CusMultiUseData.getKeyByType(dataType)
            val pieDataList = arrayListOf<PieDataModel>()
            var totalThisPeriod:Double=0.0
            for (key in keyByType){
                val pieDataModel = PieDataModel()
                pieDataModel.dataThisPeriod=data1?.getTotalNumByKey(key)?:0.0
                pieDataModel.dataLastPeriod=dat2?.getTotalNumByKey(key)?:0.0
                // Only the two unknown keys are dropped, and only when both periods are zero;
                // every other key gets a slice even at zero.
                if(key=="sexUnknown"||key=="ageUnknown"){
                    if(pieDataModel.dataThisPeriod==0.0&&pieDataModel.dataLastPeriod==0.0){
                        continue
                    }
                }
                pieDataModel.color=CusMultiUseData.getColorByKey(key)
                pieDataModel.legendDescribe=CusMultiUseData.getDescribeByKey(key,ctx)
                // Relative change against last period, e.g. this 120 and last 100 give
                // |20|*100/100 = 20 with "%"; a zero last period is left to
                // kotDivideStrWithExceptionStr2's exception handling.
                pieDataModel.dataCompare=kotDivideStrWithExceptionStr2(abs(pieDataModel.dataThisPeriod-pieDataModel.dataLastPeriod).times(100), Math.abs(pieDataModel.dataLastPeriod),"%")
                // Equal periods count as an increase.
                pieDataModel.moreThanLastPeriod=pieDataModel.dataThisPeriod-pieDataModel.dataLastPeriod>=0
                pieDataList.add(pieDataModel)
                // The total covers only the entries kept above, so each slice's percentage is
                // measured against the slices actually shown.
                totalThisPeriod+=pieDataModel.dataThisPeriod
            }
            //设置饼图百分比
            pieDataList.map {
                // Each slice's share of this period, e.g. 30 out of a total of 120 gives 0.25; a
                // zero total is left to kotDivide.
                it.piePercent=kotDivide(it.dataThisPeriod, totalThisPeriod,5)
            }
            return pieDataList
        }


        /**
         * description:解析Hashmap容器，获取表格数据
         * @param dataList
         * @param contrastDimension
         * @param mainDimension
         * @param sortKey
         * @param rankType
         * @return com.norbetro.online.model.CusFlowMultiUseModel.TableDataContainer
         */
        fun getTableDataFromhashMap(dataList: ArrayList<HashMap<String, Any>>,
                                   contrastDimension: String,
                                   mainDimension: String,
                                   sortKey: String="",
                                   rankType: String = "NONE",
                                    ctx: Context

        ): TableDataContainer {
            val contentBeanArray= arrayListOf<CusFlowMultiUseModel.ContentBean>()
            val keys= arrayListOf<String>()
            // The columns are the main dimension's keys plus "count", the row total used for
            // percentages later.
            keys.addAll((CusMultiUseData.getKeyByType(mainDimension))) //取出a维度的key（男/女/未知（主维度a,）
            keys.add("count") //总人数
            dataList.forEach {
                val cusFlowContentBean = CusFlowMultiUseModel.ContentBean()
                // A dimensionName that is not a String throws here, outside the try below.
                cusFlowContentBean.name=(it["dimensionName"]?:"") as String //dimensionType（主维度b）
                val hashMap = hashMapOf<String, Double>()
                keys.forEach{key->
                    try {
                        // A missing key is stored as 0.0. A value of another type, such as an
                        // Integer, fails the cast. The exception is printed and the key is left
                        // out, so later reads fall back to 0.0.
                        hashMap.put(key,(it[key]?:0.0) as Double)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
                cusFlowContentBean.item=hashMap
                contentBeanArray.add(cusFlowContentBean)
            }
            return getTableData(contentBeanArray,contrastDimension,mainDimension,sortKey,rankType,ctx)
        }


        /**
         * description:生成表格数据
         * @param dataList
         * @param contrastDimension
         * @param mainDimension
         * @param sortKey
         * @param rankType
         * @param ctx
         * @return com.norbetro.online.model.CusFlowMultiUseModel.TableDataContainer
         */
        fun getTableData(dataList: ArrayList<ContentBean>,
                         contrastDimension: String,
                         mainDimension: String,
                         sortKey: String="",
                         rankType: String = "NONE",
                         ctx: Context

        ): TableDataContainer {
            //总数据容器
            val container = TableDataContainer()
            //题头容器
            val tableTopRankRow: ArrayList<TablePanelAdapter.PanelItemModel> = arrayListOf()
            //左侧数据容器
            val tableLeftData: ArrayList<TablePanelAdapter.PanelItemModel> = arrayListOf()
            //内容数据容器
            val tableContent: ArrayList<ArrayList<TablePanelAdapter.PanelItemModel>> = arrayListOf()
            //拷贝dataList
            val tableContentWithDimensionTypeOrigin: ArrayList<CusFlowMultiUseModel.ContentBean> = arrayListOf()
            //取出a维度的key（男/女/未知（主维度a）
            val keys= arrayListOf<String>()
            keys.addAll((CusMultiUseData.getKeyByType(mainDimension)))
            //再把count值加进去用于计算每个dimensionType（主维度b）的比例
            keys.add("count")
            //预先准备好排序好的dimension dimensionType
            val orderedDimension= arrayListOf(
                "ageUnderEighteen",
                "ageNineteenToTwentyNine",
                "ageThirtyToThirtyNine",
                "ageFortyToFortyNine",
                "ageFiftyToFiftyNine",
                "ageOverSixty",
                "ageUnknown",
                "sexMale",
                "sexFemale",
                "sexUnknown",
                "customerTypeMember",
                "customerTypeRegular",
                "customerTypeNew"
            )
            // Copies the rows into a new list and tags each with its position in orderedDimension,
            // so age, sex and customer-type rows come out in a fixed order whatever order the
            // server used.
            dataList.forEach {
                val name = it.name
                //调整数据及记录排序
                orderedDimension.forEachIndexed { index, key ->
                    if(key==name){
                        //这里设置目的是为了下面的排序
                        it.originOrder=index
                    }
                }
                tableContentWithDimensionTypeOrigin.add(it)
            }
            //按记录排序
            tableContentWithDimensionTypeOrigin.sortBy {
                // sortBy is stable, so rows with equal originOrder keep their input order.
                it.originOrder
            }
            //a维度 求Sum值 用于统计右侧的占比情况
            val dimensionTypeKeyMap= hashMapOf<String, Double>()
            // Column totals over all rows, including "count". dimensionTypeKeyMap["count"] is the
            // denominator for percentages when contrastDimension is not STORE.
            keys.forEach {
                var total:Double=0.0
                tableContentWithDimensionTypeOrigin.forEach { item ->
                    total+=item.item?.get(it)?:0.0
                }
                dimensionTypeKeyMap.put(it,total)
            }
            //离线排序（keySort Desc->true）
            if (!TextUtils.isEmpty(sortKey)) {
                // Runs after the fixed ordering and only for a non-empty sortKey. Any rankType
                // other than "DESC" sorts ascending.
                offLineSort(tableContentWithDimensionTypeOrigin,sortKey,rankType == "DESC")
            }
//            在切换门店 and 在查询得表格数据中，没有排行item，也就是ageUnknown/sexUnknown为0时，去除排行item
            val delKeys= arrayOf("ageUnknown","sexUnknown")
            var needRemoveKey = false
            // needRemoveKey ends up true when at least one row has a positive ageUnknown or
            // sexUnknown value. When it is true, the unknown columns are kept. When it is false,
            // they are hidden from both the header and every row.
            tableContentWithDimensionTypeOrigin.forEach {item ->
                delKeys.forEach {
                    if( (item.item?.get(it)?:0.0) >0.0){
                        needRemoveKey=true
                    }
                }
            }
            //塞进题头容器
            keys.forEachIndexed{index,key->
                //包装在Model中，带描述信息
                val panelItemModel = TablePanelAdapter.PanelItemModel(CusMultiUseData.getDescribeByKey(key,ctx))
                //可否排序
                panelItemModel.sortAble = true
                //可排序的key
                panelItemModel.sortKey = key
                // Every header cell can be sorted and uses its own key as the sort key, so tapping
                // it can feed that key back in as sortKey.
                if(!(!needRemoveKey&&key=="ageUnknown")&&!(!needRemoveKey&&key=="sexUnknown")){
                    tableTopRankRow.add(panelItemModel)
                }
            }

            tableContentWithDimensionTypeOrigin.forEach {
                val tableContentRowItem = arrayListOf<TablePanelAdapter.PanelItemModel>()
                keys.forEach {key ->
                    if(!(!needRemoveKey&&key=="ageUnknown")&&!(!needRemoveKey&&key=="sexUnknown")) {
//                        门店切换（查看某一家门店情况）
                        if (contrastDimension=="STORE"){
                            // STORE mode shows each cell as a share of its own row's count, e.g.
                            // 30 in a row with count 120 gives "30" over 25%.
                            val value = it.item?.get(key)?:0.0
                            tableContentRowItem.add(TablePanelAdapter.PanelItemModel(
                                    "${value.toInt()}\n${kotDivideStrWithExceptionStr(value.times(100), it.item?.get("count"),"%")}"
                            ))
                        }
//                        全部门店
                        else{
                            // In all-store mode each cell is a share of the grand total count
                            // summed over every row, so cells across the whole table add up toward
                            // 100%.
                            val value = it.item?.get(key)?:0.0
                            tableContentRowItem.add(
                                TablePanelAdapter.PanelItemModel(
                                "${value.toInt()}\n${kotDivideStrWithExceptionStr(value.times(100), dimensionTypeKeyMap["count"],"%")}"
                            ))
                        }
                    }
                }
//                这里包着判断，只为去除人数为0的年龄/性别未知项目
                    if(delKeys.contains(it.name?:"")&&(it.item?.get("count")?:0.0)==0.0) {
                        return@forEach
                    }
                    tableLeftData.add(
                        if(contrastDimension=="STORE"){
                            // In STORE mode the row name is shown as is. Otherwise it is turned
                            // into display text through getDescribeByKey.
                            TablePanelAdapter.PanelItemModel(it.name)
                        }
                        else{
                            TablePanelAdapter.PanelItemModel(CusMultiUseData.getDescribeByKey(it.name,ctx))
                        }
                    )
                    tableContent.add(tableContentRowItem)
            }
            // 总数据容器 赋值
            container.tableTopRankRow = tableTopRankRow
            container.tableLeftData = tableLeftData
            container.tableContent = tableContent
            return container
        }


        /**
         * description: 表格离线排序（简单version）
         * @param array: 数据集合
         * @param sortKey: 排序依据
         * @param isdesc: 正倒序标志
         */
        private fun offLineSort(array: ArrayList<CusFlowMultiUseModel.ContentBean>,
                                sortKey:String,
                                isdesc:Boolean?=true
        ){
            // A row missing the sort key compares as 0.0. isdesc selects descending (value2 first)
            // or ascending order.
            val c2 = Comparator<CusFlowMultiUseModel.ContentBean> { o1, o2 ->
                val value1 = o1.item?.get(sortKey)?:0.0
                val value2 = o2.item?.get(sortKey)?:0.0
                if(isdesc!!){
                    value2.compareTo(value1)
                }
                else{
                    value1.compareTo(value2)
                }
            }
            // sortWith is stable, so rows with equal values keep the fixed dimension order set in
            // getTableData.
            array.sortWith(c2)
        }
    }
}
