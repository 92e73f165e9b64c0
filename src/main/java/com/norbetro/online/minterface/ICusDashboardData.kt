/*
 * Dashboard point giving a date string, a Double value and an icon string.
 */
package com.norbetro.online.minterface

interface ICusDashboardData {
    fun getDateStr(): String

    fun getValue(): Double

    fun getWeatherIcon(): String
}
