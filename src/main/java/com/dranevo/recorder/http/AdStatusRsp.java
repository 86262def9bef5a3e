/*
 * Response envelope whose data field holds one AdStatusVo payload.
 */
package com.dranevo.recorder.http;

public class AdStatusRsp extends BaseResponse {
    private AdStatusVo data;

    public AdStatusVo getData() {
        return data;
    }
}
