package com.norbetro.online.jetpk

import androidx.lifecycle.MutableLiveData

/** The app's MutableLiveData; its screens post to it and observe it as they would the plain one. */
open class MyMutableLiveData<T> : MutableLiveData<T>()
