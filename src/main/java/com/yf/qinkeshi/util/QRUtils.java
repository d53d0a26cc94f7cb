package com.yf.qinkeshi.util;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * QR codes (ISO/IEC 18004) for the account-sync screens, written here because no QR library is
 * on the build. The text is encoded in byte mode (UTF-8) at error-correction level M, in the
 * smallest version (1 to 40) that holds it, with the mask of lowest penalty.
 */
public class QRUtils {

    /** Level M: error-correction codewords per block, by version 1..40. */
    private static final int[] ECC_PER_BLOCK_M = {
            10, 16, 26, 18, 24, 16, 18, 22, 22, 26, 30, 22, 22, 24, 24, 28, 28, 26, 26, 26,
            26, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28};
    /** Level M: number of error-correction blocks, by version 1..40. */
    private static final int[] NUM_BLOCKS_M = {
            1, 1, 1, 2, 2, 4, 4, 4, 5, 5, 5, 8, 9, 9, 10, 10, 11, 13, 14, 16,
            17, 17, 18, 20, 21, 23, 25, 26, 28, 29, 31, 33, 35, 37, 38, 40, 43, 45, 47, 49};
    /** Format-information bits of level M. */
    private static final int ECL_BITS_M = 0;
    private static final int QUIET_ZONE = 4;

    /**
     * A square bitmap of sizePx pixels: black modules on white with a 4-module quiet zone, each
     * module a whole number of pixels, centred. Text too long for a version-40 code gives an
     * IllegalArgumentException.
     */
    public static Bitmap encodeToQR(String text, int sizePx) {
        boolean[][] modules = encodeMatrix(text);
        int n = modules.length;
        int scale = Math.max(1, sizePx / (n + 2 * QUIET_ZONE));
        int offset = (sizePx - n * scale) / 2;
        int[] pixels = new int[sizePx * sizePx];
        for (int py = 0; py < sizePx; py++) {
            for (int px = 0; px < sizePx; px++) {
                int mx = (px - offset) / scale;
                int my = (py - offset) / scale;
                boolean dark = px >= offset && py >= offset && mx < n && my < n && modules[my][mx];
                pixels[py * sizePx + px] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, sizePx, sizePx, Bitmap.Config.ARGB_8888);
    }

    /**
     * The module matrix, [row][column], true for dark.
     */
    static boolean[][] encodeMatrix(String text) {
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        int version = 1;
        while (true) {
            int capacityBits = dataCodewords(version) * 8;
            int countBits = version <= 9 ? 8 : 16;
            if (4 + countBits + data.length * 8 <= capacityBits) {
                break;
            }
            if (++version > 40) {
                throw new IllegalArgumentException("text too long for a QR code: " + data.length + " bytes");
            }
        }
        byte[] codewords = addErrorCorrection(dataCodewordsOf(data, version), version);
        return new Symbol(version).build(codewords);
    }

    // ---- data and error correction ----

    private static int rawDataModules(int version) {
        int result = (16 * version + 128) * version + 64;
        if (version >= 2) {
            int numAlign = version / 7 + 2;
            result -= (25 * numAlign - 10) * numAlign - 55;
            if (version >= 7) {
                result -= 36;
            }
        }
        return result;
    }

    private static int dataCodewords(int version) {
        return rawDataModules(version) / 8 - ECC_PER_BLOCK_M[version - 1] * NUM_BLOCKS_M[version - 1];
    }

    /** Mode indicator, count, data, terminator and pad bytes, filling the version's capacity. */
    private static byte[] dataCodewordsOf(byte[] data, int version) {
        int capacity = dataCodewords(version);
        BitBuffer bb = new BitBuffer(capacity * 8);
        bb.append(0x4, 4);
        bb.append(data.length, version <= 9 ? 8 : 16);
        for (byte b : data) {
            bb.append(b & 0xFF, 8);
        }
        bb.append(0, Math.min(4, capacity * 8 - bb.length));
        bb.append(0, (8 - bb.length % 8) % 8);
        for (int pad = 0xEC; bb.length < capacity * 8; pad ^= 0xEC ^ 0x11) {
            bb.append(pad, 8);
        }
        return bb.bytes;
    }

    /** Splits the data into blocks, adds Reed-Solomon codewords to each and interleaves them. */
    private static byte[] addErrorCorrection(byte[] data, int version) {
        int numBlocks = NUM_BLOCKS_M[version - 1];
        int eccLen = ECC_PER_BLOCK_M[version - 1];
        int rawCodewords = rawDataModules(version) / 8;
        int numShortBlocks = numBlocks - rawCodewords % numBlocks;
        int shortBlockLen = rawCodewords / numBlocks;
        byte[] generator = rsGenerator(eccLen);

        byte[][] blocks = new byte[numBlocks][];
        for (int i = 0, k = 0; i < numBlocks; i++) {
            int dataLen = shortBlockLen - eccLen + (i < numShortBlocks ? 0 : 1);
            byte[] blockData = new byte[dataLen];
            System.arraycopy(data, k, blockData, 0, dataLen);
            k += dataLen;
            byte[] ecc = rsRemainder(blockData, generator);
            // Short blocks get a gap at the data's end so every block lines up for interleaving.
            byte[] block = new byte[shortBlockLen + 1];
            int dataSlots = shortBlockLen - eccLen + 1;
            System.arraycopy(blockData, 0, block, 0, dataLen);
            System.arraycopy(ecc, 0, block, dataSlots, eccLen);
            blocks[i] = block;
        }

        byte[] result = new byte[rawCodewords];
        int pos = 0;
        for (int i = 0; i < shortBlockLen + 1; i++) {
            for (int j = 0; j < numBlocks; j++) {
                // Skip the gap of the short blocks.
                if (i != shortBlockLen - eccLen || j >= numShortBlocks) {
                    result[pos++] = blocks[j][i];
                }
            }
        }
        return result;
    }

    /** Coefficients (highest power first, leading 1 dropped) of prod (x - a^i), i = 0..degree-1. */
    private static byte[] rsGenerator(int degree) {
        byte[] result = new byte[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = (byte) gfMultiply(result[j] & 0xFF, root);
                if (j + 1 < degree) {
                    result[j] ^= result[j + 1];
                }
            }
            root = gfMultiply(root, 0x02);
        }
        return result;
    }

