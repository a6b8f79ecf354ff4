package com.galvavo.libsi.xml;

/**
 * Reads the parts of a csp request or answer: the attributes of a tag line
 * (<tag name="value" ...>) and the V-format lines (KEY:value).
 */
public class Util {

    /**
     * @return the value of the first attribute <code>name="value"</code> in text, "" if there is none
     */
    public static String getParam(String text, String name) {
        if (text == null) {
            return "";
        }
        String search = name + "=\"";
        int pos = text.indexOf(search);
        while (pos >= 0) {
            if (pos == 0 || Character.isWhitespace(text.charAt(pos - 1))) {
                int start = pos + search.length();
                int end = text.indexOf('"', start);
                return end < 0 ? text.substring(start) : text.substring(start, end);
            }
            pos = text.indexOf(search, pos + 1);
        }
        return "";
    }

    /**
     * @return the rest of the first line that starts with <code>key:</code>, "" if there is none
     */
    public static String getVTagValue(String text, String key) {
        if (text == null) {
            return "";
        }
        String search = key + ":";
        int pos = text.indexOf(search);
        while (pos >= 0) {
            if (pos == 0 || text.charAt(pos - 1) == '\n') {
                int start = pos + search.length();
                int end = text.indexOf('\n', start);
                String value = end < 0 ? text.substring(start) : text.substring(start, end);
                return value.endsWith("\r") ? value.substring(0, value.length() - 1) : value;
            }
            pos = text.indexOf(search, pos + 1);
        }
        return "";
    }

    /**
     * @return true for "true", "yes" and "1" (in any case)
     */
    public static boolean toBoolean(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }
}
