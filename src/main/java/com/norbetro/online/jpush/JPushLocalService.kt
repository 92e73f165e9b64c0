/*
 * Declares a subclass of the JPush library's JCommonService that adds no behavior of its own.
 */
package com.norbetro.online.jpush

import cn.jpush.android.service.JCommonService

class JPushLocalService:JCommonService() {
}
