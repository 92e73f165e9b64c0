package com.norbetro.online.fragment.maindashboard

// Comparison date: the chain-period date when isChain is set, otherwise the year-on-year date.
internal fun weatherTaskListChainAware(fragment: AccFlowLiveDashboardFragment) =
    fragment.createWeatherTask(
        if (fragment.isChain) fragment.currentDate.dateHuan else fragment.currentDate.dateTong
    )
