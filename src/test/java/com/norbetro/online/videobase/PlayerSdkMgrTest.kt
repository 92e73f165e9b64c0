/*
 * Runs PlayerSdkMgr against the real PlayerSdk under Robolectric, with the SDK initialised before
 * each test. The first test covers a shared login for channels of one device, and how openVideo
 * and closeVideo set and reset the channel's videoHandle. The second covers how registration holds
 * back logout, including a two-channel device where one channel leaves and the other keeps
 * playing.
 */
package com.norbetro.online.videobase

import android.app.Application
import android.os.Environment
import com.norbetro.online.videobase.info.ChannelInfo
import com.yd.PlayerSdk.PlayerSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment

/** Watching a store camera through PlayerSdkMgr and the SDK: login, live video, logout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerSdkMgrTest {

    @Before
    fun initSdk() {
        // External storage is marked mounted before PlayerSdk.init, so init sees the storage state
        // of a device that has storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        PlayerSdk.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun channelsOfOneDeviceShareTheLoginAndPlayLive() {
        val mgr = PlayerSdkMgr()
        // The two channels differ only in the fourth argument (0 and 1), so they count as one
        // device and get one login.
        val ch0 = ChannelInfo("", 0, "SN-LIVE", 0, "relay://SN-LIVE")
        val ch1 = ChannelInfo("", 0, "SN-LIVE", 1, "relay://SN-LIVE")
        val login = mgr.playerLoginV2(ch0)
        assertTrue(login >= 0)
        assertEquals(login, mgr.playerLoginV2(ch1))

        assertTrue(mgr.openVideo(ch1, 1, null) >= 0)
        assertTrue(ch1.videoHandle >= 0)
        assertTrue(mgr.closeVideo(ch1) >= 0)
        // -1 marks a channel with no open video; loginHandle takes the same value after logout.
        assertEquals(-1, ch1.videoHandle)

        mgr.playerLogout(ch0)
        assertEquals(-1, ch0.loginHandle)
    }

    @Test
    fun logoutWaitsUntilNoScreenUsesTheChannel() {
        val mgr = PlayerSdkMgr()
        val ch = ChannelInfo("", 0, "SN-SHARED", 0, "relay://SN-SHARED")
        PlayerSdkMgr.registerChannel(ch)
        val login = mgr.playerLoginV2(ch)

        // While the channel is registered, logout returns 0 and keeps the login, so video still
        // opens on it.
        assertEquals(0, mgr.playerLogout(ch))
        assertEquals(login, ch.loginHandle)
        assertTrue(mgr.openVideo(ch, 1, null) >= 0)

        PlayerSdkMgr.unregisterChannel(ch)
        mgr.playerLogout(ch)
        assertEquals(-1, ch.loginHandle)
        // Once the channel is unregistered and logged out, openVideo gives -1 instead of a handle.
        assertEquals(-1, mgr.openVideo(ch, 1, null))

        // One screen leaves a channel of a two-channel device while another still shows the other.
        val left = ChannelInfo("", 0, "SN-TWO", 0, "relay://SN-TWO")
        val kept = ChannelInfo("", 0, "SN-TWO", 1, "relay://SN-TWO")
        PlayerSdkMgr.registerChannelList(arrayListOf(left, kept))
        assertEquals(mgr.playerLoginV2(left), mgr.playerLoginV2(kept))
        PlayerSdkMgr.unregisterChannelList(arrayListOf(left))
        // left is no longer registered, so its logout goes through even though kept shares the
        // device login, and kept's video still opens afterwards.
        mgr.playerLogout(left)
        assertEquals(-1, left.loginHandle)
        assertTrue(mgr.openVideo(kept, 1, null) >= 0)
        PlayerSdkMgr.unregisterChannelList(arrayListOf(kept))
        mgr.closeVideo(kept)
        mgr.playerLogout(kept)
        // With kept unregistered, closed and logged out as well, openVideo on it gives -1.
        assertEquals(-1, mgr.openVideo(kept, 1, null))
    }
}
