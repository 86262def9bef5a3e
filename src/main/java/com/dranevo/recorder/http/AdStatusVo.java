/*
 * Holds an ad status string and an update URL; toString prints only the status, under the
 * AdStatusRsp label.
 */
package com.dranevo.recorder.http;

public class AdStatusVo {
    private String status;
    private String updateurl;

    public String getStatus() {
        return status;
    }

    public String getUpdateUrl() {
        return updateurl;
    }

    @Override
    public String toString() {
        return "AdStatusRsp{" +
                "status='" + status + '\'' +
                '}';
    }
}
