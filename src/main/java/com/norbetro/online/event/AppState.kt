/*
 * Enum with two values that tell whether the app is in the foreground or background.
 */
package com.norbetro.online.event

enum class AppState {
    STATE_FOREGROUND, //前台
    STATE_BACKGROUND, //后台
}
