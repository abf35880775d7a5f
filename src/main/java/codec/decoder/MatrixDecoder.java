package codec.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

import java.util.Map;

public final class MatrixDecoder {

    private final ReedSolomonDecoder rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

    // numDataCodewords selects the codewords of the block: 0 = all, 1 = even positions, 2 = odd positions
    private void correctBlock(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int numDataCodewords)
            throws ChecksumException {

        // For modes 1 and 2 the block is split into two interleaves, each half as long. For
        // example, 84 data + 40 EC = 124 codewords gives 62 values per interleave.
        int numCodewords = dataCodewords + ecCodewords;
        // First read into an array of ints
        int[] codewordsInts = new int[numCodewords / (numDataCodewords == 0 ? 1 : 2)];
        int position = 0;
        for (int i = 0; i < numCodewords; i++) {
            if (numDataCodewords == 0 || i % 2 == numDataCodewords - 1) {
                codewordsInts[position++] = codewordBytes[i + start] & 0xFF;
            }
        }
        try {
            // The EC count is halved in the same way, so 40 EC codewords become 20 per interleave.
            // A Reed-Solomon failure is reported as a checksum error.
            rsDecoder.decode(codewordsInts, ecCodewords / (numDataCodewords == 0 ? 1 : 2));
        } catch (ReedSolomonException ignored) {
            throw ChecksumException.getChecksumInstance();
        }
        // Copy back into array of bytes -- only need to worry about the bytes that were data
        // We don't care about errors in the error-correction codewords
        position = 0;
        for (int i = 0; i < dataCodewords; i++) {
            if (numDataCodewords == 0 || i % 2 == numDataCodewords - 1) {
                codewordBytes[i + start] = (byte) codewordsInts[position++];
            }
        }
    }

    public DecoderResult decode(BitMatrix bits, Map ignoredHints)
            throws FormatException, ChecksumException {

        byte[] codewords = new BitMatrixParser(bits).readCodewords();
        // The primary message is codewords 0-19: 10 data followed by 10 EC. It must be corrected
        // before the mode nibble in codeword 0 can be trusted.
        correctBlock(codewords, 0, 10, 10, 0);
        // the low nibble of the first codeword is the mode, which decides the layout of the secondary message
        int mode = codewords[0] & 0xff;
        mode &= 0x0f;
        int dataSize;
        boolean flag = mode == 4 || mode == 3 || mode == 2;
        if (flag) {
            // The two calls correct the even and odd halves of the same region, which starts at
            // 20, in place.
            correctBlock(codewords, 20, 84, 40, 1);
            correctBlock(codewords, 20, 84, 40, 2);
            // 10 primary data codewords + 84 secondary data codewords.
            dataSize = 94;
        } else if (mode == 5) {
            correctBlock(codewords, 20, 68, 56, 1);
            correctBlock(codewords, 20, 68, 56, 2);
            // 10 primary data codewords + 68 secondary data codewords.
            dataSize = 78;
        } else
            throw FormatException.getFormatInstance();
        byte[] correctedData = new byte[dataSize];
        System.arraycopy(codewords, 0, correctedData, 0, 10);
        // This skips the 10 primary EC codewords at positions 10-19.
        System.arraycopy(codewords, 20, correctedData, 10, correctedData.length - 10);
        return DecodedBitStreamParser.decode(correctedData, mode);
    }

}
