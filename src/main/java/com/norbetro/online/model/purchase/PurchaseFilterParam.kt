/*
 * Holds the filter state of a purchase-record list and turns it into a query map for a request.
 * Pickers get option labels from the companion key lists and name maps, the position setters store
 * the chosen key or index, and the describe getters turn the stored values back into text. The
 * abnormal rule keys and names are companion state shared by all instances, refilled by the
 * companion resetData(rules) and read under a lock on the class object. packQueryParam sends one
 * abnormal rule and packQueryParam2 sends several, plus payment, consume and cashier photo
 * choices; both leave out fields that are at "all".
 */
package com.norbetro.online.model.purchase

import android.content.Context
import com.norbetro.online.R
import com.norbetro.online.constant.PaymentHelper
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.ResEnum
import com.norbetro.online.data.ResManager
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.model.PosWarningRuleModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.sortListByDefault
import com.norbetro.online.util.sortStringListByDefault
import java.io.Serializable

/**
 * 购买记录的筛选参数
 */
class PurchaseFilterParam : Serializable {

    /**
     * Holds a key from statusKeyList; the default FALSE maps to the abnormal_state label, so a
     * fresh filter shows abnormal purchases.
     */
    var status: String = FALSE

    /**
     * Holds a rule id from abnormalKeyList, written only by setAbnormalByPosition and resetData,
     * and sent as "ruleId" by packQueryParam.
     */
    private var abnormalInfo: String = ALL

    //用以查询或者判断是否为日期筛选，可为空
    var pickedDate: PickerDateBaseModel? = null

    private var purchaseStartTime: Int = 0
    private var purchaseEndTime: Int = 0
    var searchWords: String? = null

    /**
     * Indexes are shifted by one against abnormalKeyList: index i means abnormalKeyList[i + 1],
     * because slot 0 there is always ALL after the companion resetData. They match positions in
     * getAbnormalReasonList.
     */
    var abnormalIndexList = arrayListOf<Int>()

    var inspectStatus: String = FALSE

    var tradeType: String = ALL
    /**
     * Index into paymentTypeList; 0 is ALL and is left out of the query.
     */
    var paymentIndex: Int = 0
    var consumeIndex: Int = 0

    var tagStatus: String = ALL

    /**
     * Filled with every store by resetData, so the default is all stores selected.
     */
    var storeIds = ArrayList<String>()

    private var scrollId: String? = null
    private var deviceSn: String? = null
    private var groupIds: List<String>? = null
    /**
     * Store count at the last reset; packQueryParam compares storeIds.size with it to tell "all
     * stores" from a real subset.
     */
    private var totalStoreCount: Int = 0

    /**
     * Filled by getAbnormalDescribeList or getAbnormalReasonList; setAbnormalByPosition reads a
     * position in this list, so one of them must run before it, and nameMap maps each label back
     * to its rule id.
     */
    val nameList = ArrayList<String>()
    val nameMap = HashMap<String, String>()

    var cashierPhotoIndex: Int = 0

    //初始化筛选参数
    init {
        // Sets the default dates, keys and stores, reading the store list once at construction.
        resetData()
    }

    /**
     * 获取异常原因和异常信息的数组
     * 用下拉列表弹窗展示
     */
    fun getAbnormalDescribeList(): List<String> {
        nameList.clear()
        nameMap.clear()

        // Locks the class object, the same lock the companion resetData takes, so the shared rule
        // list is not rewritten while it is read.
        synchronized(PurchaseFilterParam::class.java) {
            var hasAll = false
            for (codeKey in abnormalKeyList) {
                if (codeKey == ALL) {
                    hasAll = true
                    continue
                }
                val code = abnormalNameMap[codeKey].orEmpty()
                val describe = ResManager.getOrDefault(code)
                nameList.add(describe)
                nameMap[describe] = codeKey
            }

            // Only rule labels are sorted; the ALL label is added after sorting so it stays first.
            // Two rules with the same label share one nameMap entry, the later id winning.
            sortStringListByDefault(nameList)

            if (hasAll) {
                val code = abnormalNameMap[ALL].orEmpty()
                val describe = ResManager.getOrDefault(code)
                nameList.add(0, describe)
                nameMap[describe] = ALL
            }
        }

        return nameList
    }

    /**
     * 异常原因的数组（不含全部）
     */
    fun getAbnormalReasonList(): List<String> {
        // Keeps abnormalKeyList order without sorting, so position i here is abnormalKeyList[i +
        // 1], matching abnormalIndexList.
        nameList.clear()
        nameMap.clear()

        synchronized(PurchaseFilterParam::class.java) {
            for (codeKey in abnormalKeyList) {
                //排除掉全部
                if (codeKey == ALL) continue
                val code = abnormalNameMap[codeKey].orEmpty()
                val describe = ResManager.getOrDefault(code)
                nameList.add(describe)
                nameMap[describe] = codeKey
            }
        }
        return nameList
    }

