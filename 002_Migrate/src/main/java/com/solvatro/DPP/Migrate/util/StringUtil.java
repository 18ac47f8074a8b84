/*
 * Converts DPP string values between PostScript-style and plain forms. pstostring strips one outer
 * pair of parentheses. The escape methods put a backslash before each parenthesis or backslash,
 * and the unescape methods drop the backslash before an escaped one. Two more methods swap slashes
 * and colons. Every method is static and stateless and builds its result by scanning with indexOf
 * from a moving start index. None accepts null, since each first calls a method on its argument.
 */
package com.solvatro.DPP.Migrate.util;

/**
 * StringUtil provides utilities for string manipulation.
 */
public final class StringUtil
{
    /**
    * pstostring
    *
    * converts the given PostScript string into a plain string by removing
    * the outer parentheses.
    *
    * Irrelevant parentheses:
    *                          () -> (empty string)
    *                          ( -> (
    *                          ) -> )
    *                          (/name) -> /name
    *                          (abc( -> (abc(
    *                          a(bc) -> a(bc)
    *                          abc) -> abc)
    *
    * Relevant parentheses:
    *                          (abc) -> abc
    *                          (ab(c) \rev) -> ab(c) \rev
    *                          (a(b)c) -> a(b)c
    *
    * Some cases:
    *                          ((((abc)))) -> (((abc)))
    *                          (((abc)))   -> ((abc))
    *                          ((abc)))))  -> (abc))))
    *
    * @params target, the target string to be converted.
    * @returns the converted string.
    */
    public static String pstostring(String target) {
        // Stripping needs only a leading "(". The closing index is the last ")" anywhere, so text
        // after it is dropped: "(ab)cd" becomes "ab".
        if (target.startsWith("(")) {
            int lastPartIndex = target.lastIndexOf(")");
            if (lastPartIndex == -1) {
                return target;
            } else {
                target = target.substring(1, lastPartIndex);
            }
        }
        return target;
    }

    /**
    * escapeAllParentheses
    *
    * escapes all the parentheses in the input string.
    *
    * Irrelevant Parentheses:
    *                          () -> \(\)
    *                          ( ->  \(
    *                          ) ->  \)
    *                          (/name) -> \(/name\)
    *                          (abc( -> \(abc\(
    *                          a(bc) -> a\(bc\)
    *                          abc) ->  abc\)
    *
    * Relevant Parentheses:
    *
    *                          (ab(c) \rev) -> \(ab\(c\) \rev\)
    *                          (a(b)c)      -> \(a\(b\)c\)
    *
    * Some Cases:
    *                          ((((abc)))) -> \(\(\(\(abc\)\)\)\)
    *
    * @params target, the string with all the parentheses to be escaped.
    * @returns the escaped string.
    */
    public static String escapeAllParentheses(String target) {
        // escape opening parenthesis
        int startIndex = 0;
        int length = target.length();
        int occurence = 0;
        String escapedString = "";
        // Each "(" found appends the text since startIndex, then an escaped parenthesis, and moves
        // startIndex past it. Example: "a(b" gives "a\(" and then the tail "b". The break at the
        // end of the string only skips a useless search.
        while ((occurence = target.indexOf("(", startIndex)) != -1) {
            escapedString += target.substring(startIndex, occurence);
            escapedString += "\\(";

            startIndex = occurence + 1;
            if (startIndex >= length) {
                break;
            }
        }
        // Appends the text after the last match. When there is no "(" at all, this copies the
        // whole input.
        if (startIndex < length) {
            escapedString += target.substring(startIndex, length);
        }

        // escape closing parenthesis
        target = escapedString;
        escapedString = "";
        startIndex = 0;
        length = target.length();
        occurence = 0;
        while ((occurence = target.indexOf(")", startIndex)) != -1) {
            escapedString += target.substring(startIndex, occurence);
            escapedString += "\\)";

            startIndex = occurence + 1;
            if (startIndex >= length) {
                break;
            }
        }
        if (startIndex < length) {
            escapedString += target.substring(startIndex, length);
        }

        // Escaping never shortens a string, so the first-pass string is returned only when no ")"
        // was found, in which case both strings hold the same text.
        return (target.length() >= escapedString.length()) 
                ? target : escapedString;   
    }

    /**
    * escapeInnerParentheses
    *
    * escapes all the inner parentheses in the input string. Inner parentheses
    * are all the parentheses that are not located in the beginning or end of
    * the target string.
    *
    * Irrelevant parentheses:
    *                          () -> ()
    *                          ( ->  \(
    *                          ) ->  \)
    *                          (/name) -> (/name)
    *                          (abc( -> \(abc\(
    *                          a(bc) -> a\(bc\)
    *                          abc) ->  abc\)
    *
    *                          (abc()) -> (abc\(\))
    *                          (ab(c) \rev) -> (ab\(c\) \rev)
    *
    * Relevant Parentheses:
    *                          (abc) -> (abc)
    *                          (a(b)c) -> (a\(b\)c)
    *
    * Some Cases:
    *                          ((((abc)))) -> (\(\(\(abc\)\)\))
    *                          (((abc)))   -> (\(\(abc\)\))
    *                          ((abc)))))  -> (\(abc\)\)\)\))
    *
    * @params target, the target string to have inner parentheses escaped.
    * @returns the string with all the inner parentheses escaped.
    */
    public static String escapeInnerParentheses(String target) {
        // Example: "(a(b)c)" keeps its outer pair and escapes "a(b)c" to "a\(b\)c". A
        // one-character string cannot pass both tests, so the substring range is never negative.
        if (target.startsWith("(") && target.endsWith(")")) {
            String removedOuterString = target.substring(1, target.length() - 1);
            return "(" + escapeAllParentheses(removedOuterString) + ")";
        } else {
            return escapeAllParentheses(target);
        }
    }

