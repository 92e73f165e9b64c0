/*
 * Starts the fragment's weather task for its current date.
 */
package com.norbetro.online.fragment.maindashboard

class CurrentWeatherTask(private val fragment: CusFlowAreaDashboardFragment) {

    fun execute() = fragment.createWeatherTask(fragment.currentDate)
}
