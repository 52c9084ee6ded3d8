/*
 * Builds the signature for HTTP request parameters. buildOrderParam sorts the keys, Base64-encodes
 * each value and serializes the pairs to JSON in sorted order; getSign prepends a fixed prefix to
 * that JSON and takes its MD5. setUserParams adds the current user's token, username and uid to a
 * parameter map.
 */
package com.belvitec.innotechgamesdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理http连接时参数的处理
 */
public class ParamsUtils {

    /**
     * 参数按key排序，每个值进行一次base64编码，然后按排序后的顺序生成json字符串;
     * 例如：{'k1':'v2','a2':'v2GGH'...,'kn':'vn'}
     */
    public static String buildOrderParam(Map<String, String> paramsMap) {
        List<String> keys = new ArrayList<String>(paramsMap.keySet());
        // Sorting makes the JSON, and so the sign, independent of the map's iteration order; the
        // LinkedHashMap keeps that order for Gson. For example, keys {"uid","common"} are written
        // as "common" then "uid".
        Collections.sort(keys);
        LinkedHashMap<String, Object> infoMap = new LinkedHashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = paramsMap.get(key).toString();
            infoMap.put(key, Base64.encode(value.getBytes()));
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        return gson.toJson(infoMap);
    }

    /**
     * 获取签名sign
     */
    public static String getSign(Map<String, String> paramsMap) {
        String orderParams = ParamsUtils.buildOrderParam(paramsMap);
        return MD5Util.md5("SIGN_PREFIX_PLACEHOLDER" + orderParams);

    }

    /**
     * 设置用户数据参数
     */
    public static void setUserParams(Map<String, String> params) {
        // When no user is logged in, params is left unchanged.
        if (ConstantsValues.userModel != null) {
            params.put("token", ConstantsValues.userModel.getToken());
            params.put("username", ConstantsValues.userModel.getUsername());
            params.put("uid", ConstantsValues.userModel.getUid());
        }
    }
}
