package com.norbetro.online.run

import android.Manifest
import android.content.Intent
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import org.robolectric.Shadows
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.activity.GuideActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.testing.Screens
import com.norbetro.online.testing.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app in Robolectric as a phone would. The backend stand-in
 * starts on a loopback port with the data folder -Dapp.data (default stubs/backend-data), the app's
 * server setting points at it, the manifest's launcher activity starts and each activity a screen
 * starts is followed until one rests; every screen is printed and the last saved as
 * target/app-run/last-screen.png. With -Dapp.account and -Dapp.password (and -Dapp.enterprise), the
 * run types them into the login screen, presses its button and rests on the main screen.
 * With -Dapp.location=lat,lng[,address] the phone stands there (the location stand-in reports it)
 * and the app holds the location permission; without it the phone has no fix.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    private val out = File(System.getProperty("app.out", "target/app-run"))
    private val backend = StubBackend.start(File(System.getProperty("app.data", "stubs/backend-data")), out.apply { mkdirs() })

    @After
    fun stop() {
        backend.stop()
        LocationClient.setDeviceLocation(null)
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as MyApp
        val screens = Screens()
        System.getProperty("app.location")?.split(",")?.let { at ->
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            LocationClient.setDeviceLocation(BDLocation().apply {
                latitude = at[0].trim().toDouble()
                longitude = at[1].trim().toDouble()
                addrStr = at.getOrNull(2) ?: "${at[0].trim()},${at[1].trim()}"
            })
        }
        screens.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val account = System.getProperty("app.account")
        if (account == null) {
            // A new install rests on the guide pages.
            assertEquals("com.norbetro.online.activity.GuideActivity", screens.current.javaClass.name)
        } else {
            if (screens.current is GuideActivity) {
                val pager = screens.view("guide_pager") as ViewPager
                pager.currentItem = pager.adapter!!.count - 1
                screens.click("guide_enter")
            }
            screens.type("enterprise_edit", System.getProperty("app.enterprise", ""))
            screens.type("name_deit", account)
            screens.type("psswd_edit", System.getProperty("app.password", ""))
            screens.click("login_txt")
            println(screens.describe())
            assertEquals("com.norbetro.online.activity.MainActivity", screens.current.javaClass.name)
        }
        screens.savePng(File(out, "last-screen.png"))
        println("last screen saved as ${File(out, "last-screen.png")}")
    }
}
