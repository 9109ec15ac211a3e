// Stand-in for the v2rayNG config importer: stores share links in MmkvManager.
package com.v2ray.ang.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.v2ray.ang.dto.V2rayConfig;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

public final class AngConfigManager {

    public static final AngConfigManager INSTANCE = new AngConfigManager();

    private static final Pattern SHARE_LINK = Pattern.compile("^(vmess|vless|trojan|ss|socks)://.+");

    private AngConfigManager() {
    }

    /** Stores every line that is a share link; returns how many were stored. */
    public int importBatchConfig(String servers, String subid, boolean append) {
        if (servers == null) {
            return 0;
        }
        int count = 0;
        for (String line : servers.split("\\R")) {
            String link = line.trim();
            if (SHARE_LINK.matcher(link).matches()) {
                MmkvManager.INSTANCE.encodeServerConfig(link);
                count++;
            }
        }
        return count;
    }

    public static JsonElement serializeDouble(Double value, Type type, JsonSerializationContext ctx) {
        return V2rayConfig.serializeDouble(value, type, ctx);
    }
}
