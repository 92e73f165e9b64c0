/*
 * Opens the tag filter screen for a store selector and applies its result back to the selector's
 * filter. Each click sends the current tag ids, registers a result callback under a fixed key and
 * launches the screen. Only an OK result replaces the ids and sends the list widget a label plus
 * those ids.
 */
package com.norbetro.online.activity.selector

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.store.StoreFilterTagActivity

internal class StoreSelectorTagClickListener(
    private val activity: StoreSelectorActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(activity, StoreFilterTagActivity::class.java)
        intent.putExtra("EXIST_TAG_IDS", activity.existTagIdList)


        val resultCallback = ActivityResultCallback<ActivityResult> {
            if (it.resultCode == Activity.RESULT_OK) {
                val tagNames = it.data?.getStringExtra("EXIST_TAG_NAME")
                // Clearing before adding makes the returned ids replace the old selection; a
                // result without an id list leaves the selection empty.
                activity.existTagIdList.clear()
                it.data?.getStringArrayListExtra("EXIST_TAG_IDS")
                    ?.let { ids ->
                        activity.existTagIdList.addAll(ids)
                    }
                // Label shown on the filter: default text, the single tag name, or a tag count
                val tips = when (activity.existTagIdList.size) {
                    0 -> activity.getString(R.string.str_txt_store_tag)
                    1 -> {
                        // With exactly one id but no name in the result, the label is an empty
                        // string.
                        tagNames ?: ""

                    }
                    else -> {
                        // For example, three ids format the count label with "3".
                        activity.getString(R.string.fmt_tag_count_label)
                            .format(activity.existTagIdList.size.toString())
                    }
                }
                activity.listWidget.doneFilter(tips, activity.existTagIdList, true)
            }
        }
        activity.activityResultRegistry.register(
            "store_selector_tag",
            ActivityResultContracts.StartActivityForResult(),
            resultCallback
        ).launch(intent)

    }

}
