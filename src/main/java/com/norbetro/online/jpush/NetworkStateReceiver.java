/*
 * A broadcast receiver that shows a toast about connectivity on every broadcast it receives. It
 * shows a wifi message and/or a mobile message when NetworkStateUtil reports a connection, and a
 * no-network message otherwise.
 */
package com.norbetro.online.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbetro.online.util.ToastUtils;

/**
 *        监听手机网络和wifi切换的广播
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * 接收系统连接状态的改变的广播
     **/

    @Override
    public void onReceive(Context context, Intent intent) {

        // 根据网络连接状态给出提示
        if (NetworkStateUtil.isNetWorkConnected(context)) {

            if (NetworkStateUtil.isWifiConnected(context)) {
                ToastUtils.show(context,"已连接到wifi网络");

            }

            // This is a separate if rather than else-if, so when both checks are true, both toasts
            // are shown.
            if (NetworkStateUtil.isMobileConnected(context)) {
                ToastUtils.show(context,"已连接到移动网络");

            }

        } else {
            ToastUtils.show(context,"已进入无网络次元，请检查网络设置！");
        }


    }


}
