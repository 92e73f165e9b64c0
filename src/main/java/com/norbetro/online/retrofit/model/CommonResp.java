package com.norbetro.online.retrofit.model;

/**
 * The answer to one request, built on the client by RetrofitManager.transFormer from the HTTP
 * response: respCode is the HTTP status (or one of HttpManager's local codes 501/502/503),
 * errorDescription comes from the JSON error body, data is the parsed body.
 */
public class CommonResp<T> {
    private int respCode;
    private String errorDescription;
    private T data;

    public CommonResp() {
    }

    /** Only HTTP 200 counts as success. */
    public boolean isSucceed() {
        return respCode == 200;
    }

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** Shows the failure text (ErrorHelper's) as a short toast when the request did not succeed. */
    public void toastWhenFail() {
        if (!isSucceed()) {
            com.norbetro.online.util.ToastUtils.toastShort(
                    com.norbetro.online.retrofit.util.ErrorHelper.INSTANCE.getErrDescrib(this));
        }
    }

    /** The error code of a failed answer's body (e.g. "process.rectify.duplicate.error"), null otherwise. */
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
