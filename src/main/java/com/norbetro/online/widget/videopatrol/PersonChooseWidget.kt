/*
 * Shows the chosen contacts as a horizontal RecyclerView of equal-width tiles, with an optional
 * trailing tile for adding a contact. setChoosedPersons rebuilds the shared contactList from ids
 * resolved through DataManager, then waits for layout to size the tiles and refresh the adapter.
 * The inner adapter reads the widget's contactList, flags and fixed list directly, and reports add
 * and delete taps through PersonChooseListener. The flags and the max count are read when
 * setChoosedPersons runs, so they must be set before it to decide whether the add tile appears.
 */
package com.norbetro.online.widget.videopatrol

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.ContactListModel
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.person_choose_hor.view.*

class PersonChooseWidget @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val showCount = 5 //列表显示数量
    private var itemWidth: Int = 0  //item显示的宽度
    private var adapter: ContactRecyclerAdapter? = null

    // -1 means no limit, because the add-tap check is skipped entirely when the value is -1.
    private var maxChooseCount = -1  //最大展示元素个数，1的时候 只展示已选择的收信人
    private var lis: PersonChooseListener? = null
    // When an add tile is present it is the last entry, so contactList.size - 1 is the number of
    // real contacts.
    private var contactList = ArrayList<ItemBean>()
    var addOnly = false //add模式新增的时候 恢复默认的fix contact
    var needUpdate = true //control delet item 

    var editAble = true //是否可以编辑
    var addable = true //是否可以新增联系人
    private var fixedContactList: ArrayList<String>? = null //不能删除的节点

    init {
        initView()
    }

    fun setMaxCount(max: Int) {
        maxChooseCount = max
    }

    fun setMyListener(ls: PersonChooseListener) {
        lis = ls
    }

    fun getFixedPersons(): List<String> {
        return fixedContactList ?: listOf()
    }

    // Applies only in addOnly mode and only once; after the first call the fixed list exists and
    // later calls are ignored.
    fun trySetFixedPersons(persons: List<String>) {
        if (addOnly && fixedContactList == null) {
            fixedContactList = ArrayList()
            fixedContactList?.addAll(persons)
        }
    }

    fun setChoosedPersons(choosePersonIdList: List<String>) {
        contactList.clear()
        var i = 0
        choosePersonIdList.forEach {
            // Only the first 1000 ids are added; return@forEach skips the rest one by one rather
            // than leaving the loop.
            if (++i > 1000)
                return@forEach
            contactList.add(ItemBean(DataManager.getInstance().findContactByUUid(it), false))
        }
        //add gen view 
        if ((maxChooseCount == 1 && contactList.size == 1) || (!editAble || !addable) && !addOnly) {

        } else {
            // The add tile is appended unless exactly one contact fills a max of 1, or editing or
            // adding is off outside addOnly mode. For example, editAble false with addOnly false
            // gives no tile, while addOnly true still adds it.
            contactList.add(ItemBean(ContactListModel(), true))
        }
        // Posting waits until the RecyclerView has been measured, so its width is known. A 500 px
        // width gives itemWidth 100, and until then tiles are bound with width 0.
        contact_recycler_view.post {
            //列表显示
            itemWidth = contact_recycler_view.width / showCount
            adapter?.notifyDataSetChanged()
        }
    }

    private fun initView() {
        widgetInflate(R.layout.person_choose_hor)

        contact_recycler_view.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // Gives an empty widget a visible add button before setChoosedPersons is ever called.
        contactList.add(ItemBean(ContactListModel(), true)) // 添加一个生成按钮
        adapter = ContactRecyclerAdapter()
        contact_recycler_view.adapter = adapter
    }

    interface PersonChooseListener {
        fun addPerson() //点击新增人员
        fun onPersonDelet(position: Int, uuid: String) //删除人员
    }

    data class ItemBean(var personModel: ContactListModel, var isEditItem: Boolean = false)

    inner class ContactRecyclerAdapter : RecyclerView.Adapter<ContactRecyclerAdapter.ContactHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
            return ContactHolder(LayoutInflater.from(context).inflate(R.layout.item_person_choose, parent, false))
        }

        override fun getItemCount(): Int {
            return contactList.size
        }

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {

            holder.baseLay?.layoutParams = RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

            val bean = contactList[position]

            val contact = bean.personModel
            if (bean.isEditItem) {
                holder.deletIcon?.visibility = View.GONE
                holder.userNameTxt?.text = context.getString(R.string.add)
                context.commonImgLoad(holder.userIcon, R.mipmap.add_user)
            } else {
                // With a fixed list, the argument depends only on whether contact.id is in it;
                // editAble is used only when no fixed list exists.
                holder.deletIcon?.setGone(fixedContactList?.let { !it.contains(contact.id) } ?: editAble)
                holder.userNameTxt?.text = contact.nickname
                context.commonImgLoad(holder.userIcon, contact.faviconUrl, defaultRes = R.mipmap.defalut_p_icon)
            }

            holder.baseLay?.setOnClickListener {
                if (bean.isEditItem) {
                    // With maxChooseCount 3 and three contacts plus the add tile, size 4 - 1 >= 3
                    // shows the limit toast instead of calling the listener.
                    if (maxChooseCount != -1 && contactList.size - 1 >= maxChooseCount)
                        context.koToast(String.format(context.getString(R.string.rich_max_size), maxChooseCount))
                    else lis?.addPerson()
                }
            }
            // The position is captured at bind time. With needUpdate false the list is left
            // unchanged here, and the listener gets an empty uuid when it is null.
            holder.deletIcon?.setOnClickListener {
                if (needUpdate)
                    contactList.removeAt(position)
                lis?.onPersonDelet(position, contact.uuid ?: "")
                notifyDataSetChanged()
            }
        }

        inner class ContactHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var baseLay: RelativeLayout? = itemView.findViewById<View>(com.kunteng.eye.R.id.base_lay) as RelativeLayout
            var userIcon: ImageView? = itemView.findViewById<View>(R.id.user_icon) as ImageView
            var deletIcon: ImageView? = itemView.findViewById<View>(R.id.delet_btn) as ImageView
            var userNameTxt: TextView? = itemView.findViewById<View>(R.id.user_name) as TextView
        }
    }

    // Property forms of getFixedPersons/setMaxCount/setMyListener, as the screens also call them.
    val fixedPersons: List<String>
        // The JvmName avoids a JVM signature clash with the explicit getFixedPersons method of the
        // same name.
        @JvmName("fixedPersonsValue") get() = getFixedPersons()

    var maxCount: Int
        get() = maxChooseCount
        // The rename keeps the generated setter from clashing with the explicit setMaxCount
        // method.
        @JvmName("assignMaxCount") set(value) = setMaxCount(value)

    var myListener: PersonChooseListener?
        get() = lis
        // The value is assigned directly, like setMyListener, and the JvmName avoids the same
        // setter clash.
        @JvmName("assignMyListener") set(value) {
            lis = value
        }
}
