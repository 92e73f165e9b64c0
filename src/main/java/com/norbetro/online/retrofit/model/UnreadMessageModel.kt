package com.norbetro.online.retrofit.model

class UnreadMessageModel {

    var msgCount: Int = 0
    var deviceCount: Int = 0
    var operatorCount: Int = 0

}
