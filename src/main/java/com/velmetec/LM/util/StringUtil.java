package com.velmetec.LM.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class StringUtil {
    /**
     * If decoding fails, the input is returned as it was; a null input makes URLDecoder throw.
     */
    public static String decode(String s) {
        try {
            s = URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return s;
    }
    /**
     * Any unparsable text, including null or a value beyond int range, becomes 0, so 0 cannot be
     * told apart from bad input.
     */
    public static int safeParseInt(String s) {
        int i;
        try {
            i = Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            i = 0;
        }
        return i;
    }
    /**
     * The result has the same length as the input, with 0 at each index whose text did not parse,
     * e.g. ["3", "x"] gives [3, 0].
     */
    public static int[] parseIntArray(String[] stringArray) {
        int[] intArray = new int[stringArray.length];
        for (int i = 0; i < stringArray.length; ++i) intArray[i] = StringUtil.safeParseInt(stringArray[i]);
        return intArray;
    }

    /**
     * <br> |<strong><em> ["abc", "def"] implode(',') </em></strong>|
     * <br> → Returns : <strong><em>"abc,def"</em></strong>
     * @param delimiter separator between list elements in string
     * @param strings list of strings to process
     * @return <strong><em>processed strings</em></strong>
     */
    public static String implode(char delimiter, List<String> strings) {
        // An empty list gives an empty string; a single element gives that element with no
        // delimiter.
        if (strings.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(strings.get(0));
        for (String s : strings.subList(1, strings.size())) { sb.append(delimiter).append(s); }
        return sb.toString();
    }

    /**
     * Implode with string at the beginning of element
     * <br> |<strong><em> ["abc", "def"] implode(',', "String ") </em></strong>|
     * <br> → Returns : <strong><em>"String abc,String def"</em></strong>
     * @param delimiter separator between list elements in string
     * @param before string that will be added before every element
     * @param strings list of strings to process
     * @return <strong><em>processed strings</em></strong>
     */
    public static String implode(char delimiter, String before, List<String> strings) {
        // The prefix goes before every element, including the first, but never before a delimiter.
        if (strings.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(before).append(strings.get(0));
        for (String s : strings.subList(1, strings.size())) { sb.append(delimiter).append(before).append(s); }
        return sb.toString();
    }
}
