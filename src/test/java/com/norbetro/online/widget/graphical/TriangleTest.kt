/*
 * Builds Triangle from a Robolectric attribute set. A direction attribute of "down" should give
 * DIRECTION_DOWN, and a Triangle made without attributes should default to DIRECTION_UP.
 */
package com.norbetro.online.widget.graphical

import android.app.Application
import com.norbetro.online.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Triangle reads its attributes by index into R.styleable.Triangle: 0 the colour, 1 the direction. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriangleTest {

    @Test
    fun directionComesFromItsAttribute() {
        // The colour is set as well, so the attribute at index 0 is present next to the direction
        // at index 1.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.triangleColor, "#FF0000")
            .addAttribute(R.attr.triangleDirection, "down")
            .build()
        assertEquals(Triangle.DIRECTION_DOWN, Triangle(RuntimeEnvironment.getApplication(), attrs).direction)
        assertEquals(Triangle.DIRECTION_UP, Triangle(RuntimeEnvironment.getApplication()).direction)
    }
}
