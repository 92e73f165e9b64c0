package com.norbetro.online.lbs

/** Which screen asked BaiduLBSManager for the location. */
enum class LBSEntrance {
    TASKLIST
}
