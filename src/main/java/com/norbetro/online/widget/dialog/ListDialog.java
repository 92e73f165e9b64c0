/*
 * Shows the caller's strings as a vertical list in a dialog, with a cancel row appended at the
 * bottom. newInstance stores the list in the fragment arguments under "list", and onViewCreated
 * reads it back to fill a RecyclerView through ListDialogAdapter. Tapping a caller row reports its
 * position to the listener; tapping any row, cancel included, dismisses the dialog. The listener
 * lives only in a field, not in the arguments bundle.
 */
package com.norbetro.online.widget.dialog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;
import com.norbetro.online.R;
import com.norbetro.online.adapter.dialog.ListDialogAdapter;

import java.util.ArrayList;

public class ListDialog extends DialogFragment {
    public final static String TAG = "ListDialog";
    private OnItemClickListener onItemClickListener;

    /**
     * The list travels in the arguments bundle, so onViewCreated reads it back under the same
     * "list" key; passing null leaves the dialog with an empty list.
     */
    public static ListDialog newInstance(ArrayList<String> stringList){
        ListDialog listDialog = new ListDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", stringList);
        listDialog.setArguments(bundle);
        return listDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is set in onStart because the dialog window exists by then; for example, a
        // 1080 px wide screen gives an 864 px dialog, with the height wrapping the list.
        int width = getResources().getDisplayMetrics().widthPixels;
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int)(width * 0.8f),WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is removed here because a window feature must be requested before the
        // dialog's content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_list,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.list_dialog_rv);
        // Without arguments the RecyclerView gets no adapter, so the dialog opens empty and only a
        // tap outside can close it.
        if(getArguments() == null){
            return;
        }
        // The cancel text is added to a copy of this list, so positions 0..n-1 are the caller's
        // items and position n is cancel.
        ArrayList<String> argList = getArguments().getStringArrayList("list");
        if(argList == null){
            return;
        }
        ArrayList<String> stringList = new ArrayList<>(argList);
        // 最后一项为取消按钮
        stringList.add(getString(R.string.btn_canel));

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The 0.5 dp divider is converted to pixels and truncated; at density 3 it becomes 1.5 and
        // then 1 px. lastLineVisible also draws a line under the cancel row.
        rv.addItemDecoration(new RecyclerViewItemDecoration.Builder(getContext())
                .color("#F0F0F0")
                .lastLineVisible(true)
                .thickness((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F,
                        getResources().getDisplayMetrics()))
                .create());
        ListDialogAdapter listDialogAdapter = new ListDialogAdapter(stringList);
        rv.setAdapter(listDialogAdapter);

        listDialogAdapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
            // The last index is the cancel row. With three caller items the size is 4, so position
            // 3 dismisses without a callback, and positions 0 to 2 map directly to the caller's
            // list.
            if(i != stringList.size() - 1){
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(i);
                }
            }
            dismiss();
        });
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * The field is read only when a row is tapped, so the listener may be set before or after the
     * dialog is shown.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
