package com.peltavan.loan.base.lib.utis;

/**
 * 针对{@link String} 进行Mask操作
 */
public final class MaskUtils {

    private static final char maskChar = '*';//默认的Mask符号(*)

    /**
     * Entry i holds i+1 stars, so stars[len] from repeatChars covers an inclusive range of len+1
     * characters. Only 22 lengths are cached.
     */
    private static final String[] stars = { "*", "**", "***", "****",
            "*****", "******", "*******", "********", "*********",
            "**********", "***********", "************", "*************",
            "**************", "***************", "****************",
            "*****************", "******************", "*******************",
            "********************", "*********************", "**********************" };


    /**
     * 按照规则对字符串进行*符号mask操作
     *
     * @param text 要处理字符串
     * @param start 开始位置 （注意从1开始）
     * @param end 结束为止
     *
     * @return 例如 "123456", 1, 4=>****56
     */
    public static String maskStars(String text, int start, int end) {
        return maskRange(text, start, end, maskChar);
    }

    /**
     * 按照规则对字符串进行*符号mask操作，并返回处理后的拷贝字符串
     *
     * @param text 要处理字符串
     * @param start 开始位置 （注意从1开始）
     * @param end 结束为止
     *
     * @return 例如 "123456", 1, 4=>****56
     */
    public static String maskStarsCopy(String text, int start, int end) {
        return maskRangeCopy(text, start, end, maskChar);
    }

    /**
     * 按照规则对字符串进行指定符号的mask操作
     *
     * @param text 要处理字符串
     * @param start 开始位置 （注意从1开始）
     * @param end 结束为止
     * @param mask mask字符 例如char mask ='#'或者'0'等其它字符
     *
     * @return 例如 "123456", 1, 4=>####56
     */
    private static String maskRange(String text, int start, int end, char mask) {
        if (text == null || "".equals(text)) {
            return "";
        }
        // When either bound lies past the text, the whole text becomes stars of its own length,
        // ignoring both the mask char and the bounds.
        if (start > text.length() || end > text.length()) {
            return repeatChars(1, text.length(), maskChar);
        } else {
            // start is 1-based and must be at least 1, and end is inclusive. "123456", 1, 4 gives
            // "" + "****" + "56".
            return text.substring(0, start - 1) + repeatChars(start, end,
                    mask) + text.substring(end);
        }
    }

    /**
     * 按照规则对字符串进行指定符号的mask操作，通过字符数组拷贝拼接
     *
     * @param text 要处理字符串
     * @param start 开始位置 （注意从1开始）
     * @param end 结束为止
     * @param mask mask字符 例如char mask ='#'或者'0'等其它字符
     *
     * @return 例如 "123456", 1, 4=>####56
     */
    private static String maskRangeCopy(String text, int start, int end,
            char mask) {
        if (text == null || "".equals(text)) {
            return "";
        }
        char[] chars = text.toCharArray();
        // Needs start >= 1 and end <= text length, since this path has no range check.
        char[] before = new char[start - 1];
        char[] after = new char[text.length() - end];
        char[] charsMask = repeatChars(start, end, mask).toCharArray();
        for (int i = 0; i < before.length; i++) {
            before[i] = chars[i];
        }
        for (int i = 0; i < after.length; i++) {
            after[i] = chars[end + i];
        }
        String beforeStr = new String(before);
        String afterStr = new String(after);
        String maskStr = new String(charsMask);
        return beforeStr + maskStr + afterStr;
    }

    public static String maskRangeWith(String text, int start, int end,
            char mask) {
        return maskRange(text, start, end, mask);
    }

    public static String maskRangeCopyWith(String text, int start, int end,
            char mask) {
        return maskRangeCopy(text, start, end, mask);
    }

    /**
     * 根据需要拼出重复字符串
     *
     * @param start 开始位置 包含结束位置
     * @param end 结束位置 包含开始位置
     * @param repeat 需要的字符
     * @return 字符串
     */
    private static String repeatChars(int start, int end, char repeat) {
        if (start < 0 || end < 0) {
            return "";
        }
        // Reversed bounds are swapped, so (4, 1) masks the same as (1, 4).
        if (start > end) {
            end ^= start;
            start ^= end;
            end ^= start;
        }
        // The range is inclusive: (1, 4) gives len 3 and four mask chars, whether they come from
        // the table or from the loop.
        int len = end - start;
        // The table holds only '*', so any other mask char always goes through the loop.
        if (len < stars.length && repeat == maskChar) {
            return stars[len];
        }
        StringBuilder sb = new StringBuilder(len);
        while (start <= end) {
            sb.append(repeat);
            start++;
        }
        return sb.toString();
    }
}
