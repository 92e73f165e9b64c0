/*
 * Adds a typed ViewModel to BaseAppCompatActivity. After the base onCreate has run
 * setUpViewAndData, prepareSthBeforeSetupView calls the subclass hooks initVM, initView and
 * initData in that order. It then wires the ViewModel's loading and message LiveData to the
 * waiting dialog and to toasts.
 */
package com.norbetro.online.base

import androidx.lifecycle.Observer
import com.norbetro.online.util.koToast
import com.norbetro.online.util.routemanager.IRecorder
import com.norbetro.online.viewmodel.base.BaseViewModel

/**
 * activity的基类
 *
 */
abstract class BaseAndroidXActivity<T : BaseViewModel> : BaseAppCompatActivity(),
    IRecorder {

    lateinit var viewModel: T

    override fun prepareSthBeforeSetupView() {
        initVM()
        initView()
        initData()
        observeData()
    }

    override fun getPageName(): String {
        return this.javaClass.simpleName
    }

    open fun observeData() {
        // Nothing is observed if initVM left viewModel unassigned, which avoids the lateinit
        // access exception.
        if (this::viewModel.isInitialized) {
            viewModel.loadingDialogData.observe(this, Observer { loadingData ->
                if (loadingData.show) {
                    showWaitDialog(loadingData.cancelAble)
                } else {
                    cancleDialog()
                }
            })
            viewModel.msgData.observe(this, Observer { msgData ->
                msgData.let {
                    if (it.showMsg) {
                        // A non-empty msg wins; otherwise msgId is resolved as a string resource.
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

    abstract fun initVM()
    abstract fun initView()
    abstract fun initData()
}
