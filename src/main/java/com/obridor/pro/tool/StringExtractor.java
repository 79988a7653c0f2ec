/*
 * Finds the first start, then searches for end only from just past start, so an end that also
 * occurs earlier in the text, or inside start itself, is not matched.
 */
package com.obridor.pro.tool;

/**
 * 字符串截取工具类
 */
public class StringExtractor {

    /**
     * 返回第一个 start 与其后第一个 end 之间的文字，例如 extract("user(abc)pass(1)", "user(", ")") 得到 "abc"。
     * text 为 null、找不到 start 或其后没有 end 时返回 ""。
     */
    public static String extract(String text, String start, String end) {
        if (text == null) {
            return "";
        }
        int from = text.indexOf(start);
        if (from == -1) {
            return "";
        }
        from += start.length();
        // The search begins after start. In "user(abc)pass(1)" with start "user(", from becomes 0
        // + 5 = 5 and ")" is found at 8, so substring(5, 8) gives "abc".
        int to = text.indexOf(end, from);
        if (to == -1) {
            return "";
        }
        return text.substring(from, to);
    }
}
