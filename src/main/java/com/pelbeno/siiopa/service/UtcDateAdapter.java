/*
 * Converts Date values to and from JSON text for Gson. Serializing always writes a UTC timestamp
 * in a US-locale pattern with month names, milliseconds and a numeric zone offset. Deserializing
 * reads either epoch milliseconds or a string in that same pattern, chosen by the constructor
 * flag, and parses the result through a second format set to the device's default time zone.
 */
package com.pelbeno.siiopa.service;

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

public class UtcDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Both formats use one pattern and differ only in time zone: UTC for output, the device
     * default for reading input.
     */
    private final DateFormat utcDateFormat;
    private final DateFormat localDateFormat;
    /**
     * When true, incoming JSON values are read as epoch milliseconds; when false, as strings in
     * the pattern above.
     */
    private boolean longDate = true;

    public UtcDateAdapter(boolean longDate) {
        this.longDate = longDate;
        utcDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSSZ", Locale.US);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        localDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSSZ", Locale.US);
        localDateFormat.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        final String utcDate = utcDateFormat.format(date);
        return new JsonPrimitive(utcDate);
    }

    @Override
    public Date deserialize(JsonElement jsonElement, Type type,
                            JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        String serializedDate;
        // A long is first rendered as local-format text so that both branches end in the same
        // parse. The pattern carries the zone offset, so the round trip keeps the instant, e.g. 0
        // parses back to the epoch.
        if(longDate) {
            long serializedLong = jsonElement.getAsJsonPrimitive().getAsLong();
            Date date = new Date(serializedLong);
            serializedDate = localDateFormat.format(date);
        } else {
            serializedDate = jsonElement.getAsJsonPrimitive().getAsString();
        }

        try {
            Date nonUtcDate = localDateFormat.parse(serializedDate);
            return nonUtcDate;
        } catch (ParseException e) {
            return null;
        }
    }
}
