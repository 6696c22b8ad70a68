/*
 * Turns Chinese text into lowercase, toneless pinyin with pinyin4j, either as full syllables or as
 * first letters only.
 */
package com.dalrator.sdk.ui.module.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils { // 拼音汉字转换, 采用 pinyin4j

    /**
     * Replaces each character in U+4E00 to U+9FA5 with its first pinyin reading, writing ü as v,
     * and keeps all other characters unchanged. For example, '张三A' becomes 'zhangsanA'. The input
     * is trimmed first, so a blank string gives an empty result.
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        char[] input = inputString.trim().toCharArray();
        String output = "";
        
        // One try wraps the whole loop, so a format error stops conversion and returns the pinyin
        // built up to that point.
        try {
            for (char curchar : input) {
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, format);
                    output += temp != null ? temp[0] : java.lang.Character.toString(curchar);
                } else
                    output += java.lang.Character.toString(curchar);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 获得一个字符串中所有汉字的首字母
     * 
     * @param str
     *            汉字字符串
     * @return 汉字首字母字符串
     */
    public static String getFirstSpell(String str) {

        StringBuffer pybf = new StringBuffer();
        char[] arr = str.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (char curchar : arr) {
            // 如果curchar> 128意味这不是一个ASCII码
            if (curchar > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            curchar, defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(curchar);
            }
        }
        // Finally removes every non-word character. Example: '张三 b' first becomes 'zs b' and then
        // 'zsb'.
        return pybf.toString().replaceAll("\\W", "").trim();
    }
}
