/*
 * Fragment counterpart of BaseAndroidXActivity. Once the view exists, it asks the subclass to
 * create the ViewModel and then binds the ViewModel's loading and message LiveData to the view's
 * lifecycle.
 */
package com.norbetro.online.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.norbetro.online.util.koToast
import com.norbetro.online.viewmodel.base.BaseViewModel

abstract class BaseAndroidXFragment<T : BaseViewModel> : BaseFragment() {

    lateinit var viewModel: T
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initVM must assign viewModel here, before observeData runs, or the observers are
        // skipped.
        initVM()
        observeData()
    }

    abstract fun initVM()

    open fun observeData() {
        if (this::viewModel.isInitialized) {
            viewModel.loadingDialogData
                .observe(viewLifecycleOwner, Observer { loadingData ->
                    if (loadingData.show) {
                        showWaitDialog(loadingData.cancelAble)
                    } else {
                        cancleDialog()
                    }
                })
            viewModel.msgData.observe(viewLifecycleOwner, Observer { msgData ->
                msgData.let {
                    if (it.showMsg) {
                        if (it.msg.isNotEmpty()) {
                            koToast(it.msg)
                        } else {
                            koToast(getString(it.msgId))
                        }

                    }
                }
            })
        }
    }
}
