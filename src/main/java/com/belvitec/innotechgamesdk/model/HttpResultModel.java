/*
 * Generic envelope for a server reply: a numeric code, a message and a payload of type T.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 服务器返回的统一结构：{"code":..,"message":..,"data":..}
 */
public class HttpResultModel<T> {
    public int code;
    public String message;
    public T data;
}
