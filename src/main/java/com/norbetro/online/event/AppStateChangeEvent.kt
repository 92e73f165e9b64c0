/*
 * Data event that carries an AppState, whose state can be reassigned after construction.
 */
package com.norbetro.online.event

data class AppStateChangeEvent(var state: AppState)
