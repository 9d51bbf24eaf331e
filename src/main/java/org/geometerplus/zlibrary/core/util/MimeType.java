/*
 * Interns MIME types: get returns one shared instance per exact name string, while weakEquals
 * compares only the part before any ';' parameters.
 */
package org.geometerplus.zlibrary.core.util;

import java.util.HashMap;
import java.util.Map;

public final class MimeType {
    private static final Map<String, MimeType> ourTypes = new HashMap<String, MimeType>();

    public static synchronized MimeType get(String name) {
        MimeType type = ourTypes.get(name);
        if (type == null) {
            type = new MimeType(name);
            ourTypes.put(name, type);
        }
        return type;
    }

    /**
     * This is declared after ourTypes so that the map already exists when get runs during class
     * initialization.
     */
    public static final MimeType APP_ATOM_XML = get("application/atom+xml");

    public final String Name;

    private MimeType(String name) {
        Name = name;
    }

    /**
     * Compares the types without their parameters, so "application/atom+xml;profile=opds-catalog"
     * weakly equals "application/atom+xml".
     */
    public boolean weakEquals(MimeType type) {
        return type != null && base(Name).equals(base(type.Name));
    }

    private static String base(String name) {
        final int index = name.indexOf(';');
        // Cuts at the first ';' and trims, so "text/html ; charset=utf-8" becomes "text/html"; a
        // name with no ';' is only trimmed.
        return (index == -1 ? name : name.substring(0, index)).trim();
    }
}
