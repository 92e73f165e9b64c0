/*
 * Returns whatever createWeatherTask gives for the fragment's currently selected date.
 */
package com.norbetro.online.fragment.maindashboard

class LiveAreaCurrentWeatherTask(val fragment: LiveAreaDashboardFragment) {

    fun run() =
        fragment.createWeatherTask(fragment.currentSelectedDate)

}
