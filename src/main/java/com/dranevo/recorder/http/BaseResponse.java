/*
 * Common message and code fields that response classes inherit; code is an Integer, so it stays
 * null when absent.
 */
package com.dranevo.recorder.http;

public class BaseResponse {
    private String msg;
    private Integer code;

    public Integer getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                '}';
    }
}
