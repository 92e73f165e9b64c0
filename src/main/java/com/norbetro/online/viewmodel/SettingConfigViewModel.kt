/*
 * Each method starts a coroutine on the IO dispatcher in viewModelScope and makes a blocking
 * Retrofit execute() call. Results go out through postValue because the coroutine is not on the
 * main thread. An exception is printed and swallowed, so the LiveData keeps its last value.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.MSGNotifyConfigModel
import com.norbetro.online.retrofit.model.settings.NotifyStateModel
import com.norbetro.online.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The notification settings of the message screen: the arrival notices (app/notification/config)
 * and the message-type switches (message/getOwnerConfig). After a change the settings are loaded
 * again, so the switches show what the server keeps.
 */
class SettingConfigViewModel : BaseViewModel() {
    /**
     * Retrofit's body() is null for an unsuccessful response, so a rejected request posts null to
     * observers.
     */
    val notifySettings = MutableLiveData<List<NotifyStateModel>>()
    val msgNotifySettings = MutableLiveData<MSGNotifyConfigModel>()

    fun getConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = RetrofitManager.getRetrofitService().getNotificationConfig(MyApp.mContext.versionName)
                notifySettings.postValue(call.execute().body())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getMSGNotificationConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val call = RetrofitManager.getRetrofitService().getMSGNotificationConfig(MyApp.mContext.versionName)
                msgNotifySettings.postValue(call.execute().body())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The reload runs after the try block, so it happens even when the write threw.
     */
    fun changeConfig(data: NotifyStateModel) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                RetrofitManager.getRetrofitService().modifyNotificationSetting(data).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // getConfig launches its own coroutine, so this one ends without waiting for the
            // reload.
            getConfig()
        }
    }

    /**
     * The three values are sent to the server exactly as given.
     */
    fun changeMSGNotificationConfig(msgId: String, type: String, status: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                RetrofitManager.getRetrofitService().modifyMSGNotificationConfig(msgId, type, status).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The reload shows the server's state, which undoes a switch change the server
            // refused.
            getMSGNotificationConfig()
        }
    }
}
