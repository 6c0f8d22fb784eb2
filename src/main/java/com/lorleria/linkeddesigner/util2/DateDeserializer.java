/*
 * Turns a JSON string such as "2024-05-01 13:45" into a Date in the device's default time zone. A
 * text that fails to parse is rethrown as Gson's JsonParseException.
 */
package com.lorleria.linkeddesigner.util2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads dates in the form DateSerializer writes them, "yyyy-MM-dd HH:mm".
 */
public class DateDeserializer implements JsonDeserializer<Date> {
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // A new formatter is made on each call. parse reads from the start of the string and
            // need not consume all of it.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