    /**
    * escapeAllBackslashes
    *
    * escapes all the backslashes in the input string.
    *
    * Irrelavant backslashes:
    *                          \ ->  \\
    *                          \a -> \\a
    *                          b\ -> b\\
    *                          (ab\)( \ 12) -> (ab\\)( \\ 12)
    *
    * Relevant backslashes:
    *                          \ does not occur
    *
    * @params target, the target string to have all the backslashes escaped.
    * @returns the string with all the backslashes escaped.
    */
    public static String escapeAllBackslashes(String target) {
        int startIndex = 0;
        int length = target.length();
        int occurence = 0;
        String escapedString = "";
        // Same scan as escapeAllParentheses, doubling each backslash. Example: "b\" appends "b"
        // and then two backslashes, and the loop stops because startIndex reaches the length.
        while ((occurence = target.indexOf("\\", startIndex)) != -1) {
            escapedString += target.substring(startIndex, occurence);
            escapedString += "\\\\";

            startIndex = occurence + 1;
            if (startIndex >= length) {
                break;
            }
        }
        if (startIndex < length) {
            escapedString += target.substring(startIndex, length);
        }
        return escapedString;
    }

    /**
    * unescapeAllParentheses
    *
    * unescapes all the escaped parentheses in the input string.
    *
    * Irrelevant:
    *                          \\( -> \(
    *                          \\ -> \\
    *
    * Relevant: 
    *                          \( -> (
    *                          \) -> )
    *                          \) \\( \\) \( -> ) \( \) (
    *
    * @params target, string with all the parentheses to be unescaped.
    * @returns the string with all the parentheses unescaped.
    */
    public static String unescapeAllParentheses(String target) {
        // After removing a backslash before a parenthesis, startIndex is left unchanged. The next
        // search resumes at the same point and finds any later backslashes. Example: two
        // backslashes then "(" skip the first and unescape the second, leaving one backslash and
        // "(".
        int startIndex = 0;
        int length = target.length();
        while (true) {
            int occurence = target.indexOf("\\", startIndex);
            // A backslash in the last position escapes nothing and ends the loop.
            if (occurence != -1 && occurence < length - 1) {
                if (target.charAt(occurence + 1) == '('
                    || target.charAt(occurence + 1) == ')') {
                    String firstPart = target.substring(0, occurence);
                    target = firstPart + target.substring(occurence + 1, length);
                    length = target.length();
                } else {
                    // skip this one because it does not escape a parenthesis
                    startIndex = occurence + 1;
                }
            } else {
                // no more escaping to handle, leaving the loop
                break;
            }
        }
        return target;
    }

    /**
    * unescapeAllBackslashes
    *
    * unescapes all the escaped backslashes in the input string.
    *
    * Irrelevant:
    *                          \\\( -> \\(
    *                          \0 -> \0
    *
    * Relevant:
    *                          \\b -> \b
    *
    * @params target, string with all the backslashes to be unescaped.
    * @returns the string with all the backslashes unescaped.
    */
    public static String unescapeAllBackslashes(String target) {
        // After a double backslash collapses to one, startIndex moves past the kept backslash so
        // it is never paired with the next character. Example: three backslashes then "(" become
        // two backslashes then "(".
        int startIndex = 0;
        int length = target.length();
        while (true) {
            int occurence = target.indexOf("\\", startIndex);
            if (occurence != -1 && occurence < length - 1) {
                if (target.charAt(occurence + 1) == '\\') {
                    target = target.substring(0, occurence) 
                             + target.substring(occurence + 1, length);
                    length = target.length();
                    // continue after the unescaped backslash
                    startIndex = occurence + 1;
                } else {
                    // skip this one because it does not escape a backslash
                    startIndex = occurence + 1;
                }
            } else {
                // no more escaping to handle, leaving the loop
                break;
            }
        }
        return target;
    }

    /**
    * slashesToColons
    *
    * replaces slashes with colons in the input string.
    *
    * @params target, the string with slashes to be replaced.
    * @returns the string with colons only.
    */
    public static String slashesToColons(String target) {
        // Every "/" becomes ":". A trailing "/" is replaced and the loop stops, so "a/b/" gives
        // "a:b:".
        int startIndex = 0;
        int length = target.length();
        int occurence = 0;
        String resultString = "";
        while ((occurence = target.indexOf("/", startIndex)) != -1) {
            resultString += target.substring(startIndex, occurence);
            resultString += ":";
            startIndex = occurence + 1;
            if (startIndex >= length) {
                break;
            }
        }
        if (startIndex < length) {
            resultString += target.substring(startIndex, length);
        }
        return resultString;
    }

    /**
    * colonsToSlashes
    *
    * replaces colons with slashes in the input string.
    *
    * @params target, the string with colons to be replaced.
    * @returns the string with slashes only.
    */
    public static String colonsToSlashes(String target) {
        // Reverses slashesToColons. A round trip gives back the input only if that input had no
        // colons.
        int startIndex = 0;
        int length = target.length();
        int occurence = 0;
        String resultString = "";
        while ((occurence = target.indexOf(":", startIndex)) != -1) {
            resultString += target.substring(startIndex, occurence);
            resultString += "/";
            startIndex = occurence + 1;
            if (startIndex >= length) {
                break;
            }
        }
        if (startIndex < length) {
            resultString += target.substring(startIndex, length);
        }
        return resultString;
    }
}
