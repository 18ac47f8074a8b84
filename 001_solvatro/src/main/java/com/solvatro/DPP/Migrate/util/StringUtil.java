/*
 * Converts strings between parenthesised and plain form, escaping or unescaping parentheses and
 * backslashes with a backslash, and swaps "/" with ":". Every method is static and stateless,
 * scanning with indexOf from a moving start and building a new string. A null argument fails on
 * its first method call.
 */
package com.solvatro.DPP.Migrate.util;

public final class StringUtil {

    /**
     * Returns the text between a leading "(" and the last ")", e.g. "(abc)x" gives "abc"; "(abc"
     * with no ")" and input not starting with "(" come back unchanged.
     */
    public static String pstostring(String in) {

        if (in.startsWith("(")) {
            int i = in.lastIndexOf(")");
            if (i == -1) {
                return in;
            }
            else {
                return in.substring(1, i);
            }
        }
        else {
            return in;
        }
    }

    public static String escapeAllParentheses(String out) {
        String tmp = "";
        int last, end, len;

        // replace (
        last = 0;
        end = out.length();
        // Copies the text before each "(" and adds "\(", e.g. "a(b)" becomes "a\(b)" here and
        // "a\(b\)" after the second pass.
        while ((len = out.indexOf("(", last)) != -1) {
            tmp = tmp + out.substring(last, len) + "\\(";
            last = len + 1;
            if (last >= end) {
                break;
            }
        }
        // Appends whatever follows the last match; for an empty input both passes leave tmp empty.
        if (last < end) {
            tmp = tmp + out.substring(last, end);
        }

        out = tmp;
        tmp = "";
        last = 0;
        end = out.length();

        // replace )
        while ((len = out.indexOf(")", last)) != -1) {
            tmp = tmp + out.substring(last, len) + "\\)";
            last = len + 1;
            if (last >= end) {
                break;
            }
        }
        if (last < end) {
            tmp = tmp + out.substring(last, end);
        }

        // When no ")" was found tmp is only a copy of out, so out is kept.
        if (out.length() < tmp.length()) {
            out = tmp;
        }

        return out;
    }

    public static String escapeInnerParentheses(String in) {
        // Only the outer pair is left unescaped, e.g. "(a(b))" gives "(a\(b\))"; a string lacking
        // either end is escaped throughout.
        if (in.startsWith("(") && in.endsWith(")")) {
            in = in.substring(1, in.length() - 1);
            return "(" + escapeAllParentheses(in) + ")";
        }

        return escapeAllParentheses(in);
    }

    public static String escapeAllBackslashes(String out) {
        String tmp = "";
        int last = 0;
        int end = out.length();
        int len;

        // Each backslash is doubled, e.g. "a\b" becomes "a\\b"; an empty input returns "".
        while ((len = out.indexOf("\\", last)) != -1) {
            tmp = tmp + out.substring(last, len) + "\\\\";
            last = len + 1;
            if (last >= end) {
                break;
            }
        }
        if (last < end) {
            tmp = tmp + out.substring(last, end);
        }
        return tmp;

    }


    public static String unescapeAllParentheses(String out) {

        int last = 0;
        int end = out.length();
        int len;

        // The len < end - 1 test keeps charAt(len + 1) in range and ends the scan at a final lone
        // backslash.
        while ((len = out.indexOf("\\", last)) != -1 && len < end - 1) {
            if (out.charAt(len + 1) == '(' || out.charAt(len + 1) == ')') {
                // last is not advanced here, because after removal the char at len is the
                // parenthesis, so the next search starts past it anyway.
                out = out.substring(0, len) + out.substring(len + 1, end);
                end = out.length();
            }
            else {
                last = len + 1;
            }
        }

        return out;
    }

    public static String unescapeAllBackslashes(String out) {
        int last = 0;
        int end = out.length();
        int len;

        while ((len = out.indexOf("\\", last)) != -1 && len < end - 1) {
            if (out.charAt(len + 1) == '\\') {
                out = out.substring(0, len) + out.substring(len + 1, end);
                end = out.length();
                // skip the kept backslash
                last = len + 1;
            }
            else {
                last = len + 1;
            }
        }

        return out;
    }

    public static String slashesToColons(String out) {
        String tmp = "";
        int last = 0;
        int end = out.length();
        int len;

        // Each "/" becomes ":", e.g. "a/b/" gives "a:b:"; colonsToSlashes reverses this only when
        // the input held no ":" beforehand.
        while ((len = out.indexOf("/", last)) != -1) {
            tmp = tmp + out.substring(last, len) + ":";
            last = len + 1;
            if (last >= end) {
                break;
            }
        }
        if (last < end) {
            tmp = tmp + out.substring(last, end);
        }

        return tmp;
    }

    public static String colonsToSlashes(String out) {
        String tmp = "";
        int last = 0;
        int end = out.length();
        int len;

        while ((len = out.indexOf(":", last)) != -1) {
            tmp = tmp + out.substring(last, len) + "/";
            last = len + 1;
            if (last >= end) {
                break;
            }
        }
        if (last < end) {
            tmp = tmp + out.substring(last, end);
        }
        return tmp;
    }
}
