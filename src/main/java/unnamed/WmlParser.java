/*
 * Walks the Codec's events once, keeping the pending text, the open link and the first ringtone
 * target. Block tags and link boundaries flush the pending text into the open link or into the
 * page. Inline formatting tags are skipped, so their text joins the surrounding run. A read error
 * ends the walk but keeps what was built, and the text or link still open at the end is flushed or
 * closed and added.
 */
package unnamed;

/**
 * Reads a WML (or XHTML-MP) page into a WmlContainer: text as WrappedText, links and options as
 * ItemGroup, images as TextImageItem loaded by ImageLoaderThread. The title is the card title, or
 * the first go/onenterforward/ontimer/link target that is a ringtone file (PageBrowser downloads it).
 */
public final class WmlParser {
    /**
     * Every name here has a space on each side, so the lookup matches whole tag names only. For
     * example, b matches but br does not.
     */
    private static final String INLINE = " b i u em strong big small span font ";

    public static WmlContainer parseBytes(byte[] data) {
        WmlContainer page = new WmlContainer();
        StringBuffer text = new StringBuffer();
        ItemGroup link = null;     // open <a>, <anchor> or <option>
        String media = null;
        try {
            Codec in = new Codec(data);
            int event;
            while ((event = in.next()) != Codec.END) {
                if (event == Codec.TEXT) {
                    text.append(in.text);
                    continue;
                }
                String tag = in.name.toLowerCase();
                // Inline tags, start or end, neither flush the pending text nor open anything.
                if (INLINE.indexOf(" " + tag + " ") >= 0) {
                    continue;
                }
                if (event == Codec.START) {
                    if (tag.equals("title")) {
                        // Text pending before the title is dropped, so the end tag collects only
                        // the title's own words.
                        text.setLength(0);
                    } else if (tag.equals("card")) {
                        // A title already taken from a title element or an earlier card is kept.
                        if (page.title == null) {
                            page.title = in.attr("title");
                        }
                        media = media(media, in.attr("onenterforward"));
                        media = media(media, in.attr("ontimer"));
                    } else if (tag.equals("a") || tag.equals("anchor") || tag.equals("option")) {
                        // Text read before the new link belongs to the enclosing link or the page,
                        // not to the new one.
                        flush(page, link, text);
                        link = new ItemGroup();
                        // An option's target is its onpick attribute, while a and anchor use href.
                        // An anchor may lack a target until its go child supplies one.
                        String url = in.attr(tag.equals("option") ? "onpick" : "href");
                        if (url != null) {
                            link.url = url;
                        }
                        media = media(media, url);
                    } else if (tag.equals("go")) {
                        String url = in.attr("href");
                        // A go fills in the open link's target only when the link has none, so an
                        // explicit href or onpick wins.
                        if (link != null && url != null && link.url.length() == 0) {
                            link.url = url;
                        }
                        media = media(media, url);
                    } else if (tag.equals("img")) {
                        flush(page, link, text);
                        if (in.attr("src") != null) {
                            TextImageItem image = new TextImageItem();
                            image.text = in.attr("src");
                            if (link != null) {
                                link.addChild(image);
                            } else {
                                page.addItem(image);
                            }
                            // Each image gets its own loader thread, started while parsing goes
                            // on.
                            new ImageLoaderThread(image).start();
                        }
                    } else {
                        flush(page, link, text);
                    }
                } else if (tag.equals("title")) {
                    // The element's text becomes the title only if no card title was found before
                    // it.
                    if (page.title == null) {
                        page.title = collapse(text);
                    }
                    text.setLength(0);
                } else if (link != null && (tag.equals("a") || tag.equals("anchor") || tag.equals("option"))) {
                    closeLink(page, link, text);
                    link = null;
                } else {
                    flush(page, link, text);
                }
            }
        } catch (Exception e) {
            // keep what was read before the error
        }
        // The same closing also runs after a read error, so the text and target of an open link
        // are kept.
        if (link != null) {
            closeLink(page, link, text);
        } else {
            flush(page, null, text);
        }
        // A ringtone target replaces any title. For example, a card whose ontimer is tone.mid gets
        // the title tone.mid.
        if (media != null) {
            page.title = media;
        }
        return page;
    }

    // the first target that PageBrowser treats as a ringtone file
    private static String media(String found, String url) {
        // Only the first match is kept. The check is case-sensitive and looks only at the end of
        // the URL, so a query string after the extension keeps it from matching.
        if (found == null && url != null
                && (url.endsWith(".mp3") || url.endsWith(".aac") || url.endsWith(".midi") || url.endsWith(".mid"))) {
            return url;
        }
        return found;
    }

    private static void closeLink(WmlContainer page, ItemGroup link, StringBuffer text) {
        flush(page, link, text);
        // A link that got no children is labelled with its own target text.
        if (link.height == 0) {     // nothing added to it
            link.addChild(new WrappedText(link.url));
        }
        // an option without onpick or an anchor without go cannot be followed
        link.selectable = link.url.length() > 0;
        page.addItem(link);
    }

    private static void flush(WmlContainer page, ItemGroup link, StringBuffer text) {
        // The buffer is collapsed and cleared even when the result is empty, so white space alone
        // never makes an item.
        String s = collapse(text);
        text.setLength(0);
        if (s.length() > 0) {
            if (link != null) {
                link.addChild(new WrappedText(s));
            } else {
                page.addItem(new WrappedText(s));
            }
        }
    }

    // runs of white space become one space, as a browser shows them
    private static String collapse(StringBuffer text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters above space count as text, except the no-break space 160. Everything
            // else, control characters included, is white space.
            if (c > ' ' && c != 160) {
                out.append(c);
            } else if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
        }
        return out.toString().trim();
    }
}
