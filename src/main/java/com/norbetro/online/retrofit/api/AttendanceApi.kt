/*
 * Wraps the attendance endpoints of RetrofitManager.retrofitService as blocking calls. Each method
 * builds a Retrofit Call, runs it synchronously with execute and converts the Response through
 * RetrofitManager.transFormer. Parameter models become request bodies via switchModelToBody. Any
 * exception is printed and turned into a null result, so callers treat null as a failed request.
 * execute blocks, so these methods belong off the main thread.
 */
package com.norbetro.online.retrofit.api

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.attendance.AttendanceConfig
import com.norbetro.online.retrofit.model.attendance.AttendanceRecord
import com.norbetro.online.retrofit.model.attendance.AttendanceRecordParams
import com.norbetro.online.retrofit.model.attendance.CheckInParams
import com.norbetro.online.retrofit.model.attendance.CheckOutParams

class AttendanceApi {

    fun getAttendanceSettings(): CommonResp<AttendanceConfig>? {
        // The Call is built outside the try, so only failures in execute or transFormer are turned
        // into null.
        val settings = RetrofitManager.retrofitService.getAttendanceSettings()
        val response: CommonResp<AttendanceConfig>?
        try {
            response = RetrofitManager.transFormer(settings.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            // null says only that an exception occurred; it does not tell a network failure from a
            // conversion failure.
            return null
        }
        return response
    }

    fun getAttendanceLastRecord(storeId: String): CommonResp<AttendanceRecord>? {
        val data = RetrofitManager.retrofitService.getAttendanceLastRecord(storeId)
        val response: CommonResp<AttendanceRecord>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    /**
     * With Void as the data type, callers can check only the status of the returned CommonResp.
     */
    fun signInAttendance(params: CheckInParams): CommonResp<Void>? {
        val data = RetrofitManager.retrofitService.signInAttendance(RetrofitManager.switchModelToBody(params))
        val response: CommonResp<Void>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    fun signOutAttendance(params: CheckOutParams): CommonResp<Void>? {
        val data = RetrofitManager.retrofitService.signOutAttendance(RetrofitManager.switchModelToBody(params))
        val response: CommonResp<Void>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }

    fun getAttendanceRecords(params: AttendanceRecordParams): CommonResp<PageListContainer<AttendanceRecord>>? {
        // Asks for page 0 with size 10000, so every matching record arrives in one page as long as
        // there are no more than 10000 of them.
        val data = RetrofitManager.retrofitService.getAttendanceRecords(RetrofitManager.switchModelToBody(params), 0, 10000)
        val response: CommonResp<PageListContainer<AttendanceRecord>>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return response
    }
}
