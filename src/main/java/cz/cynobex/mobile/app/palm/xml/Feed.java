/*
 * Maps an XML feed element in a fixed namespace onto a user whose description yields a display
 * name, with a check that a usable name is present.
 */
package cz.cynobex.mobile.app.palm.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://cynobex.cz/ns/oext/1.0", prefix = "pk")
@Root(name = "feed")
public class Feed {

    @Namespace(reference = "http://cynobex.cz/ns/oext/1.0")
    @Element
    public User user;

    boolean isValid(){
        // A parsed feed is usable only when both the user element and its description were
        // present.
        return user != null && user.description != null;
    }

    public static class User{

        @Namespace(reference = "http://cynobex.cz/ns/oext/1.0")
        @Element
        public String description;

        public String getFullName(){
            // Removes every line break and then trims the ends, so "\n  Jan Novak\n" becomes "Jan
            // Novak".
            return description.replace("\n", "").trim();
        }


    }

}