    private static byte[] rsRemainder(byte[] data, byte[] generator) {
        byte[] result = new byte[generator.length];
        for (byte b : data) {
            int factor = (b ^ result[0]) & 0xFF;
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= gfMultiply(generator[i] & 0xFF, factor);
            }
        }
        return result;
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
    private static int gfMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    private static final class BitBuffer {
        final byte[] bytes;
        int length;

        BitBuffer(int capacityBits) {
            bytes = new byte[(capacityBits + 7) / 8];
        }

        void append(int value, int numBits) {
            for (int i = numBits - 1; i >= 0; i--, length++) {
                if (((value >>> i) & 1) != 0) {
                    bytes[length >>> 3] |= 1 << (7 - (length & 7));
                }
            }
        }
    }

    // ---- the symbol ----

    private static final class Symbol {
        final int version;
        final int size;
        boolean[][] modules;
        boolean[][] isFunction;

        Symbol(int version) {
            this.version = version;
            this.size = version * 4 + 17;
        }

        boolean[][] build(byte[] codewords) {
            modules = new boolean[size][size];
            isFunction = new boolean[size][size];
            drawFunctionPatterns();
            drawCodewords(codewords);

            int bestMask = 0;
            int bestPenalty = Integer.MAX_VALUE;
            for (int mask = 0; mask < 8; mask++) {
                applyMask(mask);
                drawFormatBits(mask);
                int penalty = penalty();
                if (penalty < bestPenalty) {
                    bestPenalty = penalty;
                    bestMask = mask;
                }
                applyMask(mask); // XOR again to undo
            }
            applyMask(bestMask);
            drawFormatBits(bestMask);
            return modules;
        }

        private void set(int x, int y, boolean dark) {
            modules[y][x] = dark;
            isFunction[y][x] = true;
        }

