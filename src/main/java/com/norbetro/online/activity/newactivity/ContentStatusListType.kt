/*
 * Gson type token for deserializing a list of ContentStatus items.
 */
package com.norbetro.online.activity.newactivity

import com.google.gson.reflect.TypeToken

class ContentStatusListType : TypeToken<List<ReportAuditWithVideoActivity.ContentStatus>>() {}
