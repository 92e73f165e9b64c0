package com.norbetro.online.testing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Drives the app's screens as a phone would: starts an activity from an intent, lets its main
 * thread and its background work run, follows each activity it starts until one rests, and shows
 * what a screen holds (its class and the texts it shows).
 */
class Screens(private val log: (String) -> Unit = ::println) {
    /** Every activity started so far, oldest first. */
    val history = mutableListOf<Activity>()

    /** The screen on top: the newest activity not finished (a finished one reveals the one beneath). */
    val current: Activity get() = history.lastOrNull { !it.isFinishing } ?: history.last()

    /** Intents for other apps (no component of this app), oldest first. */
    val outside = mutableListOf<Intent>()

    /** Starts [intent]'s activity and follows the activities it starts until one rests. */
    fun start(intent: Intent): Activity {
        launch(intent)
        return follow()
    }

    /** Lets the current screen run, following each activity it starts, until nothing new starts. */
    fun follow(restMillis: Long = 1500): Activity {
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < restMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = nextStarted()
            if (next != null) {
                launch(next)
                quietSince = System.currentTimeMillis()
            } else {
                Thread.sleep(20)
            }
        }
        // The newest screen started (it may have finished itself at once); views are looked up on
        // the current one.
        return history.last()
    }

    private fun nextStarted(): Intent? {
        var next: Intent? = null
        val others = mutableListOf<Intent>()
        fun take(intent: Intent) {
            // Taken newest first: the newest of several started at once (startActivities) is the one on top.
            if (intent.component?.packageName == RuntimeEnvironment.getApplication().packageName) next = next ?: intent
            else others.add(0, intent)
        }
        for (activity in history) {
            while (true) take(shadowOf(activity).nextStartedActivity ?: break)
        }
        while (true) take(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break)
        outside.addAll(others)
        return next
    }

    private val controllers = mutableMapOf<Activity, org.robolectric.android.controller.ActivityController<out Activity>>()

    private fun launch(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val activity = controller.get()
        controllers[activity] = controller
        history.add(activity)
        log(describe(activity))
    }

    /** The screen as text: its class, then each shown text (and an open dialog's). */
    fun describe(activity: Activity = current): String {
        val lines = mutableListOf("== screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { lines.add("   $it") }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            lines.add("   -- dialog --")
            dialog.window?.decorView?.let { v -> texts(v).forEach { lines.add("   $it") } }
        }
        return lines.joinToString("\n")
    }

    /** The texts of the shown text views under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView) {
                val t = v.text?.toString()?.trim().orEmpty()
                val shown = if (t.isEmpty() && v is EditText) v.hint?.toString()?.let { "[$it]" } ?: "" else t
                if (shown.isNotEmpty()) out.add(shown)
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Types [text] into the view with the id [idName] of the current screen. */
    fun type(idName: String, text: String) {
        fun editor(v: View): TextView? = when (v) {
            is EditText -> v
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { editor(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        val v = view(idName)
        val field = (editor(v) ?: v) as TextView
        reachable(field, word = false)
        field.text = text
    }

    /** Clicks the view with the id [idName] of the current screen, then follows what it starts. */
    fun click(idName: String): Activity {
        val v = view(idName)
        check(v.isEnabled) { "$idName on ${current.javaClass.name} is disabled" }
        return tap(v)
    }

    /** Taps the player control [idName]: the controls hide a few seconds after a video opens, and a tap on the picture shows them. */
    fun control(idName: String): Activity {
        if (!view(idName).isShown) {
            press(view("player_gl_view"), 10f, 10f)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }
        return click(idName)
    }

    /** Swipes [v] from its right edge halfway to the left, as a finger opens a row's swipe menu. */
    fun swipeLeft(v: View) {
        reachable(v, word = false)
        val t = android.os.SystemClock.uptimeMillis()
        val y = v.height / 2f
        val from = v.width - 10f
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0))
        for (i in 1..10) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, from - i * v.width / 20f, y, 0))
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, from - v.width / 2f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Taps [v] as a finger does (see [reachable]), then follows what it starts. */
    fun tap(v: View, restMillis: Long = 1500): Activity {
        reachable(v)
        v.performClick()
        return follow(restMillis)
    }

    /**
     * A finger on the middle of [v]: the touch goes through its window, so the innermost view there
     * that takes touches gets the tap (a box that takes none passes it to its row). Then follows.
     */
    fun touch(v: View): Activity {
        reachable(v, word = false)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        press(v.rootView, at[0] + v.width / 2f, at[1] + v.height / 2f)
        return follow()
    }

    /** A finger down and up at ([x], [y]) of [target]'s own coordinates. */
    private fun press(target: View, x: Float, y: Float) {
        val t = android.os.SystemClock.uptimeMillis()
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Taps [row], a row of the list [list], through the list's item click as a finger does. */
    fun tapRow(list: android.widget.AdapterView<*>, row: View): Activity {
        reachable(row)
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
        return follow()
    }

    /** Taps the row at [position] of [list] (headers counted), scrolled to as a finger swipes. */
    fun tapRow(list: android.widget.AdapterView<*>, position: Int): Activity {
        if (position !in list.firstVisiblePosition..list.lastVisiblePosition) {
            list.setSelection(position)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return tapRow(list, list.getChildAt(position - list.firstVisiblePosition) ?: error("row $position of ${name(list)} on ${current.javaClass.name} is not laid out"))
    }

    /** Taps the row at [position] of [list], scrolled to as a finger swipes. */
    fun tapRow(list: androidx.recyclerview.widget.RecyclerView, position: Int): Activity {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a frame lays the list out
        val holder = list.findViewHolderForAdapterPosition(position) ?: error("row $position of ${name(list)} on ${current.javaClass.name} is not laid out")
        return tap(holder.itemView)
    }

    /**
     * What a finger can tap: a shown view with a width and a height, on the screen (a list or a
     * scrolling panel is first scrolled to it, as a finger swipes), that shows a word or an image
     * (a field to type into: [word] false). Fails otherwise, naming the view.
     */
    fun reachable(v: View, word: Boolean = true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the screen as drawn after the last change (a frame)
        val where = "${name(v)} on ${current.javaClass.name}"
        check(v.isShown) { "$where is not shown" }
        check(v.width > 0 && v.height > 0) { "$where has no size (${v.width} x ${v.height} px)" }
        val rect = android.graphics.Rect()
        if (!v.getGlobalVisibleRect(rect)) {
            v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
            shadowOf(Looper.getMainLooper()).idle()
        }
        check(v.getGlobalVisibleRect(rect)) { "$where lies outside the screen or outside its parent (${v.width} x ${v.height} px)" }
        check(!word || showsSomething(v)) { "$where shows no word and no image" }
    }

    /** A word (a text, a hint) or an image (a drawable, a shape that is not a plain fill of a text or a panel). */
    private fun showsSomething(v: View): Boolean = when {
        !v.isShown || v.width == 0 || v.height == 0 -> false
        v is android.widget.CompoundButton -> true
        v is TextView -> !v.text.isNullOrBlank() || !v.hint.isNullOrBlank() || v.compoundDrawables.any { it != null }
        v is android.widget.ImageView && v.drawable != null -> true
        v is ViewGroup -> (0 until v.childCount).any { showsSomething(v.getChildAt(it)) } ||
            v.background.let { it != null && it !is android.graphics.drawable.ColorDrawable && it !is android.graphics.drawable.GradientDrawable }
        else -> v.background.let { it != null && it !is android.graphics.drawable.ColorDrawable } ||
            (v !is android.widget.ImageView && v.javaClass != View::class.java) // a view that draws itself
    }

    private fun name(v: View): String =
        if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("${v.javaClass.simpleName}#${v.id}")
        else v.javaClass.simpleName + ((v as? TextView)?.text?.let { " \"$it\"" } ?: "")

    /**
     * Clicks the shown view whose text is [text]: on the open dialog first, as it covers the screen
     * a finger reaches, else on the current screen.
     */
    fun clickText(text: String): Activity {
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, current.window.decorView)
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        val found = roots.firstNotNullOfOrNull { find(it) } ?: error("no \"$text\" on ${current.javaClass.name}")
        // A row of a list is clicked through its list (the list's item click), as a tap does.
        var row: View = found
        while (row.parent is View && row.parent !is android.widget.AdapterView<*>) row = row.parent as View
        val list = row.parent as? android.widget.AdapterView<*>
        if (list != null && !found.isClickable) {
            reachable(found)
            return tapRow(list, row)
        }
        // A finger's tap goes to the nearest clickable view around the text.
        var target = found
        while (!target.isClickable && target !== row && target.parent is View) target = target.parent as View
        if (!target.isClickable) target = found
        reachable(found)
        return tap(target)
    }

    /**
     * Taps the filter cell [cell] of [bar], then the row reading [word] in the drop-down list it opens,
     * laid out under the bar at its width as the window it opens in does; then follows.
     */
    fun dropDown(bar: View, cell: View, word: String): Activity {
        tap(cell)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        check(popup != null && popup.isShowing) { "${name(cell)} opened no drop-down" }
        val content = popup.contentView
        content.measure(View.MeasureSpec.makeMeasureSpec(bar.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        content.layout(0, 0, content.measuredWidth, content.measuredHeight)
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == word -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        val option = find(content) ?: error("no \"$word\" in the drop-down of ${name(bar)}")
        // The row of a list; a drop-down of plain rows has its clickable text as the row.
        var row = option
        while (row.parent is View && row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        return tap(if (row.parent is androidx.recyclerview.widget.RecyclerView) row else option)
    }

    /** Turns the shown picker wheels of the current screen to [items] and confirms. */
    fun pick(vararg items: Int): Activity {
        val wheels = mutableListOf<com.bigkoo.pickerview.lib.WheelView>()
        fun walk(v: View) {
            if (v is com.bigkoo.pickerview.lib.WheelView && v.isShown) wheels.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(current.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        items.forEachIndexed { i, item -> wheels[i].currentItem = item }
        // The picker's own OK: the nearest one around the wheels (the screen may show an OK too).
        val ok = current.getString(android.R.string.ok)
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == ok -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        var around: View = wheels[0]
        while (find(around) == null) around = around.parent as View
        return tap(find(around)!!)
    }

    fun view(idName: String): View {
        val id = current.resources.getIdentifier(idName, "id", current.packageName)
        val first = current.findViewById<View>(id) ?: error("no view $idName on ${current.javaClass.name}")
        // Where rows of one layout repeat an id, the shown one is what the user sees.
        fun shown(v: View): View? = when {
            v.id == id && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { shown(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return if (first.isShown) first else shown(current.window.decorView) ?: first
    }

    /** The system rebuilds [activity] (a turn of the device): the new one comes back from the saved state. */
    fun recreate(activity: Activity): Activity {
        val controller = controllers.remove(activity)!!.recreate()
        history[history.indexOf(activity)] = controller.get()
        controllers[controller.get()] = controller
        return follow()
    }

    /** The user leaves [activity] for good: it is paused, stopped and destroyed, as the system does. */
    fun leave(activity: Activity) {
        controllers.remove(activity)?.pause()?.stop()?.destroy()
    }

    /** The display draws the current screen for [millis], frame by frame, as it does while a drawer slides. */
    fun frames(millis: Long = 600) {
        val v = current.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        repeat((millis / 16).toInt()) {
            v.draw(Canvas(bitmap))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** Saves the current screen as a PNG (drawn by Robolectric's native graphics). */
    fun savePng(file: File) {
        val v = current.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Hands the result that the finished [from] set (by default the newest screen started) to the screen
     * that started it, the last earlier one still open, as the system does; then follows it.
     */
    fun returnResult(from: Activity = history.last()): Activity {
        val caller = history.subList(0, history.indexOf(from)).last { !it.isFinishing }
        shadowOf(caller).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        return follow()
    }
}
