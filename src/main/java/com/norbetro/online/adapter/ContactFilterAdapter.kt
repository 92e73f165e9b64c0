/*
 * Lists contacts with name, phone and a role label, and shows a sort letter header only on rows
 * flagged as the first of their letter group.
 */
package com.norbetro.online.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.model.SortBase
import com.norbetro.online.util.CharacterParser

class ContactFilterAdapter(val context: Context, data: List<Contact>) : BaseQuickAdapter<ContactFilterAdapter.Contact, BaseViewHolder>(R.layout.item_contact_filter, data) {

    override fun convert(holder: BaseViewHolder, item: Contact) {
        holder.getView<TextView>(R.id.tv_name).text = item.name
        // Store managers get the store contact label, and everyone else gets the shop tour label.
        holder.getView<TextView>(R.id.tv_flag).text = if(item.isStoreManager) context.getText(R.string.str_store_contact) else context.getText(R.string.str_shop_tour_people)
        val textView = holder.getView<TextView>(R.id.sort_letter)
        textView.visibility = if(item.isSortFirst) View.VISIBLE else View.GONE
        textView.text = item.sortLetters
        holder.getView<TextView>(R.id.tv_phone).text = item.phone


    }

    /**
     * Each Contact fills its SortBase fields at construction: store managers become parent nodes,
     * the name is the sort key, and sortLetters takes CharacterParser.getFirstLetter of the name.
     */
    data class Contact constructor(val name: String, val phone: String, val isStoreManager: Boolean = false) : SortBase() {
        init {
            this.isParentNode = isStoreManager
            this.sortKey = name
            val sortLetter = CharacterParser.getFirstLetter(name)
            this.sortLetters = sortLetter
        }
    }
}
