/*
 * Groups a channel, a count kept as a String, and a list of FileInfo entries whose times and type
 * are all Strings.
 */
package com.norbetro.online.videobase.info;

import java.util.ArrayList;
import java.util.List;

public class RecordListInfo {

    public String Channel;

    public String TotalCount;

    public List<FileInfo> fileInfoList;

    public RecordListInfo() {
        // Created empty, so callers can add entries without a null check.
        fileInfoList = new ArrayList<>();
    }

    public static class FileInfo {

        public String FileName;

        public String StartTime;

        public String EndTime;

        public String RecordType;
    }
}
