/*
 * Captures the List<RectifyRecordModel> type so Gson can deserialize that generic list.
 */
package com.norbetro.online.activity.report

import com.google.gson.reflect.TypeToken
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

class RectifyRecordListTypeToken : TypeToken<List<RectifyRecordModel>>()
