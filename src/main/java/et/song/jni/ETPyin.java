/*
 * Turns a string into uppercase pinyin by encoding it as GB2312 and walking its bytes. For
 * double-byte characters, the native GetPyinIndex gives an index into the spelling table, while a
 * few lead bytes are handled in Java. Single bytes pass through, filtered by the type flags. The
 * native library loads at class initialization, so a load failure surfaces on first use.
 */
package et.song.jni;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ETPyin
{

	static
	{
		try
		{
			System.loadLibrary("et_jni_pyin");
		}
		catch (UnsatisfiedLinkError e)
		{
			throw e;
		}
	}

	private static final String[] mSpellMusicCode = ETPyinSpellCode.mSpellMusicCode;
	private static final String[] mCharIndex = ETPyinSpellCode.mCharIndex;

	public static final int ETPYIN_FIRSTLETTER = 0x01;
	public static final int ETPYIN_ALLLETTER = 0x02;

	private static native int GetPyinIndex(int ch, int ca);


	public static String Pyin(String chars, int type) throws UnsupportedEncodingException{
		byte[] tmp = chars.getBytes("GB2312");
		StringBuilder pyin_result = new StringBuilder();
		String tmp_pyin = "";
		char[] cPinyinTmp = new char[tmp.length];
		int i = 0;
		while (i < tmp.length)
		{
			// Bytes are signed, so casting a negative byte to char gives 0xFFxx. Masking keeps the
			// low eight bits, so -76 becomes 0xB4 and the comparisons below see 0..255.
			if (tmp[i] < 0)
			{
				cPinyinTmp[i] = (char) (tmp[i]);
				cPinyinTmp[i] = (char) (cPinyinTmp[i] & 0x000000ff);
				if (tmp[i + 1] < 0)
				{
					cPinyinTmp[i + 1] = (char) (tmp[i + 1]);
					cPinyinTmp[i + 1] = (char) (cPinyinTmp[i + 1] & 0x000000ff);
				}
				else
				{
					cPinyinTmp[i + 1] = (char) (tmp[i + 1]);
				}
			}
			else
			{
				cPinyinTmp[i] = (char) (tmp[i]);
			}

			// GB2312 double-byte character
			if (cPinyinTmp[i] >= 0x81 && cPinyinTmp[i + 1] >= 0x40)
			{

				switch (cPinyinTmp[i])
				{
					case 0xa2:
					{
						if (cPinyinTmp[i + 1] > 0xa0)
						{
							// The trail byte's offset above 0xa0 picks the entry, so 0xa1 gives
							// index 1.
							tmp_pyin = mCharIndex[cPinyinTmp[i + 1] - 0xa0];
						}
						else
						{
							tmp_pyin = "";
						}
					}
					break;
					case 0xa3:
					{
						// Subtracting 0x80 maps the trail byte to one char, so 0xC1 becomes 0x41,
						// 'A'. With ALLLETTER, only ASCII letters and digits survive.
						tmp_pyin = String.valueOf((char) (cPinyinTmp[i + 1] - 0x80));
						if ((type & ETPYIN_ALLLETTER) == ETPYIN_ALLLETTER)
						{
							if ((tmp_pyin.getBytes()[0] < 97
								|| tmp_pyin.getBytes()[0] > 122)
								&& (tmp_pyin.getBytes()[0] < 65
								|| tmp_pyin.getBytes()[0] > 90)
								&& (tmp_pyin.getBytes()[0] < 48
								|| tmp_pyin.getBytes()[0] > 57))
							{
								tmp_pyin = "";
							}
						}
					}
					break;
					case 0xa6:
						tmp_pyin = "";
						break;

					default:
					{
						// The native lookup takes zero-based row and column offsets, and its
						// result minus one indexes the spelling table. Non-positive indices give
						// nothing.
						int idx = GetPyinIndex(cPinyinTmp[i] - 0x81, cPinyinTmp[i + 1] - 0x40) - 1;
						if (idx <= 0)
						{
							tmp_pyin = "";
						}
						else
						{
							// FIRSTLETTER is tested first, so with both flags set only the first
							// letter is kept.
							if ((type & ETPYIN_FIRSTLETTER) == ETPYIN_FIRSTLETTER)
							{
								tmp_pyin = mSpellMusicCode[idx].toUpperCase(
									Locale.getDefault()).substring(0, 1);
							}
							else
							{
								tmp_pyin = mSpellMusicCode[idx].toUpperCase(
									Locale.getDefault());
							}
						}
					}
				}
				pyin_result.append(tmp_pyin);
				i += 2;
			}
			else
			{
				// ALLLETTER keeps every single-byte character; otherwise only ASCII letters and
				// digits are kept, uppercased.
				if ((type & ETPYIN_ALLLETTER) == ETPYIN_ALLLETTER
					|| (cPinyinTmp[i] >= 'a' && cPinyinTmp[i] <= 'z')
					|| (cPinyinTmp[i] >= 'A' && cPinyinTmp[i] <= 'Z')
					|| (cPinyinTmp[i] >= '0' && cPinyinTmp[i] <= '9'))
				{
					pyin_result.append(String.valueOf(cPinyinTmp[i]).toUpperCase(Locale.getDefault()));
				}
				i++;
			}
		}
		return pyin_result.toString();
	}
}
