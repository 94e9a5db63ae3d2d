package com.norlenia.kschat.lib.oatricelibrary.utils.alone;

public class TextUtil {

    private static TextUtil instance;

    private TextUtil() {
    }

    public static TextUtil getInstance() {
        if (instance == null) {
            instance = new TextUtil();
        }
        return instance;
    }

    /**
     * Turns the XML character entities of escaped markup back into characters, so that
     * "&lt;b&gt;PTT&lt;/b&gt;" becomes "<b>PTT</b>". "&amp;" is replaced last, so "&amp;lt;" stays
     * the text "&lt;". A null text gives "".
     */
    public String replaceXmlString(String text) {
        if (text == null) return "";
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
