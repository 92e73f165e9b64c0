/*
 * Shows the signed-in user's nickname, roles and avatar above a menu of setting rows, and sends
 * every row click through one onClick dispatcher. initView sets each row's title and icon and
 * registers the listeners, then calls setData, which reads the user from DataManager; onStart
 * calls setData again. Logout and cache clearing run their blocking work on the IO dispatcher
 * inside lifecycleScope, then return to the main thread for dialogs, toasts and navigation. The
 * language picker relaunches MainActivity so screens are rebuilt with the chosen language.
 */
package com.norbetro.online.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.activity.AboutActivity
import com.norbetro.online.activity.AlterPwdActivity
import com.norbetro.online.activity.EditDataActivity
import com.norbetro.online.activity.IdeaActivity
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.activity.newactivity.ConfigActivity
import com.norbetro.online.base.MainPageRecordBaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.jpush.TagAliasOperatorHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.util.multilanguage.MultiLanguageManager

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MineFragment: MainPageRecordBaseFragment(), View.OnClickListener {

	/**
	 * Snapshot of DataManager's user, replaced on each setData; it is passed to EditDataActivity
	 * as a Serializable extra and may be null there.
	 */
	private var mUserInfo: UserInfoModel? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflated without a parent, so the root's own layout_ attributes are not applied against
		// the container.
		return inflater.inflate(R.layout.fragment_mine, null)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initView()
	}

	private fun initView() {
		currentFragmentName = "MineFragment"
		// The nickname comes from shared preferences, not from mUserInfo, so it shows even when
		// DataManager has no user.
		tv_name.text = SPHelper.getStringValue("USERNICKNAME")

		activity?.let {
			View_alter_pwd.setTitle(it.getString(R.string.mine_alter_pwd))
			View_alter_pwd.setImage(R.mipmap.mine_alter_pwd_icon)

			// The About row and its divider appear, and get a click listener, only when this
			// resource flag is true; otherwise the View_about_norbetro branch in onClick never
			// runs.
			if (resources.getBoolean(R.bool.config_showAbout)) {
				View_about_norbetro_line.visibility = View.VISIBLE
				View_about_norbetro.visibility = View.VISIBLE
				View_about_norbetro.setTitle(it.getString(R.string.mine_about_norbetro))
				View_about_norbetro.setImage(R.mipmap.mine_about_yungding_icon)
				View_about_norbetro.setOnClickListener(this)
			}

			View_idea.setTitle(it.getString(R.string.mine_idea))

		}
		View_idea.setImage(R.mipmap.mine_idea_icon)
		cache_clear.setTitle(resources.getString(R.string.mine_clean_cache) ?: "")
		cache_clear.setImage(R.mipmap.mine_clear_cache)
		config_wt.setTitle(resources.getString(R.string.mine_setting))
		config_wt.setImage(R.drawable.config)
		switch_language.setTitle(getString(R.string.str_language))
		switch_language.setImage(R.drawable.language_switch)
		config_wt.visibility = View.VISIBLE
		divider_of_wt.visibility = View.VISIBLE
		View_exit_login.setTitle(resources.getString(R.string.mine_exit_login))
		View_exit_login.setImage(R.mipmap.mine_exit_login_icon)
		View_exit_login.visibility = View.GONE

		re_person_data.setOnClickListener(this)
		View_alter_pwd.setOnClickListener(this)
		View_idea.setOnClickListener(this)
		View_exit_login.setOnClickListener(this)
		cache_clear.setOnClickListener(this)
		config_wt.setOnClickListener(this)
		switch_language.setOnClickListener(this)

		setData()


	}

	private fun changeLanguage(){
		// The callback's first argument is the selected index, so the list order below defines the
		// language codes: 0 is automatic, 1 simplified Chinese, 2 English; picking English passes
		// 2.
		val picker = PickerViewHelper.buildPicker(requireContext())
		{ o1, _, _, _ ->
			MultiLanguageManager.updateLanguage(o1)
			//重启mainActivity
			val intent = Intent(activity, MainActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			startActivity(intent)
		}

		val list = arrayListOf<String>()
		list.add(getString(R.string.setting_language_auto))
		list.add(getString(R.string.setting_simplified_chinese))
		list.add(getString(R.string.setting_language_english))
		// The picker takes a list of Any, so the String list is cast rather than copied.
		picker.setPicker(list as MutableList<Any>? )
		// Preselects the current language type, which must use the same indices as the list above.
		picker.setSelectOptions(MultiLanguageManager.getLanguageType())
		picker.show()
	}

	private fun logOut(){
		// The logout call runs on IO; only after it returns are the login tag cleared,
		// LoginActivity started with update=false and this activity finished.
		lifecycleScope.launch {
			withContext(Dispatchers.IO){
				LoginHelper.getInstance().logOut()
			}
			LoginHelper.getInstance().clearLoginTag(true)
			activity?.startActivity<LoginActivity>("update" to false)
			activity?.finish()
			koToast(resources.getString(R.string.mine_exit_login))
		}
	}

	private fun setData() {
		try {
			mUserInfo = DataManager.getInstance().mUserInfo

			if (mUserInfo != null) {
				var post = ""
				val roles = mUserInfo!!.roles
				// Joins role names with commas, e.g. roles "Admin" and "Viewer" give
				// "Admin,Viewer"; null or empty roles leave an empty string.
				if (roles != null && roles.size > 0) {
					for (i in roles.indices) {
						if (i == 0) {
							// A null role name makes this cast throw; the catch below then skips
							// the post text and avatar for this pass.
							post += roles[i].name as String
						} else {
							post += "," + roles[i].name as String
						}
					}

				}
				tv_post.text = post

				// The avatar loads only when a URL exists and the fragment is still attached to an
				// activity.
				if (mUserInfo!!.faviconUrl != null) {
					activity?.let {
						it.commonImgLoad(iv_head, mUserInfo!!.faviconUrl, true)
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	override fun onClick(v: View?) {
			when (v!!.id) {
				R.id.re_person_data -> {
					val intent = Intent(activity, EditDataActivity::class.java)
					intent.putExtra("userInfo", mUserInfo as Serializable?)
					startActivity(intent)
				}
				R.id.View_alter_pwd -> {
					activity!!.startActivity<AlterPwdActivity>()
				}
				R.id.View_idea -> {
					activity!!.startActivity<IdeaActivity>()
				}
				R.id.View_about_norbetro -> {
					activity!!.startActivity<AboutActivity>()
				}
				R.id.View_exit_login -> {
					// Any button tag other than LEFT counts as confirming; the push alias is
					// cleared before logout starts.
					MyDialog.comfirm(
						requireActivity(),
						activity?.getString(R.string.txt_hint),
						activity?.getString(R.string.txt_isexit),
						object : MyDialog.SureCallback {
							override fun onClick(tag: Int) {
								if (tag != MyDialog.SureCallback.LEFT) {
									TagAliasOperatorHelper.getInstance().clearAlis()
									logOut()
								}
							}

						})

				}
				R.id.cache_clear ->{
					// Shows the wait dialog, clears stored video captures and the cache directory
					// on IO, then reports the size clearCachDir returned divided by 1024*1024,
					// e.g. 5242880 becomes 5.
					lifecycleScope.launch {
						showWaitDialog()
						val apkSize = withContext(Dispatchers.IO){
							GreenDaoSQLUtils.getInstance().clearVideoCaptures()
							FileHelper.clearCachDir() / (1024 * 1024)
						}
						cancleDialog()
						// The "xx" placeholder in the string resource is replaced with the number
						// and "M ", e.g. "5M ".
						val message = resources.getString(R.string.you_clear_cache).replace("xx", apkSize.toString() + "M ")
						context?.toast(message)
					}
				}
				R.id.config_wt -> {
					startActivity(
						Intent(
							context,
							ConfigActivity::class.java
						)
					)
				}
				R.id.switch_language ->{
					changeLanguage()//更换语言
				}
			}

	}

	override fun onStart() {
		super.onStart()
		// Re-reading on every start keeps the role text and avatar in line with DataManager's
		// current user after returning from another screen.
		setData()
	}

	private fun getShareData(){
		// Runs on a background thread because execute() makes the request synchronously;
		// exceptions from the call or the response check are only printed.
		doAsync{
			val shareData = RetrofitManager.getRetrofitService().getShareData("1adaba00-9bec-11e9-8def-719a93a51979")
			try {
				val response = shareData.execute()
				RetrofitManager.transFormer(response).isSucceed()
			}catch (e:Exception){
				e.printStackTrace()
			}
		}
	}
}