        private void drawFunctionPatterns() {
            for (int i = 0; i < size; i++) {
                set(6, i, i % 2 == 0);
                set(i, 6, i % 2 == 0);
            }
            drawFinder(3, 3);
            drawFinder(size - 4, 3);
            drawFinder(3, size - 4);

            int[] align = alignmentPositions();
            int n = align.length;
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < n; j++) {
                    boolean nearFinder = (i == 0 && j == 0) || (i == 0 && j == n - 1) || (i == n - 1 && j == 0);
                    if (!nearFinder) {
                        drawAlignment(align[i], align[j]);
                    }
                }
            }
            drawFormatBits(0); // reserves the format areas; rewritten once the mask is chosen
            drawVersionBits();
        }

        private void drawFinder(int cx, int cy) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    int x = cx + dx;
                    int y = cy + dy;
                    if (x >= 0 && x < size && y >= 0 && y < size) {
                        set(x, y, dist != 2 && dist != 4);
                    }
                }
            }
        }

        private void drawAlignment(int cx, int cy) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(cx + dx, cy + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }

        private int[] alignmentPositions() {
            if (version == 1) {
                return new int[0];
            }
            int numAlign = version / 7 + 2;
            int step = version == 32 ? 26 : (version * 4 + numAlign * 2 + 1) / (numAlign * 2 - 2) * 2;
            int[] result = new int[numAlign];
            result[0] = 6;
            for (int i = numAlign - 1, pos = size - 7; i >= 1; i--, pos -= step) {
                result[i] = pos;
            }
            return result;
        }

        /** 15 format bits (level M, mask) with BCH(15,5) and the 0x5412 XOR, in both copies. */
        private void drawFormatBits(int mask) {
            int data = ECL_BITS_M << 3 | mask;
            int rem = data;
            for (int i = 0; i < 10; i++) {
                rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
            }
            int bits = (data << 10 | rem) ^ 0x5412;

            for (int i = 0; i <= 5; i++) {
                set(8, i, bit(bits, i));
            }
            set(8, 7, bit(bits, 6));
            set(8, 8, bit(bits, 7));
            set(7, 8, bit(bits, 8));
            for (int i = 9; i < 15; i++) {
                set(14 - i, 8, bit(bits, i));
            }
            for (int i = 0; i < 8; i++) {
                set(size - 1 - i, 8, bit(bits, i));
            }
            for (int i = 8; i < 15; i++) {
                set(8, size - 15 + i, bit(bits, i));
            }
            set(8, size - 8, true); // the dark module
        }

        /** 18 version bits with BCH(18,6), versions 7 and up. */
        private void drawVersionBits() {
            if (version < 7) {
                return;
            }
            int rem = version;
            for (int i = 0; i < 12; i++) {
                rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
            }
            int bits = version << 12 | rem;
            for (int i = 0; i < 18; i++) {
                boolean b = bit(bits, i);
                int a = size - 11 + i % 3;
                int c = i / 3;
                set(a, c, b);
                set(c, a, b);
            }
        }

        /** Places the bits in the two-column zigzag from the bottom-right corner. */
        private void drawCodewords(byte[] codewords) {
            int i = 0;
            for (int right = size - 1; right >= 1; right -= 2) {
                if (right == 6) {
                    right = 5;
                }
                for (int vert = 0; vert < size; vert++) {
                    for (int j = 0; j < 2; j++) {
                        int x = right - j;
                        boolean upward = ((right + 1) & 2) == 0;
                        int y = upward ? size - 1 - vert : vert;
                        if (!isFunction[y][x] && i < codewords.length * 8) {
                            modules[y][x] = bit(codewords[i >>> 3], 7 - (i & 7));
                            i++;
                        }
                    }
                }
            }
        }

        private void applyMask(int mask) {
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    boolean invert;
                    switch (mask) {
                        case 0: invert = (x + y) % 2 == 0; break;
                        case 1: invert = y % 2 == 0; break;
                        case 2: invert = x % 3 == 0; break;
                        case 3: invert = (x + y) % 3 == 0; break;
                        case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                        case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                        case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                        default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                    }
                    if (invert && !isFunction[y][x]) {
                        modules[y][x] = !modules[y][x];
                    }
                }
            }
        }

        /** The standard's four penalty rules: runs, 2x2 blocks, finder-like patterns, balance. */
        private int penalty() {
            int result = 0;
            for (int pass = 0; pass < 2; pass++) {
                for (int a = 0; a < size; a++) {
                    int run = 1;
                    for (int b = 1; b < size; b++) {
                        boolean prev = pass == 0 ? modules[a][b - 1] : modules[b - 1][a];
                        boolean cur = pass == 0 ? modules[a][b] : modules[b][a];
                        if (cur == prev) {
                            run++;
                            if (run == 5) {
                                result += 3;
                            } else if (run > 5) {
                                result++;
                            }
                        } else {
                            run = 1;
                        }
                    }
                    for (int b = 0; b + 11 <= size; b++) {
                        if (finderLike(pass, a, b)) {
                            result += 40;
                        }
                    }
                }
            }
            for (int y = 0; y + 1 < size; y++) {
                for (int x = 0; x + 1 < size; x++) {
                    boolean c = modules[y][x];
                    if (c == modules[y][x + 1] && c == modules[y + 1][x] && c == modules[y + 1][x + 1]) {
                        result += 3;
                    }
                }
            }
            int dark = 0;
            for (boolean[] row : modules) {
                for (boolean m : row) {
                    if (m) {
                        dark++;
                    }
                }
            }
            int total = size * size;
            int percent = dark * 100 / total;
            result += Math.abs(percent - 50) / 5 * 10;
            return result;
        }

        private static final boolean[] PATTERN_A = {true, false, true, true, true, false, true, false, false, false, false};
        private static final boolean[] PATTERN_B = {false, false, false, false, true, false, true, true, true, false, true};

        private boolean finderLike(int pass, int a, int start) {
            boolean matchA = true;
            boolean matchB = true;
            for (int k = 0; k < 11; k++) {
                boolean m = pass == 0 ? modules[a][start + k] : modules[start + k][a];
                matchA &= m == PATTERN_A[k];
                matchB &= m == PATTERN_B[k];
            }
            return matchA || matchB;
        }

        private static boolean bit(int value, int i) {
            return ((value >>> i) & 1) != 0;
        }
    }
}
