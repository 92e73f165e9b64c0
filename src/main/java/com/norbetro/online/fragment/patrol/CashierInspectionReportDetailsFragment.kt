/*
 * Shows the details of one cashier inspection report by filling the inflated layout from two
 * LiveData streams of a ViewModel shared with the host activity. The report-details stream sets
 * the status tag, the ticket fields, the system processing time and the rule-recognition list. The
 * extra-details stream sets the remark, the horizontal receipt image strip and the manual
 * verification list. Each list section starts with a placeholder text; the placeholder is hidden
 * and its RecyclerView shown only when the matching data is non-null. Views are looked up through
 * requireView on every update, which works because both observers are bound to the view lifecycle.
 */
package com.norbetro.online.fragment.patrol

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.adapter.report.CashierInspectionRecordAdapter
import com.norbetro.online.adapter.report.CashierInspectionResultsAdapter
import com.norbetro.online.adapter.report.CashierInspectionResultsImagesAdapter
import com.norbetro.online.base.BaseAndroidXFragment
import com.norbetro.online.retrofit.model.CashInsRepDetails
import com.norbetro.online.retrofit.model.CashierExtraDetailsModel
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.SystemResult
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.viewmodel.CashierInspectionReportDetailsVM
import com.norbetro.online.widget.decoration.ListSpacingItemDecoration

/**
 * Adapters are rebuilt on each emission, so these lateinit fields always hold the adapter from the
 * latest update that had data.
 */
class CashierInspectionReportDetailsFragment : BaseAndroidXFragment<CashierInspectionReportDetailsVM>() {

    private lateinit var systemResultsAdapter:CashierInspectionResultsAdapter<SystemResult>
    private lateinit var manualResultsAdapter: CashierInspectionRecordAdapter
    private lateinit var imageAdapter: CashierInspectionResultsImagesAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cashier_ins_rep_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initVM() {
        // Scoping the ViewModel to the activity gives this fragment the same instance the activity
        // and its other fragments use, so data loaded there reaches this screen.
        viewModel = ViewModelProvider(requireActivity()).get(CashierInspectionReportDetailsVM::class.java)
    }

    override fun observeData() {
        super.observeData()
        // LiveData hands its latest value to a new observer, so a recreated view is refilled
        // without another load.
        viewModel.detailsData.observe(viewLifecycleOwner, Observer<CashInsRepDetails> { data ->
            initView(data)
        })
        viewModel.cashierData.observe(viewLifecycleOwner,Observer<CashierExtraDetailsModel>{ data ->
            refreshManualResultView(data)
        })
    }

