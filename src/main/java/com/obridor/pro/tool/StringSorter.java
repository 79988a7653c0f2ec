/*
 * Orders strings so that numbers inside them compare by value instead of character by character.
 * Each string is cut into tokens: ASCII digit runs, runs of Chinese numeral characters, and single
 * other chars. The comparator then walks both token lists in step. sort returns a sorted copy and
 * leaves the input untouched, while sortInPlace reorders the caller's list. Both build a fresh
 * comparator per call, so no state is shared between sorts, and DESC negates every comparison,
 * which also moves nulls from the front to the back.
 */
package com.obridor.pro.tool;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description: 字符串智能排序工具类
 * 支持中文数字、阿拉伯数字、字母混合排序
 */
public class StringSorter {

    // 排序顺序
    public enum SortOrder {
        ASC,    // 小到大（升序）
        DESC    // 大到小（降序）
    }

    /**
     * 对字符串列表进行智能排序
     */
    public static List<String> sort(List<String> list, SortOrder order) {
        // A null input yields a new empty list, so callers of sort never receive null.
        if (list == null) return new ArrayList<>();

        // Sorting a copy leaves the caller's list as it was; Collections.sort is stable, so
        // strings that compare equal keep their input order.
        List<String> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList, new CustomComparator(order));
        return sortedList;
    }

    /**
     * 对字符串列表进行智能排序（升序）
     */
    public static List<String> sortAsc(List<String> list) {
        return sort(list, SortOrder.ASC);
    }

    /**
     * 对字符串列表进行智能排序（降序）
     */
    public static List<String> sortDesc(List<String> list) {
        return sort(list, SortOrder.DESC);
    }

    /**
     * 对字符串列表原地排序
     */
    public static void sortInPlace(List<String> list, SortOrder order) {
        if (list != null) {
            // This mutates the given list, so it must be modifiable; a null list is ignored.
            Collections.sort(list, new CustomComparator(order));
        }
    }

    /**
     * 自定义比较器
     */
    private static class CustomComparator implements Comparator<String> {
        private final SortOrder order;
        /**
         * Every character accepted by chineseNumberPattern has an entry here, which
         * parseChineseNumber relies on when it unboxes a lookup.
         */
        private final Map<Character, Integer> chineseNumberMap;
        private final Pattern numberPattern;
        private final Pattern chineseNumberPattern;

        public CustomComparator(SortOrder order) {
            this.order = order;
            this.chineseNumberMap = createChineseNumberMap();
            this.numberPattern = Pattern.compile("\\d+");
            this.chineseNumberPattern = Pattern.compile("[一二三四五六七八九十零百千万亿]+");
        }

        @Override
        public int compare(String s1, String s2) {
            int result = compareStrings(s1, s2);
            // Negating the ascending result gives descending order; because compareStrings ranks a
            // null first argument lowest, DESC places nulls last.
            return order == SortOrder.ASC ? result : -result;
        }

        /**
         * 比较两个字符串
         */
        private int compareStrings(String s1, String s2) {
            // In ascending order nulls come before any string, and two nulls are equal.
            if (s1 == null && s2 == null) return 0;
            if (s1 == null) return -1;
            if (s2 == null) return 1;

            // Digit runs become BigInteger tokens, runs of Chinese numeral characters become Integer
            // tokens, and every other char becomes a Character token.
            List<Object> tokens1 = tokenizeString(s1);
            List<Object> tokens2 = tokenizeString(s2);

            // 逐段比较
            int minSize = Math.min(tokens1.size(), tokens2.size());
            // Example: "第2章" gives ['第', 2, '章'] and "第10章" gives ['第', 10, '章']; the first tokens
            // tie, then 2 < 10 decides, so "第2章" comes first although '1' < '2' as text.
            for (int i = 0; i < minSize; i++) {
                Object token1 = tokens1.get(i);
                Object token2 = tokens2.get(i);

                int comparison = compareTokens(token1, token2);
                if (comparison != 0) {
                    return comparison;
                }
            }

            // 如果前面都相同，比较长度
            return Integer.compare(tokens1.size(), tokens2.size());
        }

        /**
         * 将字符串分解为标记（数字、中文数字、字母等）
         */
        private List<Object> tokenizeString(String str) {
            List<Object> tokens = new ArrayList<>();
            int i = 0;

            while (i < str.length()) {
                // 尝试匹配阿拉伯数字
                Matcher numberMatcher = numberPattern.matcher(str.substring(i));
                // lookingAt anchors at the current index. Digits are tried first, so "10" becomes
                // the single token 10 and not '1','0'. \d matches only ASCII 0-9 here. A
                // BigInteger holds a run of any length.
                if (numberMatcher.lookingAt()) {
                    String numberStr = numberMatcher.group();
                    BigInteger number = new BigInteger(numberStr);
                    tokens.add(number);
                    i += numberStr.length();
                    continue;
                }

                // 尝试匹配中文数字
                Matcher chineseMatcher = chineseNumberPattern.matcher(str.substring(i));
                // Numerals are tried only after digits fail, so in "3万" the '3' becomes a
                // BigInteger token and "万" a separate Integer token of 10000.
                if (chineseMatcher.lookingAt()) {
                    String chineseNum = chineseMatcher.group();
                    Integer value = parseChineseNumber(chineseNum);
                    tokens.add(value);
                    i += chineseNum.length();
                    continue;
                }

                // 添加单个字符
                char ch = str.charAt(i);
                // Letters, spaces and punctuation each become one Character token, so "abc" yields
                // three tokens compared one by one.
                tokens.add(ch);
                i++;
            }

            return tokens;
        }

        /**
         * 比较两个标记
         */
        private int compareTokens(Object token1, Object token2) {
            // 如果两个标记类型相同
            if (token1.getClass() == token2.getClass()) {
                // compareTokens only receives tokens from tokenizeString, so two tokens of the
                // same class are both BigInteger, both Integer or both Character, and one of these
                // three branches decides.
                if (token1 instanceof BigInteger && token2 instanceof BigInteger) {
                    return ((BigInteger) token1).compareTo((BigInteger) token2);
                }
                if (token1 instanceof Integer && token2 instanceof Integer) {
                    return Integer.compare((Integer) token1, (Integer) token2);
                }
                // Characters compare by UTF-16 code unit, so case matters: 'B' (66) sorts before
                // 'a' (97).
                if (token1 instanceof Character && token2 instanceof Character) {
                    return Character.compare((Character) token1, (Character) token2);
                }
            }

            // 数字优先
            int priority1 = getTokenPriority(token1);
            int priority2 = getTokenPriority(token2);

            // Tokens of different kinds order by kind, not value: digit run, then Chinese numeral,
            // then plain character. So "10" precedes "二", and "a1" precedes "aa" because the
            // BigInteger 1 beats the Character 'a'.
            if (priority1 != priority2) {
                return Integer.compare(priority1, priority2);
            }

            // 同优先级按字符串比较
            return token1.toString().compareTo(token2.toString());
        }

        /**
         * 获取标记的优先级（数字 > 中文数字 > 其他）
         */
        private int getTokenPriority(Object token) {
            if (token instanceof BigInteger) return 0;
            if (token instanceof Integer) return 1;
            return 2;
        }

        /**
         * 解析中文数字
         */
        private Integer parseChineseNumber(String chineseNum) {
            try {
                // 单个字符直接查表
                if (chineseNum.length() == 1) {
                    // A single numeral maps straight to its table value, so "十" is 10 and "万" is
                    // 10000.
                    char ch = chineseNum.charAt(0);
                    return chineseNumberMap.get(ch);
                }

                // 多个字符时按数值解析，如 二十 为 20，一百零五 为 105，一二三 为 123
                long total = 0, section = 0, number = 0;
                // number collects digits positionally and section adds multiples of 十, 百 or 千,
                // where a bare unit counts as one, so "十二" gives 10 then 12. 万 scales everything
                // pending, and 亿 folds it into total. Example: in "三万五千", 三 sets number 3, 万 makes
                // section 30000, 五 sets number 5 and 千 adds 5000, giving 35000.
                for (char ch : chineseNum.toCharArray()) {
                    int v = chineseNumberMap.get(ch);
                    if (v < 10) number = number * 10 + v;
                    else if (v < 10000) section += (number == 0 ? 1 : number) * v;
                    else if (v == 10000) section = (section + number) * v;
                    else total = (total + section + number) * v;
                    if (v >= 10) number = 0;
                    if (v > 10000) section = 0;
                }
                // The sum is kept in long and capped before the cast, so "三十亿" (3,000,000,000)
                // becomes 2147483647 instead of wrapping negative.
                return (int) Math.min(total + section + number, Integer.MAX_VALUE);
            } catch (Exception e) {
                // Any failure gives -1, which ranks below every value a successful parse returns.
                return -1;
            }
        }

        /**
         * 创建中文数字映射表
         */
        private Map<Character, Integer> createChineseNumberMap() {
            Map<Character, Integer> map = new HashMap<>();
            map.put('零', 0);
            map.put('一', 1);
            map.put('二', 2);
            map.put('三', 3);
            map.put('四', 4);
            map.put('五', 5);
            map.put('六', 6);
            map.put('七', 7);
            map.put('八', 8);
            map.put('九', 9);
            map.put('十', 10);
            map.put('百', 100);
            map.put('千', 1000);
            map.put('万', 10000);
            map.put('亿', 100000000);
            return map;
        }


    }
}
