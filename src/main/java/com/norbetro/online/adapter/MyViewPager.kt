package com.norbetro.online.adapter

// The pager the picture screens import from here is widget.MyViewPager.
typealias MyViewPager = com.norbetro.online.widget.MyViewPager