    private fun initView(data: CashInsRepDetails) {

        // Any other status leaves the tag as the layout defines it.
        when(data.status){
            "COMMITTED" -> {
                requireView().findViewById<TextView>(R.id.tv_cashier_details_title_tag).apply {
                    setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.green_4CAF50))
                    text = getString(R.string.details_complete)
                }
            }
            "VALIDATING" ->{
                requireView().findViewById<TextView>(R.id.tv_cashier_details_title_tag).apply {
                    setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.text_FFAA06_color))
                    text = getString(R.string.str_processing)
                }
            }
        }

        // Missing fields show "--", except the store name, which is looked up in nameMap by
        // storeId and falls back to an empty string.
        requireView().findViewById<TextView>(R.id.tv_cashier_details_title)
            .text = data.name ?: "--"
        requireView().findViewById<TextView>(R.id.tv_cashier_details_ticket_num)
            .text = data.ticketNo ?: "--"
        requireView().findViewById<TextView>(R.id.tv_cashier_details_ticket_date)
            .text = if(data.purchaseTime != null) DateUtils.longToString(data.purchaseTime!!,"yyyy-MM-dd HH:mm:ss") else "--"
        requireView().findViewById<TextView>(R.id.tv_cashier_details_warning_store)
            .text = data.paymentType ?: "--"
        requireView().findViewById<TextView>(R.id.tv_cashier_details_member_num)
            .text = data.memberCardNo ?: "--"
        requireView().findViewById<TextView>(R.id.tv_cashier_details_receipt_store)
            .text = data.nameMap?.get(data.storeId) ?: ""
        requireView().findViewById<TextView>(R.id.tv_cashier_details_receipt_saler)
            .text = data.seller ?: "--"
        requireView().findViewById<TextView>(R.id.tv_cashier_details_receipt_cashier)
            .text = data.cashier ?: "--"

        //前处理
        requireView().findViewById<TextView>(R.id.tv_system_processing_time).apply {
            // This keeps the layout's label and swaps only its "--" part for the formatted time. A
            // later call finds no "--" and leaves the first time in place.
            textViewReplace(this, if(data.detail?.systemProcessTime != null) DateUtils.longToString(data.detail?.systemProcessTime!!,"yyyy-MM-dd HH:mm:ss") else "--")
        }
        //规则识别
        data.detail?.systemResults?.let {
            systemResultsAdapter = CashierInspectionResultsAdapter<SystemResult>(it,requireContext())
            requireView().findViewById<RecyclerView>(R.id.rv_system_processing_results).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = systemResultsAdapter
            }
            requireView().findViewById<TextView>(R.id.tv_no_system_processing_results).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_system_processing_results).visibility = View.VISIBLE
        }

    }

    private fun refreshManualResultView(data:CashierExtraDetailsModel){

        // A null or empty description hides the whole remark row. Nothing here makes it visible
        // again, so it stays hidden for the life of this view.
        if(TextUtils.isEmpty(data.purchaseRecord?.description)){
            requireView().findViewById<LinearLayout>(R.id.cashier_details_receipt_remark_lay).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_cashier_details_receipt_remark)
                .text = data.purchaseRecord?.description ?: "--"
        }

        // The same list feeds both the adapter and the photo viewer, so a clicked position indexes
        // the matching URL.
        val images = ArrayList<String>().apply {
            addAll(packOriginImgList(data.purchaseRecord))
        }
        // A non-null record shows the strip even when it has no image URLs, which leaves an empty
        // list in place of the placeholder.
        data.purchaseRecord?.let{
            imageAdapter = CashierInspectionResultsImagesAdapter(images,requireContext())
            requireView().findViewById<RecyclerView>(R.id.rv_inspection_results_img).apply {
                layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL,false)
                adapter = imageAdapter
                // RecyclerView keeps its decorations when the adapter is replaced, so this check
                // stops the 10dp spacing from stacking on each refresh.
                if(itemDecorationCount == 0) addItemDecoration(ListSpacingItemDecoration(dip2px(context,10f)))
            }
            requireView().findViewById<TextView>(R.id.tv_no_inspection_img).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_inspection_results_img).visibility = View.VISIBLE
        }

        // The check is needed because imageAdapter is lateinit. If an earlier update built it and
        // this one had no record, the listener is set on that earlier adapter with this call's
        // images.
        if(::imageAdapter.isInitialized){
            imageAdapter.setOnItemClickListener { adapter, view, position ->
                PhotoViewActivity.gotoPhotoView(requireActivity(), position, images)
            }
        }

        data.verifyRecord?.let {
            // A missing nameMap becomes an empty map, so the adapter always receives a non-null
            // map.
            manualResultsAdapter = CashierInspectionRecordAdapter(
                it,
                requireContext(),
                data.nameMap ?: emptyMap()
            )
            requireView().findViewById<RecyclerView>(R.id.rv_manual_processing_results).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = manualResultsAdapter
            }
            requireView().findViewById<TextView>(R.id.tv_no_manual_processing_results).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_manual_processing_results).visibility = View.VISIBLE
        }


    }

    /**
     * A null string leaves the text unchanged. Otherwise every "--" in the current text is
     * replaced, with case-sensitive matching.
     */
    private fun textViewReplace(v: TextView, s: String?) {
        s?.let {
            v.text = v.text.toString().replace("--", s, false)
        }
    }

    /**
     * Prefers the ticketImageUrls list and uses the single ticketImageUrl only when that list is
     * null or empty. A null record or a record with neither field gives an empty list. For
     * example, a record with two list URLs and one single URL yields just the two list URLs.
     */
    private fun packOriginImgList(currentDetails: CashierPollDetailsModel?): List<String>{
        return ArrayList<String>().apply {
            if(currentDetails != null){
                if(currentDetails.ticketImageUrls != null && currentDetails.ticketImageUrls!!.isNotEmpty()) {
                    currentDetails.ticketImageUrls!!.let { list ->
                        list.forEach {
                            add(it)
                        }
                    }
                } else if(!TextUtils.isEmpty(currentDetails.ticketImageUrl)){
                    add(currentDetails.ticketImageUrl!!)
                }
            }
        }
    }
}
