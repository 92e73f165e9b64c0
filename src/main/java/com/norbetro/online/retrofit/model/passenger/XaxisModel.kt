/*
 * Holds x-axis label strings and starts as an empty mutable list.
 */
package com.norbetro.online.retrofit.model.passenger

class XaxisModel {
     var data = ArrayList<String>()
}
