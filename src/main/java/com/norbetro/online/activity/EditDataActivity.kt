/*
 * Shows the user's profile and lets them change their head image. The profile comes in as a
 * serialized "userInfo" extra and fills four rows. Tapping the head area opens a picture-choice
 * dialog, whose callback starts the chooser screen. The chosen image's path comes back through
 * onActivityResult and is uploaded on the IO dispatcher. The returned key then goes to alterHead,
 * which reports it to the server on a background thread. On success alterHead refreshes the shared
 * user info and reloads the avatar.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.base.MyConfig
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.util.OssHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.HorizontalLayoutView
import com.norbetro.online.widget.KotPicChooseDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_editdata.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class EditDataActivity : BaseAppCompatActivity(), View.OnClickListener, KotPicChooseDialog.KotPicChooseListener {

    var headName: String? = null
    private var mUserInfo: UserInfoModel? = null
    private var tempFile: File? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_editdata)
        mUserInfo = intent.getSerializableExtra("userInfo") as UserInfoModel?
        initView()
    }

    private fun initView() {
        // Each row shows a title and text only: its image is hidden and its right-side image
        // cleared.
        View_person_name.setTitle(resources.getString(R.string.mine_edit_person_name));
        View_person_name.setImageVisibility("GONE");
        View_person_name.setTxtRightImage(null)
        View_phone.setTitle(resources.getString(R.string.mine_edit_phone))
        View_phone.setImageVisibility("GONE");
        View_phone.setTxtRightImage(null)
        View_department.setTitle(resources.getString(R.string.mine_edit_department))
        View_department.setImageVisibility("GONE");
        View_department.setTxtRightImage(null)
        View_post.setTitle(resources.getString(R.string.mine_edit_position))
        View_post.setImageVisibility("GONE");
        View_post.setTxtRightImage(null)

        re_head_layout.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
        View_person_name.setOnClickListener(this)
        View_phone.setOnClickListener(this)
        View_department.setOnClickListener(this)
        View_post.setOnClickListener(this)

        setData()
    }

    /**
     * Makes the request synchronously inside doAsync, so it runs off the main thread. Only toasts
     * and image loading go back through uiThread. A non-200 response and any thrown exception both
     * end in the same failure toast. On success the avatar is reloaded from DataManager's user
     * info rather than from the key sent.
     */
    internal fun alterHead(headImgKey: String) {
        doAsync {
            val bean = HeadBean(headImgKey)
            val call = RetrofitManager.getRetrofitService().AlterUserHead(RetrofitManager.switchModelToBody(bean))
            try {
                val response = call.execute()
                if (response.code() != 200)
                    uiThread {
                        koToast(resources.getString(R.string.toast_head_upload_faild))
                    }
                else {
                    DataManager.getInstance().getUserInfo();
                    uiThread {
                        commonImgLoad(iv_head, DataManager.getInstance().mUserInfo?.faviconUrl, true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                uiThread {
                    koToast(resources.getString(R.string.toast_head_upload_faild))
                }
            }

        }
    }




    /**
     * Fills the rows only when a profile was passed; otherwise they keep their defaults.
     */
    private fun setData() {
        mUserInfo?.run {
            View_person_name.setTxt(nickname ?: "")
            View_phone.setTxt(mobile ?: "")
            val builder = StringBuilder()
            // Joins role names with commas. For roles "Admin" and "Staff" the post row shows
            // "Admin,Staff". A comma goes before every role that does not equal the first one.
            // Null roles leave the row empty.
            for (rolesBean in roles?: ArrayList<UserInfoModel.RolesBean>()) {
                if (roles?.first() != rolesBean) {
                    builder.append(",")
                }
                builder.append(rolesBean.name)
            }
            // The department name is looked up in nameMap by departmentId; a missing map, id or
            // entry gives an empty text.
            View_department.setTxt(nameMap?.get((departmentId ?: "")) ?: "")

            View_post.setTxt(builder.toString())

            faviconUrl?.run {
                commonImgLoad(iv_head, this, true)
            }
        }

    }

    override fun onClick(v: View?) {
        // A null view throws here. Only the head layout has a branch, so clicks on the other
        // registered views do nothing.
        when (v!!.id) {
            R.id.re_head_layout -> {
                if (tempFile == null || !tempFile!!.exists()) {
                    // A new timestamped .jpg path under external storage is made only when there
                    // is none yet or its file no longer exists.
                    tempFile = File(Environment.getExternalStorageDirectory(),
                        MyConfig.PATH_CACHE_IMAGE + System.currentTimeMillis() + ".jpg")
                }
                val dia = KotPicChooseDialog(this)
                dia.setLis(this)
                dia.selectFromOldGallery(true)
                dia.show()
            }
        }
    }

    override fun jumpAndChoose(type: Int) {
        KotPicChooseActivity.chooseImgWithExtra(this, type, 103, 1)
    }


    /**
     * Results that are not RESULT_OK, and request codes other than the two below, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // result codes of the picture chooser (gallery / camera)
                6666,
                8888 -> {
                    // A missing "ANS_IMG_PATH" extra skips the upload entirely.
                    val extra = data?.getStringExtra("ANS_IMG_PATH")
                    extra?.run {
                        // The upload runs on the IO dispatcher. A null key from the upload is
                        // reported as a failed upload and does not reach alterHead.
                        lifecycleScope.launch {
                            val result = withContext(Dispatchers.IO) {
                                OssHelper.getInstance().CommtentuploadFavicon(this@run)
                            }
                            if (result == null)
                                koToast(resources.getString(R.string.toast_head_upload_faild))
                            else
                                alterHead(result)

                        }
                    }

                }
            }

        }
    }

    /**
     * Converted by switchModelToBody into the request body for the head change, carrying the
     * uploaded key as faviconKey.
     */
    data class HeadBean(var faviconKey: String);

}
