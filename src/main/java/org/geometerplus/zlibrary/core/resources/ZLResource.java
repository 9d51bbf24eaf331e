package org.geometerplus.zlibrary.core.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Texts of the application, read from one resource file (cs.properties beside this class); a
 * resource's key is its path joined by dots, e.g. "bookInfo.noDescription".
 */
public class ZLResource {
    private static Properties ourTexts;

    private final String myKey;

    public static ZLResource resource(String key) {
        return new ZLResource(key);
    }

    private ZLResource(String key) {
        myKey = key;
    }

    public ZLResource getResource(String key) {
        return new ZLResource(myKey + "." + key);
    }

    public String getValue() {
        final String value = texts().getProperty(myKey);
        return value != null ? value : "???";
    }

    private static synchronized Properties texts() {
        if (ourTexts == null) {
            ourTexts = new Properties();
            try {
                ourTexts.load(new InputStreamReader(ZLResource.class.getResourceAsStream("cs.properties"), "UTF-8"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return ourTexts;
    }
}
