/*
 * Shows one step's patrol form as a list of editable fields and uploads it as part of a patrol
 * report. The report and the process instance arrive through a sticky PatrolFormEvent. The fields
 * are restored from a form already stored in the report for this step, or else parsed from the
 * step's JSON definition with option defaults applied. RecAdapter binds each field to a text,
 * select or signature row and writes edits straight into the field beans in fieldList, which
 * buildReportForm then attaches to the report. Save uploads the report as a draft; submit checks
 * required fields, uploads, advances the process and closes the screen, while a Timer counts down
 * the step's remaining time in the title bar.
 */
package com.norbetro.online.activity.patrolreport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.activity.SignatureActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.FormFieldType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.event.RefreshPatrolReportDetailEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.api.PatrolReportApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolFieldBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolFormBean
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.view.SimpleItemDecoration
import com.norbetro.online.widget.MultiChoicePicker
import com.norbetro.online.widget.TopActionBar
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PatrolFormActivity : BaseAppCompatActivity() {
    /**
     * Backing list shared by reference with RecAdapter, so clearing and refilling it and then
     * calling a notify method updates the rows. Its beans are also the objects that
     * buildReportForm stores in the report.
     */
    private val fieldList = ArrayList<PatrolFieldBean>()

    private lateinit var adapter: RecAdapter
    /**
     * Set only in initData from the sticky event, and read by every later step, so initData must
     * run first.
     */
    private lateinit var report: PatrolReportUploadModel
    private lateinit var instance: PatrolProcessInstanceBean
    /**
     * Repeating one-second countdown task. It is cancelled when the time runs out, when
     * checkTimeLimit restarts it, or in onDestroy.
     */
    var timer: Timer? = null

    //签名结果回调，启动器须在页面启动前注册
    private var onSignatureResult: ((ActivityResult) -> Unit)? = null
    /**
     * Registered while the activity is being constructed, before it starts, as the Activity Result
     * API requires. It forwards each result to whatever callback the last signature tap stored in
     * onSignatureResult, so only the most recently tapped signature field receives the result.
     */
    private val signatureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSignatureResult?.invoke(result)
        }

    /**
     * The order matters: initData supplies report and instance, initView creates the adapter that
     * loadData notifies, and checkTimeLimit then overwrites the title that initView set.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_patrol_form)
        initData()
        initView()
        initListener()
        loadData()
        checkTimeLimit()
    }

    /**
     * Stops the countdown so the timer thread no longer posts title updates once the screen is
     * gone.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        timer?.cancel()
        timer = null
    }

    private fun initData() {
        // Removing the sticky event consumes it, so a later launch can't pick up the same report.
        // The caller must post it before starting this screen; without it, report and instance
        // stay uninitialized and the first access in initView throws.
        val event = EventBus.getDefault().removeStickyEvent(PatrolFormEvent::class.java)
        event?.let {
            this.report = it.report
            this.instance = it.instance
        }
    }

    private fun initView() {
        // The title starts as the step name, or empty when there is no next step; a running
        // countdown replaces it.
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(instance.nextStep?.name ?: "")
        adapter = RecAdapter(fieldList)
        findViewById<RecyclerView>(R.id.rv_field).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_field).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_field).addItemDecoration(
            SimpleItemDecoration(
                this,
                R.dimen.dp_1,
                R.color.cor_space
            )
        )
    }

    private fun initListener() {
        // A draft is stored without the required-field check, so partly filled forms can be saved.
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            buildReportForm(ReportStatus.FILL_FORM_DRAFTS.name)
            saveReportForm()
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Submission stops at the first missing required field, after checkRequiredInput has
            // shown its toast.
            if (!checkRequiredInput()) return@setOnClickListener
            buildReportForm(ReportStatus.FILL_FORM.name)
            commitReportForm()
        }
    }

    /**
     * Fills fieldList either from this step's saved answers or from the step's field definition.
     * In both cases it ends by refreshing the whole list.
     */
    private fun loadData() {
        //已填写过的表单直接恢复
        report.detail?.fillForm?.forEach {
            // Only a stored form whose formId equals the current step id is restored. Its field
            // beans are reused as they are, so their saved values appear in the rows and no
            // defaults are applied.
            if (instance.nextStep?.id == it.formId) {
                fieldList.clear()
                fieldList.addAll(it.data ?: listOf())
                adapter.notifyDataSetChanged()
                return
            }
        }
        fieldList.clear()
        try {
            // extendData is a JSON array of field definitions. If it is missing or fails to parse,
            // the list stays empty and the screen shows no fields.
            instance.nextStep?.extendData?.let { extendData ->
                val fields: ArrayList<PatrolFieldBean> = Gson().fromJson(
                    extendData,
                    object : TypeToken<List<PatrolFieldBean?>?>() {}.type
                )
                fieldList.addAll(fields)
                fieldList.forEach { field ->
                    if (field.type == FormFieldType.RADIO.name) {
                        field.value = arrayListOf()
                        //单选只取第一个默认项
                        for (option in field.option ?: listOf()) {
                            if (option.isDefault == true) {
                                field.value?.add(option.value ?: "")
                                break
                            }
                        }
                    } else if (field.type == FormFieldType.CHECKBOX.name) {
                        // Checkbox fields start with every default option selected, in option
                        // order.
                        field.value = arrayListOf()
                        field.option?.forEach { option ->
                            if (option.isDefault == true) {
                                field.value?.add(option.value ?: "")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            //表单定义无法解析时忽略
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows the time left for this step, using executeDuration and stepStartTime in milliseconds.
     * Nothing is shown for a LAPSED instance, or when the duration is missing or zero or the start
     * time is missing.
     */
    private fun checkTimeLimit() {
        //已逾期
        if (instance.status == "LAPSED") return
        //未设置限制时长
        if (instance.executeDuration == null || instance.executeDuration == 0L
            || instance.stepStartTime == null
        ) return
        // Example: a duration of 600000 that started 600500 ms ago is already over, so the title
        // is set to zero once and no timer is started.
        if (System.currentTimeMillis() - instance.stepStartTime!! >= instance.executeDuration!!) {
            findViewById<TopActionBar>(R.id.top_action_bar).setTitle(
                getString(R.string.str_remaining_time) + " 0" + getString(R.string.str_second)
            )
            return
        }
        // Cancelling any earlier timer keeps a repeated call from running two countdowns at once.
        timer?.cancel()
        timer?.purge()
        timer = Timer()
        // The first run is immediate (delay 0) and then repeats every 1000 ms. The title change
        // runs on the UI thread because the Timer calls run on its own thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    var millisInFuture =
                        instance.executeDuration!! - (System.currentTimeMillis() - instance.stepStartTime!!)
                    // Integer division by 1000 treats anything under one second as finished. For
                    // example, 9500 ms left gives 9 and is shown through DateUtil.getDateStr,
                    // while 800 ms gives 0 and stops the timer.
                    if (millisInFuture / 1000 <= 0) {
                        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(
                            getString(R.string.str_remaining_time) + " 0" + getString(R.string.str_second)
                        )
                        timer?.cancel()
                        timer = null
                    } else {
                        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(
                            getString(R.string.str_remaining_time) + " " + DateUtil.getDateStr(
                                millisInFuture
                            )
                        )
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Returns false at the first required field whose value is null or empty, showing one toast
     * for that field only.
     */
    private fun checkRequiredInput(): Boolean {
        fieldList.forEach {
            if (it.required == true && (it.value == null || it.value?.isEmpty() == true)) {
                if (it.type == FormFieldType.RADIO.name || it.type == FormFieldType.CHECKBOX.name) {
                    koToast(getString(R.string.pls_choose) + it.name)
                } else if (it.type == FormFieldType.SIGNATURE.name) {
                    // Signature fields get a fixed message without the field name; select and text
                    // fields name the field in their prompt.
                    koToast(getString(R.string.str_pls_input_username))
                } else {
                    koToast(getString(R.string.txt_please_input_hint) + it.name)
                }
                return false
            }
        }
        return true
    }

    /**
     * Marks the report with the given status and puts the current fieldList into the report's
     * fillForm list under this step's id. If report.detail is null, nothing is stored.
     */
    private fun buildReportForm(uploadType: String = ReportStatus.FILL_FORM.name) {
        report.status = uploadType
        report.duration = 0
        var add = false
        // Every stored form with this step's id gets the live fieldList, so later edits made on
        // screen are reflected in the report object.
        report.detail?.fillForm?.forEach {
            //存在即覆盖式修改
            if (it.formId == instance.nextStep?.id) {
                it.data = fieldList
                add = true
            }
        }
        if (add) return
        val item = PatrolFormBean().apply {
            formId = instance.nextStep?.id
            formName = instance.nextStep?.name
            data = fieldList
        }
        // Creates the fillForm list on first use, then appends a new form for this step.
        report.detail?.fillForm = report.detail?.fillForm ?: arrayListOf()
        report.detail?.fillForm?.add(item)
    }

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled if the activity is destroyed. The
     * network call runs on the IO dispatcher and the toasts run back on the main thread.
     */
    private fun saveReportForm() = lifecycleScope.launch {
        showWaitDialog()
        report.currentStepInstanceId = instance.currentStepInstanceId
        var resp: CommonResp<*>? = withContext(Dispatchers.IO) {
            // report.id must be set; a null id throws before any request is made.
            PatrolReportApi.uploadReport(report.id!!, report)
        }
        if (resp?.isSucceed == true) {
            koToast(getString(R.string.txt_save_sucess))
        } else {
            var errorMsg = resp?.errorDescription
            // An error text of the literal string "null" is treated like an empty one and replaced
            // with the generic failure message.
            if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
                errorMsg = resources.getString(R.string.txt_submit_filad)
            }
            koToast(errorMsg ?: "")
        }
        cancleDialog()
    }

    /**
     * Submits in two stages: it uploads the report with its filled form, and only if that succeeds
     * does it ask PatrolProcessManager to move the process to the next step.
     */
    private fun commitReportForm() = lifecycleScope.launch {
        showWaitDialog()
        report.currentStepInstanceId = instance.currentStepInstanceId
        var resp: CommonResp<*>? = withContext(Dispatchers.IO) {
            PatrolReportApi.uploadReport(report.id!!, report)
        }
        var errorMsg = resp?.errorDescription ?: ""
        if (resp?.isSucceed == true) {
            var secondResp: CommonResp<*>? = withContext(Dispatchers.IO) {
                // Needs instance.id and instance.currentTaskId to be non-null; it is reached only
                // after a successful upload.
                PatrolProcessManager.doNext(report, instance.id!!, instance.currentTaskId!!,report.id)
            }
            if (secondResp?.isSucceed == true) {
                // The sticky refresh event lets a detail screen that subscribes later still
                // receive it, and this screen closes only when both stages succeed.
                EventBus.getDefault().postSticky(RefreshPatrolReportDetailEvent())
                finish()
                cancleDialog()
                return@launch
            } else {
                errorMsg = secondResp?.errorDescription ?: ""
            }
        }
        // errorMsg holds the message of whichever stage failed, falling back to the generic
        // failure text when it is empty or "null".
        if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) {
            errorMsg = resources.getString(R.string.txt_submit_filad)
        }
        cancleDialog()
        koToast(errorMsg)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveCompleted(event: PatrolFormEvent) {

    }

    /**
     * data is the same list as fieldList. Each row writes user input directly into its
     * PatrolFieldBean, so no separate collect step is needed before buildReportForm.
     */
    inner class RecAdapter(var data: List<PatrolFieldBean>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // RADIO and CHECKBOX share the select row, SIGNATURE gets the image row, and every
            // other field type uses the text row.
            return if (viewType == FormFieldType.RADIO.ordinal
                || viewType == FormFieldType.CHECKBOX.ordinal
            ) SelectFieldHolder(this@PatrolFormActivity)
            else if (viewType == FormFieldType.SIGNATURE.ordinal) SignatureFieldHolder(this@PatrolFormActivity)
            else TextFieldHolder(this@PatrolFormActivity)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            data[position].let { field ->
                val fieldHolder = holder as FieldHolder
                // Makes sure every field has a mutable list, so the safe-call edits below always
                // have something to change.
                if (field.value == null) field.value = arrayListOf()
                if (field.required == true) {
                    fieldHolder.requiredTv.visibility = View.VISIBLE
                } else {
                    fieldHolder.requiredTv.visibility = View.GONE
                }
                fieldHolder.nameTv.text = field.name ?: ""
                if (holder is TextFieldHolder) {
                    // Clearing empties the field's value and rebinds the row, which resets the
                    // text and hides the button.
                    holder.clearIv.setOnClickListener {
                        field.value?.clear()
                        notifyItemChanged(position)
                    }
                    // The previous watcher has to be detached before setText. On a recycled row it
                    // still points at the old field and would copy this field's text into it.
                    holder.watcher?.let { holder.edittext.removeTextChangedListener(it) }
                    if (field.value.isNullOrEmpty()) {
                        holder.clearIv.visibility = View.GONE
                    } else {
                        // The clear button shows only for a non-empty value when required is
                        // explicitly false; a null required also hides it.
                        holder.clearIv.visibility =
                            if (field.required == false) View.VISIBLE else View.GONE
                    }
                    holder.edittext.hint = getString(R.string.txt_please_input_hint)
                    // A text value is stored as a single-element list, so the join just shows that
                    // one string.
                    holder.edittext.setText(field.value?.joinToString(","))
                    holder.watcher = object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }

                        // Replaces the value with the current text, or with an empty list when the
                        // text is empty, and toggles the clear button the same way the bind does.
                        override fun afterTextChanged(s: Editable?) {
                            field.value?.clear()
                            if (!TextUtils.isEmpty(s.toString())) {
                                field.value?.add(s.toString())
                            }
                            if (field.value.isNullOrEmpty()) {
                                holder.clearIv.visibility = View.GONE
                            } else {
                                if (field.required == false) {
                                    holder.clearIv.visibility = View.VISIBLE
                                }
                            }
                        }

                    }
                    holder.edittext.addTextChangedListener(holder.watcher)
                    // Hides the soft keyboard when the input loses focus, for example when another
                    // row takes focus.
                    holder.edittext.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val imm =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(holder.edittext.windowToken, 0)
                        }
                    }
                } else if (holder is SelectFieldHolder) {
                    holder.selectTv.hint = getString(R.string.pls_choose)
                    holder.selectTv.text = field.value?.joinToString(",")
                    holder.selectTv.setOnClickListener {
                        // Without any options the tap does nothing.
                        if (field.option.isNullOrEmpty()) return@setOnClickListener
                        if (field.type == FormFieldType.RADIO.name) {
                            val pvOptions: OptionsPickerView<Any> =
                                PickerViewHelper.buildPicker(
                                    this@PatrolFormActivity,
                                    object : OptionsPickerView.OnOptionsSelectListener {
                                        override fun onOptionsSelect(
                                            options1: Int,
                                            option2: Int,
                                            options3: Int,
                                            v: View?
                                        ) {
                                            field.value?.clear()
                                            field.value?.add(field.option!![options1].value ?: "")
                                            notifyItemChanged(position)
                                        }
                                    })
                            // For a radio field the joined value is the single selected option
                            // value, so it can be compared directly with each option.
                            var valueStr = field.value?.joinToString(",")
                            var sel = 0
                            var data: ArrayList<Any> = arrayListOf()
                            field.option?.forEach { option ->
                                data.add(option.value ?: "")
                            }
                            // With no value, the last default option is preselected. Otherwise the
                            // option whose value matches is used, and index 0 is the fallback when
                            // nothing matches.
                            if (TextUtils.isEmpty(valueStr)) {
                                field.option?.forEachIndexed { index, option ->
                                    if (option.isDefault == true) {
                                        sel = index
                                    }
                                }
                            } else {
                                field.option?.forEachIndexed { index, option ->
                                    if (valueStr == option.value) {
                                        sel = index
                                    }
                                }
                            }
                            pvOptions.setPicker(data)
                            pvOptions.setSelectOptions(sel)
                            pvOptions.show()
                        } else if (field.type == FormFieldType.CHECKBOX.name) {
                            val data: ArrayList<String> = arrayListOf()
                            field.option?.forEach { option ->
                                data.add(option.value ?: "")
                            }
                            val sels: ArrayList<Int> = arrayListOf()
                            // Options already in the value are checked. Only when the value is
                            // empty are the default options checked instead.
                            if (field.value?.isNullOrEmpty() == false) {
                                field.option?.forEachIndexed { index, option ->
                                    if (field.value?.contains(option.value) == true) {
                                        sels.add(index)
                                    }
                                }
                            } else {
                                field.option?.forEachIndexed { index, option ->
                                    if (option.isDefault==true) {
                                        sels!!.add(index)
                                    }
                                }
                            }
                            val menu = MultiChoicePicker
                                .Builder(this@PatrolFormActivity,
                                    object : MultiChoicePicker.OnMultiSelectedListener{
                                        // Rebuilds the value from the confirmed indexes, in the
                                        // order the picker returns them.
                                        override fun onMultiSelected(checkedIndexList: List<Int>) {
                                            field.value?.clear()
                                            checkedIndexList.forEach {
                                                field.value?.add(field.option!![it].value ?: "")
                                            }
                                            notifyItemChanged(position)
                                        }
                                    })
                                    .setPicker(data)
                                    .setSelection(sels)
                                    .build()
                            menu?.show()
                        }
                    }
                } else if (holder is SignatureFieldHolder) {
                    holder.clearIv.setOnClickListener {
                        field.value?.clear()
                        notifyItemChanged(position)
                    }
                    // The image is the screen width minus 30 dp wide, and its height uses the
                    // width-to-height ratio of the screen. Example: on a 1080x2340 screen where
                    // dip2px(30f) gives 90, the size is 990 by 990*1080/2340 = 456 in integer
                    // math.
                    val widthPixels: Int = MyApp.mDisplayMetrics.widthPixels
                    val heightPixels: Int = MyApp.mDisplayMetrics.heightPixels
                    val targetHeight =
                        (widthPixels - this@PatrolFormActivity.dip2px(30f)) * widthPixels / (heightPixels)
                    holder.signatureIv.layoutParams = RelativeLayout.LayoutParams(
                        widthPixels - this@PatrolFormActivity.dip2px(30f),
                        targetHeight
                    )
                    // The first value entry is the signature's URI string; with no value, the
                    // image is cleared and the clear button hidden.
                    if (field.value?.isNullOrEmpty() == false) {
                        this@PatrolFormActivity.commonImgLoad(
                            holder.signatureIv,
                            Uri.parse(field.value!![0]), noCrop = true
                        )
                        holder.clearIv.visibility =
                            if (field.required == false) View.VISIBLE else View.GONE
                    } else {
                        holder.signatureIv.setImageURI(null)
                        holder.clearIv.visibility = View.GONE
                    }
                    holder.signatureIv.setOnClickListener {
                        val intent =
                            Intent(this@PatrolFormActivity, SignatureActivity::class.java)
                        intent.putExtra("EXTRA_TITLE", field.name ?: "")
                        // The callback captures this row's field and position. It is replaced on
                        // every tap and read by signatureLauncher when the result comes back.
                        onSignatureResult = { result: ActivityResult ->
                            if (result.resultCode == Activity.RESULT_OK) {
                                // On RESULT_OK the old signature is dropped even if the result
                                // carries no URL, which leaves the field empty.
                                field.value?.clear()
                                result.data?.getStringExtra("EXTRA_SIGNATURE_URL")?.let { url ->
                                    field.value?.add(url)
                                }
                                notifyItemChanged(position)
                            }
                        }
                        signatureLauncher.launch(intent)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun getItemViewType(position: Int): Int {
            val type = data[position].type
            // The field type must be the exact name of a FormFieldType constant; any other value,
            // including null mapped to "", makes valueOf throw.
            return FormFieldType.valueOf(type ?: "").ordinal
        }

    }

    /**
     * Base for all three row holders. It holds the required marker and field name views that
     * onBindViewHolder sets through a cast.
     */
    open class FieldHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val requiredTv: TextView = itemView.findViewById(R.id.field_required)
        val nameTv: TextView = itemView.findViewById(R.id.field_name)
    }

    /**
     * Row holding a single-line text input with a clear button.
     */
    class TextFieldHolder constructor(context: Context) :
        FieldHolder(
            LayoutInflater.from(context).inflate(R.layout.item_text_field, null)
        ) {
        val edittext: EditText = itemView.findViewById(R.id.field_input)
        /**
         * Remembers the listener attached in the last bind so the next bind can detach it.
         */
        var watcher: TextWatcher? = null
        val clearIv: ImageView = itemView.findViewById(com.kunteng.eye.R.id.clear_all)
    }

    /**
     * Row showing the joined selection; tapping it opens a single- or multi-choice picker.
     */
    class SelectFieldHolder constructor(context: Context) :
        FieldHolder(
            LayoutInflater.from(context).inflate(R.layout.item_select_field, null)
        ) {
        val selectTv: TextView = itemView.findViewById(R.id.field_select)
    }

    /**
     * Row showing a signature image with a clear button.
     */
    class SignatureFieldHolder constructor(context: Context) :
        FieldHolder(
            LayoutInflater.from(context).inflate(R.layout.item_signature_field, null)
        ) {
        val signatureIv: ImageView = itemView.findViewById(R.id.field_signature)
        val clearIv: ImageView = itemView.findViewById(com.kunteng.eye.R.id.clear_all)
    }
}
