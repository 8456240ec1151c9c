package com.evletor.sdk.entity;

/**
 * 接口返回 of the photo API: the app API's envelope.
 */
public class NetResponse<T> extends com.zenrolin.mycommon.model.NetResponse<T> {
}
