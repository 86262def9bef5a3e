/*
 * Response envelope whose body field carries one VideoWaterVo payload.
 */
package com.dranevo.recorder.http;

public class VideoWaterRsp extends BaseResponse {
    private VideoWaterVo body;

    public VideoWaterVo getBody() {
        return body;
    }
}
