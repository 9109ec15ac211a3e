// Stand-in for the v2rayNG config DTO; only the Double serializer is provided.
package com.v2ray.ang.dto;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public class V2rayConfig {

    private static final double TWO_POW_63 = 0x1p63;

    /** Writes a whole Double as an integer (3.0 -> 3), any other value as it is (2.5 -> 2.5). */
    public static JsonElement serializeDouble(Double value, Type type, JsonSerializationContext ctx) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        double d = value;
        if (d == Math.floor(d) && d >= -TWO_POW_63 && d < TWO_POW_63) {
            return new JsonPrimitive((long) d);
        }
        return new JsonPrimitive(value);
    }
}
