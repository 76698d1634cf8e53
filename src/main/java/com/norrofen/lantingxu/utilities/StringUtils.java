package com.norrofen.lantingxu.utilities;

public class StringUtils {
    /**
     * With whitespace, the string is split into one element per piece, so more than two parts can
     * come back. Without whitespace, an odd length puts the extra char on the right, e.g. "abcde"
     * gives "ab" and "cde".
     */
    public static String[] splitTwoParts(String s) {
        String[] result = null;
        if (s.matches(".*\\s+.*")) {
            //contains white spaces
            result = s.split("\\s+");
        } else {
            int length = s.length();
            int half = length / 2;
            String left = s.substring(0, half);
            String right = s.substring(half);
            result = new String[]{left, right};
        }
        return result;
    }

    /**
     * Whitespace is removed first, then halves are interleaved second-half first. For example,
     * "abcd" becomes "cadb". An odd length's extra char sits in the right half, as in
     * splitTwoParts, and its last char stands alone: "abcde" becomes "cadbe".
     */
    public static String sortAsDuiLian(String s) {
        String result = "";
        s = s.replaceAll("\\s+", "");
        // Splits into single chars.
        String[] array = s.split("(?!^)");
        int half = array.length / 2;
        for (int i = half; i < array.length; i++) {
            result = result + array[i] + (i - half < half ? array[i - half] : "");
        }
        return result;
    }
}
