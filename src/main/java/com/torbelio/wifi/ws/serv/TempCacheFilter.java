package com.torbelio.wifi.ws.serv;

import com.torbelio.wifi.ws.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the page templates from the web root. Those named here are read once and kept in memory;
 * the others are read again for each page.
 */
public class TempCacheFilter {

    /**
     * Concurrent sets, because requests may be handled on several server threads at once.
     */
    private static final Set<String> cacheTemps = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    public static void addCacheTemps(String... names) {
        for (String name : names) {
            cacheTemps.add(name);
        }
    }

    public static String getTemplate(String name) throws IOException {
        String template = cache.get(name);
        // Two threads that miss at once both read the file; either's put holds the same text.
        if (template == null) {
            // The name is appended straight to SERV_ROOT_DIR, which must therefore end with a
            // separator.
            try (InputStream in = new FileInputStream(Constants.Config.SERV_ROOT_DIR + name)) {
                template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A name added after it was read is cached on its next read.
            if (cacheTemps.contains(name)) {
                cache.put(name, template);
            }
        }
        return template;
    }
}