    //获取异常原因信息（多选）
    fun getAbnormalReasonInfo(): String {
        val indexAbnormalArray = arrayListOf<String>()
        // With nothing selected the text is the label of abnormalKeyList[0], ALL's "全部" entry.
        // Otherwise with keys [ALL, a, b] and selection [1], the label of b is shown; several
        // labels are joined with "、".
        if (abnormalIndexList.isEmpty()) {
            val code = abnormalNameMap[abnormalKeyList[0]].orEmpty()
            indexAbnormalArray.add(ResManager.getOrDefault(code))
        } else {
            for (indexAbnormal in abnormalIndexList) {
                val code = abnormalNameMap[abnormalKeyList[indexAbnormal + 1]].orEmpty()
                indexAbnormalArray.add(ResManager.getOrDefault(code))
            }
        }
        return indexAbnormalArray.joinToString("、")
    }

    //设置异常信息（多选）
    fun setAbnormalInfoList(indexList: List<Int>) {
        abnormalIndexList.clear()
        abnormalIndexList.addAll(indexList)
    }

    //获取订单状态的描述文本
    fun getStatusDescribeList(context: Context): List<String> {
        val result = mutableListOf<String>()
        synchronized(PurchaseFilterParam::class.java) {
            for (codeKey in statusKeyList) {
                // Every key in statusKeyList has a name, so one label is produced per key, in the
                // order ALL, TRUE, FALSE, the order setStatusByPosition uses.
                if (statusNameMap.containsKey(codeKey)) {
                    val code = statusNameMap[codeKey]
                    result.add(context.getString(code ?: 0))
                }
            }
        }
        return result
    }

    /**
     * 从map和list组合成的字典中转换出一组文本
     */

    fun getInspectNameList(ctx: Context): List<String> {
        val out = mutableListOf<String>()
        for (codeKey in inspectKeyList) {
            // Keys without a name are skipped, so the label list and inspectKeyList stay
            // index-aligned only while every key has a name, as they do now.
            inspectNameMap[codeKey]?.let { ctx.getString(it) }?.let { out.add(it) }
        }
        return out
    }

    fun getPaymentTypeOptions(ctx: Context): List<String> {
        val out = mutableListOf<String>()
        paymentTypeList.forEach {
            out.add(PaymentHelper.getPaymentName(ctx, it))
        }
        return out
    }

    fun setPaymentTypeSelection(index: Int) {
        this.paymentIndex = index
    }

    fun getPaymentTypeName(ctx: Context): String {
        // paymentIndex must be within paymentTypeList, or the lookup throws.
        return PaymentHelper.getPaymentName(ctx, paymentTypeList[paymentIndex])
    }

    fun getConsumeTypeOptions(ctx: Context): List<String> {
        val out = mutableListOf<String>()
        consumeTypeList.forEach {
            out.add(
                ctx.getString(consumeTypeNameMap[it] ?: R.string.txt_all)
            )
        }
        return out
    }

    fun setConsumeTypeSelection(index: Int) {
        this.consumeIndex = index
    }

    fun getConsumeTypeName(ctx: Context): String {
        // A consume key without a name falls back to the "all" label.
        return ctx.getString(
            consumeTypeNameMap[consumeTypeList[consumeIndex]] ?: R.string.txt_all
        )
    }

    fun getTradeTypeNameList(ctx: Context): List<String> {
        val out = mutableListOf<String>()
        for (codeKey in tradeTypeKeyList) {
            tradeTypeNameMap[codeKey]?.let { ctx.getString(it) }?.let { out.add(it) }
        }
        return out
    }

    fun getTagStatusNameList(ctx: Context): List<String> {
        val out = mutableListOf<String>()
        for (codeKey in tagStatusKeyList) {
            tagStatusNameMap[codeKey]?.let { ctx.getString(it) }?.let { out.add(it) }
        }
        return out
    }

    fun getDateDescribe(): String {
        return pickedDate?.dateShow.orEmpty()
    }

    //获取选中门店数量的描述文本
    fun getStoreDescribe(): String {
        return ResManager.formatResData(ResEnum.FORMATTER_NUM_STORE, storeIds.size.toString())
    }

    //获取状态文本
    fun getStatusDescribe(context: Context): String {
        // Falls back to "--" when status has no name; status is only set from statusKeyList, whose
        // keys all have one.
        if (statusNameMap.containsKey(status)) {
            val code = statusNameMap[status]
            code?.let {
                context.getString(it)
            }?.let {
                return it
            }
        }
        return "--"
    }

