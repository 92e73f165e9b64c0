/*
 * Wraps one private SharedPreferences file, named by USERINFO, with typed get, put and remove
 * calls by key. Each call fetches the preferences through the application context held in MyApp,
 * so that context must be set before any use, or the non-null assertion throws. Writes go through
 * commit, which saves synchronously and returns whether the save succeeded. Reads fall back to the
 * given or built-in default when a key is absent.
 */
package com.norbetro.online.util

import android.content.Context
import android.content.SharedPreferences
import com.norbetro.online.app.MyApp

object SPHelper {


    fun getSp(): SharedPreferences {
        return MyApp.mContext!!.getSharedPreferences(USERINFO, Context.MODE_PRIVATE)
    }

    fun putStringValue(key: String, value: String): Boolean {
        var sp = getSp()
        val editor = sp.edit()
        editor.putString(key, value)
        // commit blocks the calling thread until the write finishes; a false result means the
        // value was not saved.
        return editor.commit()
    }

    fun putLongValue(key: String, value: Long): Boolean {
        var sp = getSp()
        val editor = sp.edit()
        editor.putLong(key, value)
        return editor.commit()
    }

    /**
     * Example: getStringValue("k") returns null when k was never stored, because the default
     * parameter is null.
     */
    fun getStringValue(key: String, defaultString: String? = null): String? {
        var sp = getSp()
        return sp.getString(key, defaultString)
    }

    //指定默认值
    fun getStringValue2(key: String, defaultString: String): String? {
        var sp = getSp()
        return sp.getString(key, defaultString)
    }

    /**
     * An absent key reads as 0 here, whereas the Int getters fall back to -1.
     */
    fun getLongValue(key: String): Long {
        var sp = getSp()
        return sp.getLong(key, 0)
    }

    //指定默认值
    fun getLongValue(key: String, default_value: Long): Long {
        var sp = getSp()
        return sp.getLong(key, default_value)
    }

    fun removeValue(key: String): Boolean {
        var sp = getSp()
        val editor = sp.edit()
        editor.remove(key)
        return editor.commit()
    }

    fun getBooleanValue(key: String): Boolean {
        var sp = getSp()
        return sp.getBoolean(key, false)
    }

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        var sp = getSp()
        return sp.getBoolean(key, defaultValue)
    }

    fun putBooleanValue(key: String, value: Boolean): Boolean {
        var sp = getSp()
        val editor = sp.edit()
        editor.putBoolean(key, value)
        return editor.commit()
    }

    fun putIntValue(key: String, value: Int): Boolean {
        var sp = getSp()
        val editor = sp.edit()
        editor.putInt(key, value)
        return editor.commit()
    }


    /**
     * The default parameter and the one-argument overload below both give -1; a call with only a
     * key resolves to that overload, which delegates back here.
     */
    fun getIntValue(key: String, defaultValue: Int = -1): Int {
        var sp = getSp()
        return sp.getInt(key, defaultValue)
    }


    /**
     * Writes three ints and one string in four separate commits; the string repeats the same
     * values 0, 1 and 2 joined by colons.
     */
    fun clearCheck() {
        putIntValue("check1", 0)
        putIntValue("check2", 1)
        putIntValue("check3", 2)
        putStringValue("templates_checked", "0:1:2")
    }

    fun getIntValue(s: String): Int {
        return getIntValue(s, -1)
    }


    //SharedPreferences的名称
    val USERINFO = "userinfo"



}
