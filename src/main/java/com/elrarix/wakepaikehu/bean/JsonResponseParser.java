package com.elrarix.wakepaikehu.bean;

import com.google.gson.Gson;

import org.xutils.http.app.ResponseParser;

import java.lang.reflect.Type;

/**
 * Builds the response beans named by @HttpResponse from the JSON body the server answers.
 */
public class JsonResponseParser implements ResponseParser {

    private static final Gson GSON = new Gson();

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return GSON.fromJson(result, resultType);
    }
}
