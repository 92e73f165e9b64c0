/*
 * Keeps a fixed set of activity simple class names that page timing skips. ban checks a name
 * against it by exact, case-sensitive match.
 */
package com.norbetro.online.util.routemanager

/**
 * Desc :  不参与打点的页面
 */
class BanPage {
    companion object {
        private val banPageSet = HashSet<String>()

        init {
            banPageSet.add("MainActivity")
            banPageSet.add("LoadingActivity")
            banPageSet.add("RegisterActivity")
            banPageSet.add("InputEnterpriseCodeActivity")
            banPageSet.add("PrivacyActivity")
            banPageSet.add("ScreenShotShareActivity")
            banPageSet.add("SystemAlertActivity")
            banPageSet.add("LeakActivity")
            banPageSet.add("SendSmsActivity")
            banPageSet.add("TimeCapturedShareActivity")
            banPageSet.add("SharePhotoViewActivity")
            banPageSet.add("RequestPermissionsActivity")
            banPageSet.add("TemplateChildrenChooseActivity")
            banPageSet.add("PatrolScoreNodeChooseActivity")
        }

        /**
         * Returns the set itself, so anything added through it also becomes banned.
         */
        fun getBanPageSet() = banPageSet

        /**
         * An empty name is never in the set, so it is not banned.
         */
        fun ban(pageClassName : String) : Boolean {
            return getBanPageSet().contains(pageClassName)
        }
    }

}
