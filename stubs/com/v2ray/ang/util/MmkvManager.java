// Stand-in for the v2rayNG MMKV-backed server store: keeps servers in memory.
package com.v2ray.ang.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MmkvManager {

    public static final MmkvManager INSTANCE = new MmkvManager();

    /**
     * Entries are lost when the process ends, while MMKV keeps them on disk.
     */
    private final Map<String, String> servers = new LinkedHashMap<>();
    private String selectedGuid;

    private MmkvManager() {
    }

    /** Stores the config under a new guid, selects it when none is selected, returns the guid. */
    public synchronized String encodeServerConfig(String config) {
        String guid = UUID.randomUUID().toString().replace("-", "");
        servers.put(guid, config);
        if (selectedGuid == null) {
            selectedGuid = guid;
        }
        return guid;
    }

    /** The stored guids, in insertion order. */
    public synchronized List<String> decodeServerList() {
        return new ArrayList<>(servers.keySet());
    }

    public synchronized String decodeServerConfig(String guid) {
        return servers.get(guid);
    }

    /** The selected guid, or null when none is selected. */
    public synchronized String getSelectServer() {
        return selectedGuid;
    }

    public synchronized void removeAllServer() {
        servers.clear();
        selectedGuid = null;
    }
}
