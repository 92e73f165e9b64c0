/*
 * Lets the user pick one of two heat types from a list and returns the choice to the caller.
 * initData fills mLists with two TestModel entries, of types 1 and 2, from string resources.
 * initView then binds the adapter, which reads mLists for its row count and its row text. Tapping
 * a row puts that row's type under HotSpotFragment.CHOOSE_HEAT_TYPE in the result intent, sets
 * RESULT_OK and finishes.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.HotSpotFragment
import com.norbetro.online.util.adapterInflate

class ChooseHeatActivity : BaseFragmentActivity() {
    private var mChooseHeatListAdapter:ChooseHeatListAdapter?=null
    /**
     * The adapter and the click listener both index this list, so a row's position is its index
     * here.
     */
    var mLists = ArrayList<TestModel>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.actvity_chooseheat)
        // initData runs before initView, so mLists already holds both entries when the adapter is
        // first attached.
        initData()
        initView()
        initListener()
    }

    private fun initData(){
        val testModel1 = TestModel()
        testModel1.setTitle(resources.getString(R.string.txt_natural_heat))
        testModel1.setContent(resources.getString(R.string.txt_natural_heat_content))
        testModel1.setType(1)
        val testModel2 = TestModel()
        testModel2.setTitle(resources.getString(R.string.txt_polymerization_heat))
        testModel2.setContent(resources.getString(R.string.txt_polymerization_heat_content))
        testModel2.setType(2)
        mLists.add(testModel1)
        mLists.add(testModel2)
    }

    private fun initView(){
        mChooseHeatListAdapter = ChooseHeatListAdapter()
        findViewById<ListView>(R.id.heatlistview).setAdapter(mChooseHeatListAdapter)
    }

    private fun initListener(){
        findViewById<ListView>(R.id.heatlistview).setOnItemClickListener { parent, view, position, id ->
            val model = mLists[position]
            val intent = Intent()
            intent.putExtra(HotSpotFragment.CHOOSE_HEAT_TYPE, model.getType())
            setResult(Activity.RESULT_OK, intent)
            // finish closes the screen, and the caller receives the intent set above with
            // RESULT_OK.
            finish()
        }
    }


    /**
     * This is a plain holder whose fields start as null, so getType gives null until setType is
     * called.
     */
    class TestModel{
        private var title:String?=null

        private var content:String?=null

        private var type:Int?=null

        fun getTitle(): String? {
            return title
        }

        fun setTitle(title: String?) {
            this.title = title
        }

        fun getContent(): String? {
            return content
        }

        fun setContent(content: String?) {
            this.content = content
        }

        fun getType(): Int? {
            return type
        }

        fun setType(type: Int?) {
            this.type = type
        }
    }

    inner class ChooseHeatListAdapter:BaseAdapter(){
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var holder: ViewHolder?=null
            var view: View?
            if (convertView == null) {
                view = parent?.adapterInflate(R.layout.item_chooseheat)
                holder = ViewHolder()
                holder.tvTitle = view?.findViewById(com.kunteng.eye.R.id.tv_title)
                holder.tvContent = view?.findViewById(com.kunteng.eye.R.id.tv_content)
                // The holder is stored in the tag so the else branch can reuse it for recycled
                // rows.
                view?.setTag(holder)
            } else {
                view = convertView
                // A recycled view must carry the ViewHolder tag set above, or this cast fails.
                holder = view!!.getTag() as ViewHolder
            }
            val model = mLists[position]
            if (holder != null) {
                // Text is bound on every call, for new and recycled rows alike, so a reused row
                // shows the entry for its current position.
                holder.tvTitle?.setText(model.getTitle())
                holder.tvContent?.setText(model.getContent())
            }
            return view
        }

        override fun getItem(p0: Int): Any? {
            return null
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            // The row count follows mLists, which is two after initData.
            return mLists.size
        }

        inner class ViewHolder {
            var tvTitle: TextView? = null
            var tvContent: TextView? = null
        }
    }
}
