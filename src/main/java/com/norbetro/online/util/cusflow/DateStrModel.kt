/*
 * Holds one time slot's key string and its start time in milliseconds.
 */
package com.norbetro.online.util.cusflow

class DateStrModel(var dateStr: String = "", var startDateLong: Long = 0)
