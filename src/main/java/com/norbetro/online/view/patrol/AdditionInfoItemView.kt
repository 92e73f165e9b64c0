/*
 * Shows one labelled row whose right-hand text is edited in another screen. The constructor
 * inflates the layout, applies optional styled text and registers a result launcher. A click sends
 * the left label and the current content to EditAdditionInfoActivity. On an OK result, the
 * returned text is written back into the held AdditionInfoItem and shown on the right. setData
 * binds the item, and later edits change that same object.
 */
package com.norbetro.online.view.patrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.EditAdditionInfoActivity
import com.norbetro.online.model.patrol.AdditionInfoItem
import com.norbetro.online.util.adapterInflate
import org.jetbrains.anko.textColor

class AdditionInfoItemView : LinearLayout {
    private var startActivityLauncher: ActivityResultLauncher<Intent>? = null
    private var additionInfoItem: AdditionInfoItem? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
        initListener()
    }

    private fun initView(attrs: AttributeSet?) {
        adapterInflate(R.layout.view_additioninfoitem, this, true)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceTxt)
        // Attributes are read by raw index into PreferenceTxt, and -1 marks a size or color as
        // unset.
        val leftTxt = ta.getString(1)
        val leftTxtSize = ta.getDimension(3, -1f)
        val leftTxtColor = ta.getColor(2, -1)
        val rightTxt = ta.getString(5)
        val rightTxtSize = ta.getDimension(7, -1f)
        val rightTxtColor = ta.getColor(6, -1)
        // Values are copied out before recycling, because the TypedArray must not be used after
        // recycle.
        ta.recycle()

        refreshTxt(findViewById<TextView>(R.id.left_txt), leftTxt, leftTxtSize, leftTxtColor)
        refreshTxt(findViewById<TextView>(R.id.right_txt), rightTxt, rightTxtSize, rightTxtColor)
    }

    fun initListener() {
        // Only a ComponentActivity context gets a launcher; otherwise the launcher stays null and
        // clicks do nothing.
        val activity = context as? ComponentActivity
        // registerForActivityResult must run before the activity reaches STARTED, so this view has
        // to be built during the activity's setup.
        startActivityLauncher = activity?.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A missing extra becomes an empty string rather than null, so an OK result always
                // clears or replaces the content.
                val editResult = it.data?.getStringExtra("edit_result") ?: ""
                additionInfoItem?.content = editResult
                setRightText(editResult)
            }
        }

        setOnClickListener {
            val intent = Intent(context, EditAdditionInfoActivity::class.java)
            intent.putExtra("edit_title", findViewById<TextView>(R.id.left_txt).text.toString().trim())
            intent.putExtra("edit_content", additionInfoItem?.content)
            startActivityLauncher?.launch(intent)
        }
    }

    fun setData(additionInfoItem: AdditionInfoItem?) {
        this.additionInfoItem = additionInfoItem
        findViewById<TextView>(R.id.left_txt).text = additionInfoItem?.title
        // A null item or null content shows the str_input_must placeholder instead of blank text.
        findViewById<TextView>(R.id.right_txt).text = additionInfoItem?.content ?: context.getString(R.string.str_input_must)
    }

    private fun refreshTxt(txtView: TextView, content: String?, size: Float, color: Int) {
        txtView.text = content
        // Only positive sizes and colors other than -1 are applied, so -1 leaves the layout's style in place.
        if (size > 0) {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
        if (color != -1) {
            txtView.textColor = color
        }
    }

    fun setLeftText(content: String?) {
        // Passing -1 for size and color changes only the text and keeps any styling applied at
        // construction.
        refreshTxt(findViewById<TextView>(R.id.left_txt), content, -1f, -1)
    }

    fun setRightText(content: String?) {
        refreshTxt(findViewById<TextView>(R.id.right_txt), content, -1f, -1)
    }
}
