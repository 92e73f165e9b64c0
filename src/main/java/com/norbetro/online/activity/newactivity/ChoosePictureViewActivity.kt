/*
 * Shows a full-screen, swipeable gallery of face images passed in through the intent, and lets the
 * user mark or unmark the face on the current page. initView copies the extras into mDataList (all
 * candidates) and mHeadList (already chosen), then binds MyImageAdapter to the pager, whose
 * listener keeps currentPosition, the counter text and the selection icon in step. Marking goes
 * through checkHeadInfo, which asks the server on a background thread before adding the face.
 * Unmarking is local only. The back button returns both lists to the caller.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norbetro.online.R
import com.norbetro.online.widget.MyViewPager
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.model.HeadModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.member.ToStoreModel
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.activity_choosepicview.*
import org.jetbrains.anko.act
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.uiThread
import retrofit2.Response
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher
import java.io.Serializable

class ChoosePictureViewActivity : BaseActivity() {

    private var urls: List<String>? = null
    private var adapter: MyImageAdapter? = null
    /**
     * Index of the visible page. It also indexes mDataList, so mDataList must hold one entry per
     * url in the same order.
     */
    private var currentPosition: Int = 0

    var mHeadList: ArrayList<HeadModel> = ArrayList()
    var mDataList: ArrayList<HeadModel> = ArrayList()
    var customerbean: ToStoreModel? = null
    /**
     * Starts at mHeadList.size and moves by one on each mark or unmark, so the cap check does not
     * have to recount the list.
     */
    var mHeadSelectedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choosepicview)
        initView()
        initLisener()
        // Runs after initView so the icon matches the start page given by "index".
        setChoosePic()
    }

    private fun initView() {

        // Can be null, in which case the server check is sent a null store id.
        customerbean = intent.getSerializableExtra("customerbean") as ToStoreModel?

        val serializableExtra = intent.getSerializableExtra("headerdata") as ArrayList<*>?
        serializableExtra!!.forEach {
            // Both list extras are required: a missing extra fails the !!, and an element of
            // another type fails the cast.
            mDataList.add(it as HeadModel)
        }

        val serializableExtra1 = intent.getSerializableExtra("headers") as ArrayList<*>?
        serializableExtra1!!.forEach {
            mHeadList.add(it as HeadModel)
        }

        currentPosition = intent.getIntExtra("index", 0)
        urls = intent.getStringArrayListExtra("pics")
        mHeadSelectedCount = mHeadList.size
        adapter = MyImageAdapter(urls!!, act)
        findViewById<MyViewPager>(R.id.ViewPager)?.adapter = adapter
        // false jumps straight to the start page without a scroll animation.
        findViewById<MyViewPager>(R.id.ViewPager)?.setCurrentItem(currentPosition, false)

        // The counter is one-based; for example, index 2 with 5 urls shows "3/5".
        text.text = (currentPosition + 1).toString() + "/" + urls!!.size

        findViewById<MyViewPager>(R.id.ViewPager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPosition = position
                text.text =
                    (currentPosition + 1).toString() + "/" + urls?.size
                setChoosePic()
            }
        })
    }

    private fun initLisener() {
        action_back.setOnClickListener {
            val intent = Intent()
            // The lists go back as RESULT_OK extras. Each model's isChecked flag reflects the
            // choices made here.
            intent.putExtra("head_list", mHeadList as Serializable)
            intent.putExtra("data_list", mDataList as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        ll_choose.setOnClickListener {
            try {
                // An index outside mDataList throws here. The catch below only prints it, so the
                // tap does nothing.
                val headModel = mDataList.get(currentPosition)

                if (headModel.isChecked) {
                    headModel.isChecked = false
                    mHeadSelectedCount--
                    mHeadList.removeAll { it.faceImgUrl == headModel.faceImgUrl }
                    iv_choose?.imageResource = R.mipmap.choosepic_pic_off
                } else {
                    checkHeadInfo(headModel)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setChoosePic() {
        val headModel = mDataList.get(currentPosition)
        iv_choose?.imageResource = if (headModel.isChecked) R.mipmap.choosepic_pic_on else R.mipmap.choosepic_pic_off
    }


    // Checks the face with the server before marking it as selected
    private fun checkHeadInfo(bean: HeadModel) {
        // The dialog is closed first thing on the UI thread, on both the success and the failure
        // path.
        showWaitDialog()

        doAsync {
            val service =
                RetrofitManager.getRetrofitService()
            val head = HeadRegisterActivity.CheckHead()
            val customerId = customerbean?.storeId
            head.iconKey = bean.faceKey
            head.iconUrl = bean.faceImgUrl
            val call = service.CheckHeadInfo(RetrofitManager.switchModelToBody(head), customerId)
            val response: Response<String>
            var result: CommonResp<*>? = null
            var isSucceed = false
            try {
                response = call.execute()
                result = RetrofitManager.transFormer(response)
                // On any exception isSucceed stays false and result may stay null, which leads to
                // the generic error toast.
                isSucceed = result!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                try {
                    it.cancelDialog()
                    if (isSucceed) {
                        try {
                            // The cap is applied only after the server approves. With 5 faces
                            // already chosen, the request is still sent, but the face is refused.
                            if(it.mHeadSelectedCount >= MAX_SELECT_COUNT) {
                                koToast(it.getResources().getString(R.string.toast_choose_head_max))
                                return@uiThread
                            }
                            bean.isChecked = true
                            it.mHeadSelectedCount++
                            it.mHeadList.add(bean)
                            iv_choose?.imageResource = R.mipmap.choosepic_pic_on
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        var string = result?.getErrorDescription()
                        // Covers both a missing description and one that reads as the text "null".
                        if ("null" == string || TextUtils.isEmpty(string)) {
                            string = resources.getString(R.string.toast_get_data_faild)
                        }
                        koToast(string.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds one zoomable PhotoView per url and loads it with Glide. Tapping a photo finishes the
     * activity without calling setResult, so the caller gets no list extras that way.
     */
    class MyImageAdapter(
        private val imageUrls: List<String>?,
        private val activity: Activity
    ) :
        PagerAdapter() {

        override fun getCount(): Int {
            return imageUrls?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = PhotoView(activity)
            try {
                val url = imageUrls!![position]
                //Glide
                Glide.with(activity)
                    .load(url)
                    .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .encodeQuality(90)
                    )
                    .into(imageView)
                // If anything earlier in this block throws, the view is still returned but never
                // added to the container.
                container.addView(imageView)

                //photoview
                imageView.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
                    override fun onPhotoTap(view: View?, x: Float, y: Float) {
                        activity.finish()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            // Reporting POSITION_NONE makes the pager rebuild every page whenever the adapter is
            // told its data changed.
            return POSITION_NONE
        }

    }

    companion object {
        /**
         * Upper limit on chosen faces, compared against mHeadSelectedCount.
         */
        const val MAX_SELECT_COUNT: Int = 5
    }
}
