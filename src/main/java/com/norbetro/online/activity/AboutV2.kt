/*
 * Shows the about_test_ layout in a plain AppCompatActivity, with no views wired to any behavior.
 */
package com.norbetro.online.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norbetro.online.R

class AboutV2 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_test_)
    }

}
