/*
 * Builds an uppercase, toneless pinyin key for a string one character at a time, so that Chinese
 * names can be compared letter by letter.
 */
package com.example.pengxxad.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具（pinyin4j），用于公众号按名字排序
 */
public class PinyinUtils {

	/**
	 * 获取字符串的拼音：汉字转为大写不带声调的拼音（多音字取第一个读音），
	 * 字母、数字等其他字符原样保留，空白字符去掉
	 * 
	 * @param str 例如“你好”
	 * @return 例如“NIHAO”，str为null时返回""
	 */
	public static String getPinyin(String str) {
		if (str == null)
			return "";
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder sb = new StringBuilder();
		// Example: "你 好a" drops the space and gives "NIHAOa"; ASCII is appended unchanged, so
		// lowercase letters stay lowercase in the key.
		for (char c : str.toCharArray()) {
			if (Character.isWhitespace(c))
				continue;
			// Everything below 128 is ASCII and is never passed to the pinyin lookup.
			if (c < 128) {
				// 字母、数字、符号直接保留
				sb.append(c);
				continue;
			}
			String[] pinyins = null;
			try {
				// A character with no reading yields null, and a format exception also leaves
				// pinyins null, so both cases fall through to appending c as is.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				// 不是汉字（如全角符号），原样保留
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
