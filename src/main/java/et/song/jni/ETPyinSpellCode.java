package et.song.jni;

import java.util.Arrays;

/**
 * The two tables ETPyin reads.
 * <p>
 * mSpellMusicCode: the pinyin syllables ("a", "ai", "an", ...), indexed by the one-based index
 * the native GetPyinIndex returns minus one. That numbering belongs to the native library
 * (libet_jni_pyin), which is not available, so the table's order and size cannot be derived
 * here; it is left empty. ETPyin cannot load without that library in any case.
 * <p>
 * mCharIndex: the text for the symbols of GB2312 row 0xA2 (numbered list markers and Roman
 * numerals), indexed by trail byte minus 0xA0, so entries 1..94 for trail bytes 0xA1..0xFE
 * (entry 0 is never read). Which text each symbol maps to is not visible from ETPyin; every
 * entry is left empty, which ETPyin appends as nothing.
 */
public class ETPyinSpellCode {

    public static final String[] mSpellMusicCode = new String[0];

    public static final String[] mCharIndex = new String[0xFE - 0xA0 + 1];

    static {
        Arrays.fill(mCharIndex, "");
    }

    private ETPyinSpellCode() {
    }
}
