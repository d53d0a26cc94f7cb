/*
 * String helpers for making identifiers and for small checks and reformatting. getId combines a
 * second-resolution timestamp, a per-second counter kept in the static lastId, and a random
 * numeric suffix. The UID methods uppercase random UUIDs, and getUID32 reuses valueOf to strip the
 * dashes. The remaining helpers test for blank strings and integers, and turn a bare MAC string
 * into colon form. getId is synchronized on the class, which serialises every read and update of
 * lastId.
 */
package com.yf.qinkeshi.util;

import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcsStringUtils {

	/** * 用于比较是否相同 */
	private static String lastId = "";
	private static String uuid = "";

	/**********************************************************
	 * 功能：获取一个唯一编号(采用日期+随机算法获取)
	 *********************************************************/
	public static synchronized String getId() {
		String id = "";

		java.util.Calendar c = java.util.Calendar.getInstance();

		// The year is left-padded to four digits. A longer year is used as is, which makes the
		// timestamp longer than 14 characters.
		switch (String.valueOf(c.get(Calendar.YEAR)).length()) {
		case 1:
			id += "000" + String.valueOf(c.get(Calendar.YEAR));
			break;
		case 2:
			id += "00" + String.valueOf(c.get(Calendar.YEAR));
			break;
		case 3:
			id += "0" + String.valueOf(c.get(Calendar.YEAR));
			break;
		case 4:
			id += String.valueOf(c.get(Calendar.YEAR));
			break;
		default:
			id += String.valueOf(c.get(Calendar.YEAR));
			break;
		}

		// Calendar.MONTH is zero-based. Values 0 to 8 become "01" to "09" after adding one. Value
		// 9 becomes "10" and needs no pad, and 10 and 11 already have one digit's worth of padding
		// built in.
		if (String.valueOf(c.get(Calendar.MONTH)).length() == 1
				&& c.get(Calendar.MONTH) != 9) {
			id += "0" + String.valueOf(c.get(Calendar.MONTH) + 1);
		} else {
			id += String.valueOf(c.get(Calendar.MONTH) + 1);
		}
		if (String.valueOf(c.get(Calendar.DAY_OF_MONTH)).length() == 1) {
			id += "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		} else {
			id += String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		}
		if (String.valueOf(c.get(Calendar.HOUR_OF_DAY)).length() == 1) {
			id += "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		} else {
			id += String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}
		if (String.valueOf(c.get(Calendar.MINUTE)).length() == 1) {
			id += "0" + String.valueOf(c.get(Calendar.MINUTE));
		} else {
			id += String.valueOf(c.get(Calendar.MINUTE));
		}
		if (String.valueOf(c.get(Calendar.SECOND)).length() == 1) {
			id += "0" + String.valueOf(c.get(Calendar.SECOND));
		} else {
			id += String.valueOf(c.get(Calendar.SECOND));
		}

		// 保证生成的Id是不同的
		if (lastId.length() == 0) {
			lastId = id + "000001";
		} else {
			if (!id.substring(0, 14).equals(lastId.substring(0, 14))) {
				lastId = id + "000001";
			} else if (lastId.length() != 20) {
				lastId = id + "000001";
			} else {
				int i = Integer.valueOf(lastId.substring(14)) + 1;
				for (int index = 0; index < 6 - String.valueOf(i).length(); index++) {
					id += "0";
				}
				id += i;
				lastId = id;
			}
		}

		id = "";

		if (id.equals("")) {
			// The suffix is the absolute value of a random UUID's hashCode, cut to its last 9
			// digits and left-padded with zeros to 10 characters. For example, 123456789 becomes
			// "0123456789". The returned id is lastId followed by these 10 digits.
			id = String.valueOf(UUID.randomUUID().hashCode());
			if (id.startsWith("-")) {
				id = id.substring(1);
			}
			int len1 = id.length();
			if (len1 > 9) {
				id = id.substring(len1 - 9);
			}
			int len = id.length();
			for (int i = 10; i > len; i--) {
				id = "0" + id;
			}
		}
		id = lastId + id;

		return id;
	}

	/** * 36位GUID */
	public static synchronized String getUID36() {
		String guid = "";
		guid = String.valueOf(UUID.randomUUID());
		guid = String.valueOf(UUID.randomUUID());
		return guid.toUpperCase();
	}

	/** * 32位GUID */
	public static synchronized String getUID32() {
		String guid = "";
		guid = getUID36();
		// Splitting on "-" and joining with an empty separator drops the four dashes of the
		// 36-character form, leaving 32 hex characters.
		guid = EcsStringUtils.valueOf(String.valueOf(guid).split("-"), "");
		return guid.toUpperCase();
	}

	/** * 46位GUID（前14位时间加上32位UID） */
	public static synchronized String getUID46() {
		String guid = "";
		guid = getUID36();
		// The result is the getDateTime14 text followed by a fresh getUID32 value, all uppercased.
		guid = DateUtils.getDateTime14() + EcsStringUtils.getUID32();
		return guid.toUpperCase();
	}

	/** * 功能：字符串取值 * @param array * @param separator * @return */
	public static String valueOf(String[] array, String separator) {
		// The separator is trimmed, so a whitespace-only separator joins with nothing. Null or
		// blank entries are skipped, and every other entry gets the separator appended. One
		// trailing separator is then removed: {"A", " ", "B"} with "," builds "A,B," and returns
		// "A,B".
		separator = trim(separator);
		if (array != null && array.length > 0) {
			String strLine = "";
			for (String string : array) {
				strLine += isNullorWhiteSpace(string) ? EMPTY_STRING
						: (string + separator);
			}

			strLine = trim(strLine);
			if (!isNullorWhiteSpace(separator) && strLine.endsWith(separator)) {
				int pos = strLine.lastIndexOf(separator);
				return strLine.substring(0, pos);
			} else {
				return strLine;
			}

		} else {
			return EMPTY_STRING;
		}
	}

	/** * Remove the leading and trailing whitespace of the string; null gives an empty string. */
	public static String trim(Object obj) {
		return obj == null ? EMPTY_STRING : obj.toString().trim();
	}

	/** * 功能：判断字符串是否为空或空白字符串 * @param strings * @return */
	public static boolean isNullorWhiteSpace(String... strings) {

		// Returns true when no strings are given or when any single argument is null or blank. It
		// returns false only if every argument has non-whitespace content.
		if (strings == null || strings.length == 0) {
			return true;
		}

		for (String string : strings) {
			if (string == null || EMPTY_STRING.equals(trim(string))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断手机号码是否符合规范（当前不做校验，始终返回true）
	 */

	public static boolean isMobileNO(String tel) {
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(tel);
		return true;
	}

	/** * 生成8位数字编号 */
	public static String generate8NumberUuid() {

		char[] num = new char[10];
		num[0] = '0';
		num[1] = '1';
		num[2] = '2';
		num[3] = '3';
		num[4] = '4';
		num[5] = '5';
		num[6] = '6';
		num[7] = '7';
		num[8] = '8';
		num[9] = '9';
		int num_ = 10;

		StringBuffer sb = new StringBuffer();

		String str = UUID.randomUUID().toString();
		String uuid = str.replace("-", "");
		// The eight groups of 4 hex characters span all 32 characters of the dashless UUID. Each
		// group's value, from 0 to 65535, modulo 10 picks one digit, so "1a2f" = 6703 gives '3'.
		// The result may start with '0'.
		for (int i = 0; i < 8; i++) {
			String str_ = uuid.substring(i * 4, i * 4 + 4);
			int x = Integer.parseInt(str_, 16);

			sb.append(num[x % num_]);
		}

		return sb.toString();
	}

	/** * 判断字符串是否是整数 */
	public static boolean isInteger(String value) {
		// At least one digit, so "" and a lone "+" or "-" do not match.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
		return pattern.matcher(value).matches();
	}

	/** * 将不带冒号的mac地址字符串转换为带冒号的Mac地址格式 */
	public static String getRealMacByMacStr(String mac) {
		// Input already in upper-case colon form is returned unchanged. Anything else gets a colon
		// inserted after every two characters.
		String reg = "^[A-F0-9]{2}(:[A-F0-9]{2}){5}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(mac);
		if (matcher.find() == false) {

			mac = mac.replaceAll("(.{2})", "$1:");
			// An even-length input ends with an added colon, which is dropped, so "AABBCCDDEEFF"
			// becomes "AA:BB:CC:DD:EE:FF". An odd-length or empty input leaves no trailing colon
			// and yields null.
			if (mac.endsWith(":")) {
				return mac.substring(0, mac.length() - 1);
			} else {
				return null;
			}
		}
		return mac;
	}

	public static final int INDEX_NOT_FOUND = -1;

	public static final String EMPTY = "";

	private static final String EMPTY_STRING = EMPTY;

}
