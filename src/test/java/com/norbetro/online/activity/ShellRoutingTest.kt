package com.norbetro.online.activity

import android.app.Activity
import android.widget.RadioGroup
import com.norbetro.online.constant.MenuTypes
import com.norbetro.online.testing.AppTest
import com.norbetro.online.testing.StubBackend
import com.norbetro.online.util.menuJump
import com.norbetro.online.util.moduleJump
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Jobs A11, B1: logged in on the shipped data, each main tab and each key of util/MenuJump.kt
 * (menuJump and moduleJump) opens its first screen from the main screen without throwing.
 */
@RunWith(RobolectricTestRunner::class)
class ShellRoutingTest : AppTest() {

    /** The keys of a `when` in MenuJump.kt: literal strings and MenuTypes constants. */
    private fun keysOf(function: String): List<String> {
        val source = File("src/main/java/com/norbetro/online/util/MenuJump.kt").readText()
        val body = source.substringAfter("fun Activity.$function(").substringBefore("\n}\n")
        val constants = MenuTypes::class.java.declaredFields.associate { f -> f.isAccessible = true; f.name to f.get(MenuTypes).toString() }
        return Regex("""^\s*(?:"(\w+)"|MenuTypes\.(\w+))\s*(?:,|->)""", RegexOption.MULTILINE).findAll(body)
            .map { m -> m.groupValues[1].ifEmpty { constants.getValue(m.groupValues[2]) } }.distinct().toList()
    }

    @Test
    fun eachTabAndEachMenuKeyOpensItsFirstScreen() {
        val main = loggedIn() as MainActivity
        val failed = mutableListOf<String>()
        fun attempt(name: String, open: () -> Unit) {
            val before = screens.history.size
            try {
                open()
                screens.follow()
                // Back to the main screen.
                screens.history.drop(before).forEach { if (it !== main) it.finish() }
                screens.follow(200)
                StubBackend.uncaught.firstOrNull()?.let { throw it }
            } catch (e: Throwable) {
                failed.add("$name: ${e.javaClass.simpleName}: ${e.message?.lineSequence()?.first()}")
                e.printStackTrace()
                screens.history.drop(before).forEach { if (it !== main) it.finish() }
            }
            StubBackend.uncaught.clear()
        }
        val tabs = main.findViewById<RadioGroup>(com.norbetro.online.R.id.rg_tabs)
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i)
            attempt("tab ${main.resources.getResourceEntryName(tab.id)}") { tab.performClick() }
        }
        for (key in keysOf("moduleJump")) attempt("module $key") { main.moduleJump(key) }
        for (key in keysOf("menuJump")) attempt("menu $key") { main.menuJump(key) }
        assertEquals("screens that throw as they open", "", failed.joinToString("\n"))
    }
}
