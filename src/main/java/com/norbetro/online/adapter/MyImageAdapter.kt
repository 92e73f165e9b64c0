package com.norbetro.online.adapter

// The image pager adapter of the picture screens is the one in ChoosePictureViewActivity.
typealias MyImageAdapter = com.norbetro.online.activity.newactivity.ChoosePictureViewActivity.MyImageAdapter
