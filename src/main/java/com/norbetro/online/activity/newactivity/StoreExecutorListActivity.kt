/*
 * Lists stores, each with its self-check staff member and inspector, from a list of StoreCheckUser
 * passed as a serializable intent extra. initData copies that extra into storeCheckUsers before
 * initView runs. initView then shows the count and hands the same list to RecAdapter, which binds
 * one row per entry.
 */
package com.norbetro.online.activity.newactivity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.retrofit.model.TaskModel
import kotlinx.android.synthetic.main.activity_storeexecutorlist.*

class StoreExecutorListActivity : BaseAppCompatActivity() {

    companion object {
        const val EXTRA_STORE_CHECK_USERS = "EXTRA_STORE_CHECK_USERS"
    }

    private val storeCheckUsers = ArrayList<TaskModel.StoreCheckUser>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_storeexecutorlist)

        initData()
        initView()
    }

    private fun initData() {
        // A missing extra, or one that is not a List, gives an empty list. Each element must be a
        // StoreCheckUser, or the cast below throws.
        val data = intent.getSerializableExtra(EXTRA_STORE_CHECK_USERS) as? List<*> ?: emptyList<Any>()
        data.forEach {
            storeCheckUsers.add(it as TaskModel.StoreCheckUser)
        }
    }

    private fun initView() {
        // The number of entries fills the fmt_total_stores format string.
        tv_total_person.text = String.format(getString(R.string.fmt_total_stores), storeCheckUsers.size)
        rv_person.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recAdapter = RecAdapter(this, storeCheckUsers)
        rv_person.adapter = recAdapter
    }

    // Looks up the row's four views once per holder, so binding only sets their visibility and
    // text.
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        var dividerLine: View = view.findViewById(com.kunteng.eye.R.id.divider_line)
        var tvStoreName: TextView = view.findViewById(com.kunteng.eye.R.id.tv_store_name)
        var tvSelfCheckPerson: TextView = view.findViewById(com.kunteng.eye.R.id.tv_self_check_person)
        var tvInspectors: TextView = view.findViewById(R.id.tv_inspectors)
    }

    // It is an inner class so onBindViewHolder can call the activity's getString.
    inner class RecAdapter(var context: Context, var data: List<TaskModel.StoreCheckUser>) : RecyclerView.Adapter<MyHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_storeexecutor, parent, false)
            return MyHolder(view)
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            // The divider is hidden on the first row, so it only appears between rows.
            if (position == 0) {
                holder.dividerLine.visibility = View.GONE
            } else {
                holder.dividerLine.visibility = View.VISIBLE
            }
            val item = data[position]
            // Null names are shown as empty text, and the labels still appear.
            holder.tvStoreName.text = item.storeName ?: ""
            holder.tvSelfCheckPerson.text = "${getString(R.string.str_self_check_staff)}: ${item.selfCheckUserName ?: ""}"
            holder.tvInspectors.text = "${getString(R.string.str_inspector)}: ${item.patrolExecutorName ?: ""}"
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}
