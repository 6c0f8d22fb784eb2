/*
 * Reports whether a string parses as JSON with Gson's JsonParser, logging the parser message on
 * failure; null, empty or whitespace-only input returns false without being parsed.
 */
package com.lorleria.linkeddesigner.util;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 非法JSON字符串的验证辅助类
 */
public class JsonValidator {

    public static boolean isValidJson(String json){
        boolean result = false;
        if(json != null && !json.trim().equals("")){
            try{
                JsonParser parser = new JsonParser();
                parser.parse(json);
                result = true;
            }catch (JsonParseException ex){
                Log.e("bad json", ex.getMessage());
            }
        }
        return result;
    }
}
