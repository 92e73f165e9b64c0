package com.norbetro.online.activity.report

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.menuJump
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A scripted walk (/tmp/probe18.txt) for exploring the area's screens. */
@RunWith(RobolectricTestRunner::class)
class ReportProbeTest : AppTest() {
    @Test
    fun probe() {
        val script = File(System.getProperty("probe.script") ?: "/tmp/probe18.txt")
        if (!script.exists()) return
        var mark = 0
        for (raw in script.readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val cmd = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "")
            println("PROBE> $line")
            try {
                when (cmd) {
                    "login" -> loggedIn()
                    "menu" -> { screens.current.menuJump(arg); screens.follow() }
                    "click" -> screens.click(arg)
                    "text" -> screens.clickText(arg)
                    "type" -> screens.type(arg.substringBefore(' '), arg.substringAfter(' '))
                    "row" -> {
                        val rv = screens.view(arg.substringBefore(' ')) as RecyclerView
                        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                        rv.layout(0, 0, 1080, 4000)
                        rv.getChildAt(arg.substringAfter(' ').toInt()).performClick(); screens.follow()
                    }
                    "open" -> {
                        fun find(v: View): View? = when {
                            !v.isShown -> null
                            v is android.widget.TextView && v.text.toString() == arg -> v
                            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
                            else -> null
                        }
                        var r = find(screens.current.window.decorView)!!
                        while (r.parent !is RecyclerView) r = r.parent as View
                        r.performClick(); screens.follow()
                    }
                    "confirm" -> { org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(com.norbetro.online.R.id.btn_confirm).performClick(); screens.follow() }
                    "toast" -> println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    "tree" -> {
                        fun dump(v: View, depth: Int) {
                            val id = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "?" } else ""
                            val extra = when (v) { is android.widget.TextView -> " '" + v.text + "'"; is RecyclerView -> " items=" + v.adapter?.itemCount; is android.widget.AdapterView<*> -> " items=" + v.adapter?.count; else -> "" }
                            println("TREE " + "  ".repeat(depth) + v.javaClass.simpleName + " #" + id + " vis=" + v.visibility + " " + v.width + "x" + v.height + extra)
                            if (v is ViewGroup && depth < 14) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
                        }
                        dump(if (arg.isEmpty()) screens.current.window.decorView else screens.view(arg), 0)
                    }
                    "back" -> { screens.current.finish(); screens.follow(300) }
                    "wait" -> screens.follow(arg.toLong())
                    "describe" -> println(screens.describe())
                    "requests" -> {
                        val all = backend.requests()
                        all.drop(mark).forEach { println("REQ ${it["method"].asString} ${it["path"].asString}?${it["rawQuery"]} ${it["status"]} ${if (it.has("body") && !it["body"].isJsonNull) it["body"].asString.take(300) else ""}") }
                        mark = all.size
                    }
                }
            } catch (e: Throwable) {
                println("PROBE FAILED $line"); e.printStackTrace(System.out)
            }
            com.norbetro.online.testing.StubBackend.uncaught.forEach { println("UNCAUGHT"); it.printStackTrace(System.out) }
            com.norbetro.online.testing.StubBackend.uncaught.clear()
        }
    }
}
