/*
 * Describes one cell of a table row: its text, its width weight, and how the text is aligned,
 * coloured, sized and line-limited.
 */
package com.norbetro.online.widget.patrolstatistics

import android.view.Gravity

class PatrolTableRowItem(var itemStr:String?,var itemWeight:Float,var itemGravity:Int=Gravity.CENTER) {
    var maxLine :Int=  3
    /**
     * Must be a string Color.parseColor accepts, because the row view parses it.
     */
    var itemStrColor:String = "#333333"
    var itemStrSize : Float=14F

    public fun setGravity(gavity:Int):PatrolTableRowItem{
        itemGravity=gavity;
        return this
    }
    public fun setTextColor(color:String):PatrolTableRowItem{
        itemStrColor=color;
        return this
    }

    public fun setMaxLine(maxLine:Int):PatrolTableRowItem{
        this.maxLine=maxLine;
        return this
    }
}
