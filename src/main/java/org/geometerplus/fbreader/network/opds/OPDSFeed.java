/*
 * Downloads one page of an OPDS feed and parses it into plain public fields. read passes the
 * response stream to parse through ZLNetworkManager.perform and turns XML errors into
 * IOExceptions. parse makes one pass over the pull events: elements outside an entry set the
 * feed's title, subtitle, search link and next link, while elements inside fill the current Entry,
 * which is appended at its closing tag. linkType maps an entry link's rel and MIME type to a URL
 * type, and that type is what tells a catalog entry from a book.
 */
package org.geometerplus.fbreader.network.opds;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoCollection;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.network.ZLNetworkManager;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One page of an OPDS (Atom) feed: its title, summary, search and next links, and its entries.
 * An entry with an Atom link is a catalog (Urls holds Catalog), any other a book.
 */
public class OPDSFeed {
    public static class Entry {
        public String Id;
        public String Title;
        public String Summary;
        public final List<String> Authors = new ArrayList<String>();
        public final List<String> Tags = new ArrayList<String>();
        public final UrlInfoCollection<UrlInfo> Urls = new UrlInfoCollection<UrlInfo>();
    }

    /**
     * The prefix of the OPDS link relations; linkType appends the rest.
     */
    private static final String REL_OPDS = "http://opds-spec.org/";

    public String Title;
    public String Summary;
    public UrlInfo Search;
    public String NextUrl;
    public final List<Entry> Entries = new ArrayList<Entry>();

    /**
     * The url is also the base against which relative hrefs are resolved.
     */
    public static OPDSFeed read(final String url) throws ZLNetworkException {
        return ZLNetworkManager.perform(url, new ZLNetworkManager.Reader<OPDSFeed>() {
            public OPDSFeed read(InputStream stream) throws IOException {
                try {
                    return parse(stream, url);
                } catch (XmlPullParserException e) {
                    // Wrapped because this read method declares only IOException.
                    throw new IOException(e);
                }
            }
        });
    }

    static OPDSFeed parse(InputStream stream, String baseUrl) throws IOException, XmlPullParserException {
        final OPDSFeed feed = new OPDSFeed();
        final XmlPullParser parser = Xml.newPullParser();
        // With namespaces processed, getName returns local names, so a prefixed atom:title still
        // matches "title".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(stream, "UTF-8");
        // Non-null exactly between an entry's start and end tags; it decides whether an element
        // belongs to the feed or to the entry.
        Entry entry = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            final String name = parser.getName();
            // Other end tags, and every text event, fall through to the next branch and are
            // skipped.
            if (event == XmlPullParser.END_TAG && "entry".equals(name)) {
                feed.Entries.add(entry);
                entry = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if ("entry".equals(name)) {
                entry = new Entry();
            } else if ("link".equals(name)) {
                // String.valueOf turns a missing attribute into the text "null", so the equals
                // tests below need no null checks.
                final String rel = String.valueOf(parser.getAttributeValue(null, "rel"));
                final String type = String.valueOf(parser.getAttributeValue(null, "type"));
                // Relative hrefs are resolved against the feed's own URL, so they point into the
                // same site as the feed.
                final String href = new URL(new URL(baseUrl), parser.getAttributeValue(null, "href")).toString();
                final MimeType mime = MimeType.get(type);
                // At feed level only the search and next links are kept; links with other rels are
                // dropped.
                if (entry == null) {
                    if ("search".equals(rel)) {
                        feed.Search = new UrlInfo(UrlInfo.Type.Search, href, mime);
                    } else if ("next".equals(rel)) {
                        feed.NextUrl = href;
                    }
                } else {
                    // A link with no recognized type is dropped, and a later link of the same type
                    // replaces the earlier one in Urls.
                    final UrlInfo.Type infoType = linkType(rel, mime);
                    if (infoType != null) {
                        entry.Urls.addInfo(new UrlInfo(infoType, href, mime));
                    }
                }
            } else if ("category".equals(name) && entry != null) {
                final String label = parser.getAttributeValue(null, "label");
                // Prefers the human-readable label and falls back to the term.
                entry.Tags.add(label != null ? label : parser.getAttributeValue(null, "term"));
            } else if (entry == null) {
                if ("title".equals(name)) {
                    feed.Title = parser.nextText();
                } else if ("subtitle".equals(name)) {
                    feed.Summary = parser.nextText();
                }
            } else if ("id".equals(name)) {
                entry.Id = parser.nextText();
            } else if ("title".equals(name)) {
                entry.Title = parser.nextText();
            } else if ("name".equals(name)) {
                entry.Authors.add(parser.nextText());
            } else if ("content".equals(name) || "summary".equals(name)) {
                entry.Summary = parser.nextText();
            }
        }
        return feed;
    }

    private static UrlInfo.Type linkType(String rel, MimeType mime) {
        // Order matters: the specific acquisition rels are tested before the acquisition prefix,
        // so a sample link does not become Book; an acquisition rel with any other suffix gives
        // Book.
        if (rel.equals(REL_OPDS + "image/thumbnail")) {
            return UrlInfo.Type.Thumbnail;
        } else if (rel.equals(REL_OPDS + "image")) {
            return UrlInfo.Type.Image;
        } else if (rel.equals(REL_OPDS + "acquisition/sample")) {
            return UrlInfo.Type.BookDemo;
        } else if (rel.equals(REL_OPDS + "acquisition/buy")) {
            return UrlInfo.Type.BookBuy;
        } else if (rel.startsWith(REL_OPDS + "acquisition")) {
            return UrlInfo.Type.Book;
        } else if (MimeType.APP_ATOM_XML.weakEquals(mime)) {
            return UrlInfo.Type.Catalog;
        }
        return null;
    }
}
