/*
 * Shows a store's manager and patrol executors as a callable contact list with an alphabetical
 * side index. The store model arrives as a serializable intent extra. setUpViewAndData runs
 * initView, initData and initListener in that order, so the adapter exists before initContact
 * fills the shared contacts list and notifies it. The side bar's letters come from that same list.
 * Tapping a contact asks for CALL_PHONE before dialling.
 */
package com.norbetro.online.activity.filter

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.collection.ArraySet
import androidx.recyclerview.widget.LinearLayoutManager
import com.norbetro.online.R
import com.norbetro.online.adapter.ContactFilterAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.model.task.StoreDetailForShopTourModel
import com.norbetro.online.permission.PermissionUtils
import com.norbetro.online.permission.request.RequestPermissions
import com.norbetro.online.util.koToast
import com.norbetro.online.util.refreshFirstState
import com.norbetro.online.util.sortListBySortBase
import kotlinx.android.synthetic.main.activity_store_contact_fitler.*

class StoreContactFilterActivity : BaseAppCompatActivity() {
    private lateinit var adapter: ContactFilterAdapter
    private var data: StoreDetailForShopTourModel? = null
    // The adapter is given this list by reference, so initContact changes it in place and then
    // calls notifyDataSetChanged instead of handing over a new list.
    private val contacts = arrayListOf<ContactFilterAdapter.Contact>()
    // ArraySet keeps each sortLetters value once, so two contacts under the same letter give a
    // single side-bar entry.
    private val indexItems = ArraySet<String>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_store_contact_fitler)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        // data stays null when the extra is missing, and the cast throws if the extra is some
        // other Serializable type.
        intent.getSerializableExtra(CONTACT_DATA)?.apply {
            data = this as StoreDetailForShopTourModel
        }

        tb_title.setTitle(data?.nameMap?.get(data?.storeId) ?: getString(R.string.str_store_contact))
        initContact()
    }

    private fun initView() {
        // data is still null here, so this shows the str_store_contact fallback until initData
        // sets the title again.
        tb_title.setTitle(data?.nameMap?.get(data?.storeId) ?: getString(R.string.str_store_contact))
        rv_list.layoutManager = LinearLayoutManager(this)
        adapter = ContactFilterAdapter(this, contacts)
        rv_list.adapter = adapter
    }

    private fun initListener() {
        side_bar.setOnSelectIndexItemListener { index ->
            val firstIndex = contacts.indexOfFirst {
                index == it.sortLetters
            }
            // Scrolls to the contact that carries the tapped letter and is flagged isSortFirst.
            contacts.first {
                index == it.sortLetters && it.isSortFirst
            }.apply {
                rv_list.scrollToPosition(contacts.indexOf(this))
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val requestPermissions = RequestPermissions.getInstance().requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), PermissionUtils.ResultCode1)
            if (contacts[position].phone.isNotEmpty()) {
                if (requestPermissions) {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:" + contacts[position].phone)
                    startActivity(intent)
                }
            } else {
                this.koToast(getString(R.string.no_phone_number))
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which a caller must put a StoreDetailForShopTourModel.
         */
        const val CONTACT_DATA = "CONTACT_DATA"
    }

    private fun initContact() {
        data?.apply {
            // The store manager goes first, with the third constructor argument set to true. Null
            // names or phones become empty strings, which the click handler treats as having no
            // number.
            contacts.add(ContactFilterAdapter.Contact(storeManagerName ?: "", storeManagerPhone ?: "", true))
            patrolExecutors.forEach {
                val contact = ContactFilterAdapter.Contact(it.executorName ?: "", it.phone ?: "")
                contacts.add(contact)
            }
        }

        contacts.forEach {
            indexItems.add(it.sortLetters)
        }

        side_bar.setIndexItems(*indexItems.toTypedArray())

        contacts.sortListBySortBase()
        contacts.refreshFirstState()

        adapter.notifyDataSetChanged()
    }
}
