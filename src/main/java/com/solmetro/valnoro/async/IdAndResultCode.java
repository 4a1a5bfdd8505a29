/*
 * Pairs a ResultCode with a DownloadManager id; the download task uses -1 when no download
 * started.
 */
package com.solmetro.valnoro.async;

import com.solmetro.valnoro.common.ResultCode;

public class IdAndResultCode {

    public ResultCode resultCode;
    public long downloadId;

    public IdAndResultCode(ResultCode resultCode, long downloadId){
        this.resultCode=resultCode;
        this.downloadId=downloadId;
    }
}
