/*
 * Gson adapter that writes Date values as text in the given pattern in UTC and reads them back,
 * with a date-only pattern as a second try.
 */
package com.jaltanex.celeb.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses dates in UTC, falling back to "yyyy-MM-dd" when parsing.
 *
 */
public class UTCDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Shared by both methods; SimpleDateFormat keeps mutable state, which is why both methods are
     * synchronized on this adapter.
     */
    public final DateFormat dateFormat;

    public UTCDateTypeAdapter(String dateFormatString) {
        // Locale.US keeps digits and month names the same on every device locale.
        dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    /**
     * The configured pattern is tried first; if that fails, "yyyy-MM-dd" in UTC is tried. If both
     * fail, a JsonParseException wrapping the first ParseException is thrown.
     */
    @Override
    public synchronized Date deserialize(JsonElement jsonElement, Type type,
                                         JsonDeserializationContext jsonDeserializationContext) {
        try {
            return dateFormat.parse(jsonElement.getAsString());
        } catch (ParseException e) {
            try {
                // A new formatter on each fallback, so the shared one is left unchanged.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return dateFormat.parse(jsonElement.getAsString());
            }catch (Exception exception){
                throw new JsonParseException(e);
            }
        }
    }
}
