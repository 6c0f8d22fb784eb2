/*
 * Gson serializer that writes each Date as a single JSON string of year, month, day, hour and
 * minute; seconds and milliseconds are dropped.
 */
package com.lorleria.linkeddesigner.util2;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {
	public JsonElement serialize(Date date, Type typeOfSrc,
			JsonSerializationContext context) {
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe, so
		// no instance is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return new JsonPrimitive(format.format(date));
	}
}
