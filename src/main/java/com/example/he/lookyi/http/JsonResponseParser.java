/*
 * Plugged into xUtils through the @HttpResponse annotation on the bean classes. The raw reply
 * string is handed to parse, which turns it into the declared result type with one shared Gson
 * instance.
 */
package com.example.he.lookyi.http;

import com.google.gson.Gson;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * 实体类的返回解析：用Gson把返回的JSON字符串转成@HttpResponse标注的类型
 */
public class JsonResponseParser implements ResponseParser<String> {
    private static final Gson GSON = new Gson();

    @Override
    public void beforeRequest(UriRequest request) throws Throwable {

    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Using resultType rather than resultClass keeps generic parameters, such as the element
        // type of a List field.
        return GSON.fromJson(result, resultType);
    }
}