    //获取异常的原因描述信息
    fun getAbnormalInfoDescribe(): String {
        val code = abnormalNameMap[abnormalInfo].orEmpty()
        return ResManager.getOrDefault(code)
    }

    //获取检查状态的描述文本
    fun getInspectStatusDescribe(ctx: Context): String {
        return getStrByResId(inspectNameMap, inspectStatus, ctx)
    }

    //返回交易类型的文本
    fun getTradeTypeDescribe(ctx: Context): String {
        return getStrByResId(tradeTypeNameMap, tradeType, ctx)
    }

    //获取标记状态的描述文本
    fun getTagStatusDescribe(ctx: Context): String {
        return getStrByResId(tagStatusNameMap, tagStatus, ctx)
    }

    //从字典中匹配文本的方法
    private fun getStrByResId(map: Map<String, Int>, key: String, ctx: Context): String {
        // Keys set through resetData or the position setters always come from the key list
        // matching the map, so the lookup finds a resource.
        return ctx.getString(map[key] ?: 0)
    }

    /**
     * 根据选中的条目位置，转换成对应的key存储起来
     */
    fun setStatusByPosition(position: Int) {
        status = statusKeyList[position]
    }

    fun setAbnormalByPosition(position: Int) {
        // A label missing from nameMap falls back to ALL.
        val code = nameMap[nameList[position]] ?: ALL
        abnormalInfo = code
    }

    fun setInspectByPosition(position: Int) {
        inspectStatus = inspectKeyList[position]
    }

    fun setTradeKeyByPosition(position: Int) {
        tradeType = tradeTypeKeyList[position]
    }

    fun setTagKeyByPosition(position: Int) {
        // tagStatusKeyList orders FALSE before TRUE, unlike the status and inspect lists, so the
        // same position picks a different key here.
        tagStatus = tagStatusKeyList[position]
    }

    fun getCashierPhotoOptions(ctx: Context): List<String> {
        // Order matches cashierPhotoKeys: all → null, have → true, no → false.
        return arrayOf(
            ctx.getString(R.string.txt_all),
            ctx.getString(R.string.txt_have),
            ctx.getString(R.string.txt_no)
        ).toList()
    }

    fun getCashierPhotoOption(ctx: Context): String {
        return getCashierPhotoOptions(ctx)[cashierPhotoIndex]
    }

    /**
     * 重置筛选条件为默认值
     */
    fun resetData() {
        // Default range is the past 7 days, with its end value lowered by 5 and a fixed "近7天"
        // label.
        val pastDay = DateToolModel.getPastDay(7)
        pickedDate = PickerDateCustomise().apply {
            startDateLong = pastDay.startDateLong
            endDateLong = pastDay.endDateLong.minus(5)
            customDateShow = ResManager.getOrDefault("近7天")
        }

        inspectStatus = FALSE
        status = FALSE
        tagStatus = ALL
        abnormalInfo = ALL

        tradeType = ALL
        abnormalIndexList.clear()

        paymentIndex = 0
        consumeIndex = 0

        getDefaultStoreIds()
    }

    //默认选中全部门店，并记录门店总数
    private fun getDefaultStoreIds() {
        storeIds.clear()
        val defaultParam = NativeTreeRequestParam(false, false)
        // Store ids come from the shared store tree loaded with the default request key; a null id
        // becomes an empty string.
        StoreAreaDataManager.getStoreList(defaultParam.paramKey).mapTo(storeIds) { it.id.orEmpty() }
        totalStoreCount = storeIds.size
    }

    /**
     * 将筛选条件打包成查询参数，全部/空值不传对应字段
     */
    fun packQueryParam(): HashMap<String, Any> {
        val filterMap = hashMapOf<String, Any>()

        // "true"/"false" keys become booleans; ALL sends nothing. These three filters follow the
        // same rule.
        if (inspectStatus != ALL) filterMap["inspectStatus"] = inspectStatus == TRUE

        if (status != ALL) filterMap["status"] = status == TRUE

        if (tagStatus != ALL) filterMap["tagStatus"] = tagStatus == TRUE

        if (abnormalInfo != ALL) filterMap["ruleId"] = abnormalInfo

        searchWords?.let {
            filterMap["searchWords"] = it
        }

        if (tradeType != ALL) filterMap["tradeType"] = tradeType

        // Sent only for a real subset: with 5 stores, 3 selected sends their ids, while 5 or 0
        // selected sends nothing.
        if (storeIds.isNotEmpty() && storeIds.size < totalStoreCount) {
            filterMap["storeIds"] = storeIds
        }

        // The stored start and end values are sent unchanged as the time range.
        pickedDate?.let {
            filterMap["purchaseStartTime"] = it.startDateLong
            filterMap["purchaseEndTime"] = it.endDateLong
        }
        return filterMap
    }

