/*
 * Mutable filter criteria: nullable start and end times, plus executor, status and store ID lists,
 * initially empty.
 */
package com.norbetro.online.model.tasklist

class ShopTourTaskScreenModel {
    var startTime:Long ?= null
    var endTime:Long ?= null
    var executors:ArrayList<String> = arrayListOf()
    var status:List<String> = emptyList()
    var storeIds:ArrayList<String> = arrayListOf()
}