    //支持异常规则多选的筛选参数
    fun packQueryParam2(): HashMap<String, Any> {
        val filterMap = hashMapOf<String, Any>()

        if (inspectStatus != ALL) filterMap["inspectStatus"] = inspectStatus == TRUE
        if (status != ALL) filterMap["status"] = status == TRUE
        if (tagStatus != ALL) filterMap["tagStatus"] = tagStatus == TRUE

        // Rule ids go out only when some are selected and the status filter is not normal (TRUE).
        if (abnormalIndexList.isNotEmpty() && status != TRUE) {
            // Shifts each index back by one: with keys [ALL, a, b, c] and selection [0, 2],
            // indexes 1 and 3 match and ruleIds is [a, c].
            filterMap["ruleIds"] = abnormalKeyList.filterIndexed { index, _ ->
                abnormalIndexList.contains(index - 1)
            }
        }

        searchWords?.let {
            filterMap["searchWords"] = it
        }

        if (tradeType != ALL) filterMap["tradeType"] = tradeType

        // Index 0 is ALL in both lists, so only a real choice is sent.
        if (paymentIndex > 0) filterMap["paymentType"] = paymentTypeList[paymentIndex]
        if (consumeIndex > 0) filterMap["consumeType"] = consumeTypeList[consumeIndex]

        if (storeIds.isNotEmpty() && storeIds.size < totalStoreCount) {
            filterMap["storeIds"] = storeIds
        }

        if (cashierPhotoIndex > 0) {
            // Index 1 sends true and index 2 sends false; index 0 is the only null and is excluded
            // by the check above.
            filterMap["imageExist"] = cashierPhotoKeys[cashierPhotoIndex]!!
        }

        pickedDate?.let {
            filterMap["purchaseStartTime"] = it.startDateLong
            filterMap["purchaseEndTime"] = it.endDateLong
        }

        return filterMap
    }

    companion object {
        private const val TRUE = "true"
        private const val FALSE = "false"
        const val ALL = "ALL"

        //异常规则的key列表和名称，由resetData(rules)刷新
        val abnormalKeyList = arrayListOf(ALL)
        /**
         * Entries are added or overwritten by resetData(rules), never removed.
         */
        val abnormalNameMap = hashMapOf(ALL to "全部")

        val statusKeyList = listOf(ALL, TRUE, FALSE)
        val statusNameMap =
            mapOf(FALSE to R.string.abnormal_state, TRUE to R.string.normal_state, ALL to R.string.txt_all)

        val inspectKeyList = listOf(ALL, TRUE, FALSE)
        private val inspectNameMap =
            mapOf(
                FALSE to R.string.no_processed_state,
                TRUE to R.string.processed_state,
                ALL to R.string.txt_all
            )

        val tradeTypeKeyList = listOf(ALL, "CONSUME", "REFUND")
        val tradeTypeNameMap =
            mapOf(ALL to R.string.txt_all, "CONSUME" to R.string.str_pay, "REFUND" to R.string.str_refund)

        /**
         * Position 1 here is FALSE (not marked).
         */
        val tagStatusKeyList = listOf(ALL, FALSE, TRUE)
        val tagStatusNameMap =
            mapOf(FALSE to R.string.no_mark, TRUE to R.string.has_mark, ALL to R.string.txt_all)

        //支付
        val paymentTypeList = listOf(
            ALL,
            "CASH_PAYMENT",
            "ALIPAY",
            "WECHAT_PAY",
            "UNIONPAY",
            "CLOUD_FLASH_PAY",
            "BESTPAY",
            "PAID_CARD",
            "PRE_DEPOSIT",
            "OTHER_PAYMENT"
        )

        // 消费 & 充值
        val consumeTypeList = listOf(ALL, "消费", "充值")
        /**
         * Keys are the text values sent as "consumeType", each with its own label.
         */
        val consumeTypeNameMap =
            mapOf(ALL to R.string.txt_all, "消费" to R.string.str_consume, "充值" to R.string.str_deposit)

        val cashierPhotoKeys = listOf(null, true, false)

        fun resetData(rules: List<PosWarningRuleModel>) {
            synchronized(PurchaseFilterParam::class.java) {
                // Sorts the rules, then stores their ids in that order with ALL inserted in front,
                // so every rule sits one slot after its selection index.
                abnormalKeyList.clear()
                sortListByDefault(rules)
                for (rule in rules) {
                    abnormalKeyList.add(rule.id.orEmpty())
                    abnormalNameMap[rule.id.orEmpty()] = rule.ruleName.orEmpty()
                }
                abnormalKeyList.add(0, ALL)
            }
        }
    }
}
