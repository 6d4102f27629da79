/*
 * Turns a text string into a Data Matrix barcode image. encode runs the six encoders over one
 * EncoderContext, switching encoders whenever the current one sets newEncoding. It then pads the
 * codewords up to the chosen symbol's data capacity and adds error-correction codewords,
 * interleaved when the symbol has several blocks. A diagonal placement walk lays all codewords
 * into a module grid, and each data region is framed with border lines in a ByteMatrix. The result
 * is scaled by a whole-number factor and centered in a 200 by 200 BitMatrix, or copied one-to-one
 * when the symbol is larger.
 */
package datamatrix;

import java.util.EnumMap;

import barcode.BarcodeFormat;
import barcode.Dimension;
import barcode.EncodeHintType;
import barcode.Writer;

import common.BitMatrix;

import encoder.AsciiEncoder;
import encoder.Base256Encoder;
import encoder.C40Encoder;
import encoder.CodewordPlacement;
import encoder.EdifactEncoder;
import encoder.Encoder;
import encoder.EncoderContext;
import encoder.ErrorCorrection;
import encoder.SymbolInfo;
import encoder.SymbolShapeHint;
import encoder.TextEncoder;
import encoder.X12Encoder;

import matrix.ByteMatrix;

public final class DataMatrixWriter implements Writer {
    /**
     * Throws IllegalArgumentException for empty contents or any format other than DATA_MATRIX.
     * hints itself must be non-null because the shape and size hints are read from it
     * unconditionally, but each of those hints may be absent.
     */
    @Override
    public final BitMatrix encode(String contents, BarcodeFormat format, EnumMap hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.DATA_MATRIX) {
            StringBuilder sb = new StringBuilder("Can only encode DATA_MATRIX, but got ");
            sb.append(format);
            throw new IllegalArgumentException(sb.toString());
        }
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
        if (requestedShape != null) {
            shape = requestedShape;
        }
        Dimension minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
        if (minSize == null) {
            minSize = null;
        }
        Dimension maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
        if (maxSize == null) {
            maxSize = null;
        }
        // The array index is the mode number that encoders report through newEncoding (0 ASCII, 1
        // C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base256), so this order must not change.
        Encoder[] encoders = {new AsciiEncoder(), new C40Encoder(), new TextEncoder(), new X12Encoder(), new EdifactEncoder(), new Base256Encoder()};
        EncoderContext context = new EncoderContext(contents);
        context.shape = shape;
        context.minSize = minSize;
        context.maxSize = maxSize;
        if (contents.startsWith("") && contents.endsWith("")) {
            context.writeCodeword((char) 236);
            context.skipAtEnd = 2;
            context.pos += 7;
        } else if (contents.startsWith("") && contents.endsWith("")) {
            context.writeCodeword((char) 237);
            context.skipAtEnd = 2;
            context.pos += 7;
        }
        // Encoding starts in mode 0. A non-negative newEncoding switches the mode and is reset to
        // -1, so later passes switch only on a fresh request.
        int encodingMode = 0;
        while (context.hasMoreCharacters()) {
            encoders[encodingMode].encode(context);
            int newMode = context.newEncoding;
            if (newMode >= 0) {
                context.newEncoding = -1;
                encodingMode = newMode;
            }
        }
        StringBuilder codewords = context.codewords;
        // length is read before any unlatch or pad is written. updateSymbolInfo picks a symbol for
        // the current count, and its dataCapacity is the target that the padding below fills.
        int length = codewords.length();
        context.updateSymbolInfo(codewords.length());
        int capacity = context.symbolInfo.dataCapacity;
        // Modes 0, 4 and 5 need no unlatch codeword before padding
        if (length < capacity && encodingMode != 0 && encodingMode != 5 && encodingMode != 4) {
            context.writeCodeword((char) 254);
        }
        // The first pad is always the fixed value 129, so a symbol one codeword short of capacity
        // ends with exactly that value.
        if (codewords.length() < capacity) {
            codewords.append((char) 129);
        }
        // Remaining pad codewords are randomized by their position
        while (codewords.length() < capacity) {
            // The pad value depends on the 1-based position it will take. With 5 codewords
            // present, (6*149)%253 = 135, and 135+130 = 265 exceeds 254, so 135-124 = 11 is
            // written. With 1 codeword present, (2*149)%253+130 = 175, which is in range.
            int pseudoRandom = (codewords.length() + 1) * 149 % 253;
            int padCodeword = pseudoRandom + 130;
            if (padCodeword > 254) {
                padCodeword = pseudoRandom - 124;
            }
            codewords.append((char) padCodeword);
        }
        String data = codewords.toString();
        // The symbol is looked up again from the padded length. The count must equal that symbol's
        // dataCapacity exactly, otherwise an exception is thrown instead of placing codewords into
        // a grid of the wrong size.
        SymbolInfo symbolInfo = SymbolInfo.lookup(data.length(), shape, minSize, maxSize);
        int[] factorSets = ErrorCorrection.FACTOR_SETS;
        int dataLength = data.length();
        int dataCapacity = symbolInfo.dataCapacity;
        if (dataLength != dataCapacity) {
            throw new IllegalArgumentException("The number of codewords does not match the selected symbol");
        }
        int errorCodewords = symbolInfo.errorCodewords;
        StringBuilder encoded = new StringBuilder(dataCapacity + errorCodewords);
        encoded.append(data);
        int blockCount = symbolInfo.getInterleavedBlockCount();
        if (blockCount == 1) {
            encoded.append(ErrorCorrection.createEccBlock(errorCodewords, data));
        } else {
            // Interleaved blocks: every blockCount-th codeword belongs to the same block
            encoded.setLength(encoded.capacity());
            int[] dataSizes = new int[blockCount];
            int[] errorSizes = new int[blockCount];
            int[] startPositions = new int[blockCount];
            int nextBlock;
            // Block numbers passed to getDataLengthForInterleavedBlock are 1-based, hence
            // nextBlock. Every block uses the same rsBlockError count.
            for (int block = 0; block < blockCount; block = nextBlock) {
                nextBlock = block + 1;
                dataSizes[block] = symbolInfo.getDataLengthForInterleavedBlock(nextBlock);
                errorSizes[block] = symbolInfo.rsBlockError;
                startPositions[block] = 0;
                if (block > 0) {
                    startPositions[block] = startPositions[block - 1] + dataSizes[block];
                }
            }
            // Each block reads every blockCount-th data codeword, starting at its own index, and
            // writes its error codewords after the data with the same stride. With 2 blocks, block
            // 1 reads data indices 1, 3, 5 and so on, and writes to dataCapacity+1, dataCapacity+3
            // and so on. The earlier setLength grew the builder to data plus error length, so
            // these setCharAt calls stay inside it.
            for (int block = 0; block < blockCount; block++) {
                StringBuilder blockData = new StringBuilder(dataSizes[block]);
                for (int index = block; index < dataCapacity; index += blockCount) {
                    blockData.append(data.charAt(index));
                }
                String blockString = blockData.toString();
                String ecc = ErrorCorrection.createEccBlock(errorSizes[block], blockString);
                int eccIndex = 0;
                int position = block;
                while (position < errorSizes[block] * blockCount) {
                    encoded.setCharAt(dataCapacity + position, ecc.charAt(eccIndex));
                    position += blockCount;
                    eccIndex++;
                }
            }
        }
        String fullCodewords = encoded.toString();
        int regionWidth = symbolInfo.regionWidth;
        int regionHeight = symbolInfo.regionHeight;
        // The placement grid covers only the data modules of all regions side by side, without
        // their borders.
        CodewordPlacement placement = new CodewordPlacement(fullCodewords, symbolInfo.getHorizontalDataRegions() * regionWidth, symbolInfo.getVerticalDataRegions() * regionHeight);
        int col = 0;
        int pos = 0;
        // The walk starts at row 4, column 0, and pos counts the codewords placed. Unset cells in
        // placement.bits are negative, which is how the sweeps skip cells already taken by a
        // corner pattern.
        int row = 4;
        int numCols;
        int numRows;
        int rowsMinusTwo;
        byte[] bits;
        do {
            numCols = placement.numCols;
            numRows = placement.numRows;
            // Corner cases of the placement
            if (row == numRows && col == 0) {
                int lastRow = numRows - 1;
                placement.placeModule(lastRow, 0, pos, 1);
                placement.placeModule(lastRow, 1, pos, 2);
                placement.placeModule(lastRow, 2, pos, 3);
                placement.placeModule(0, numCols - 2, pos, 4);
                int lastCol = numCols - 1;
                placement.placeModule(0, lastCol, pos, 5);
                placement.placeModule(1, lastCol, pos, 6);
                placement.placeModule(2, lastCol, pos, 7);
                placement.placeModule(3, lastCol, pos, 8);
                pos++;
            }
            rowsMinusTwo = numRows - 2;
            // This pattern and the next share the start row numRows-2. Since numCols%8 == 4
            // implies numCols%4 == 0, at most one of the two applies.
            if (row == rowsMinusTwo && col == 0 && numCols % 4 != 0) {
                placement.placeModule(numRows - 3, 0, pos, 1);
                placement.placeModule(rowsMinusTwo, 0, pos, 2);
                placement.placeModule(numRows - 1, 0, pos, 3);
                placement.placeModule(0, numCols - 4, pos, 4);
                placement.placeModule(0, numCols - 3, pos, 5);
                placement.placeModule(0, numCols - 2, pos, 6);
                int lastCol = numCols - 1;
                placement.placeModule(0, lastCol, pos, 7);
                placement.placeModule(1, lastCol, pos, 8);
                pos++;
            }
            if (row == rowsMinusTwo && col == 0 && numCols % 8 == 4) {
                placement.placeModule(numRows - 3, 0, pos, 1);
                placement.placeModule(rowsMinusTwo, 0, pos, 2);
                placement.placeModule(numRows - 1, 0, pos, 3);
                placement.placeModule(0, numCols - 2, pos, 4);
                int lastCol = numCols - 1;
                placement.placeModule(0, lastCol, pos, 5);
                placement.placeModule(1, lastCol, pos, 6);
                placement.placeModule(2, lastCol, pos, 7);
                placement.placeModule(3, lastCol, pos, 8);
                pos++;
            }
            if (row == numRows + 4 && col == 2 && numCols % 8 == 0) {
                int nextPos = pos + 1;
                int lastRow = numRows - 1;
                placement.placeModule(lastRow, 0, pos, 1);
                int lastCol = numCols - 1;
                placement.placeModule(lastRow, lastCol, pos, 2);
                int colMinusThree = numCols - 3;
                placement.placeModule(0, colMinusThree, pos, 3);
                int colMinusTwo = numCols - 2;
                placement.placeModule(0, colMinusTwo, pos, 4);
                placement.placeModule(0, lastCol, pos, 5);
                placement.placeModule(1, colMinusThree, pos, 6);
                placement.placeModule(1, colMinusTwo, pos, 7);
                placement.placeModule(1, lastCol, pos, 8);
                pos = nextPos;
            }
            // Sweep up and to the right
            while (true) {
                bits = placement.bits;
                // Positions outside the grid are stepped over without placing anything, so the
                // diagonal keeps its spacing. row needs its upper bound because the walk can start
                // below the grid.
                if (row < numRows && col >= 0 && bits[row * numCols + col] < 0) {
                    placement.placeCodeword(row, col, pos);
                    pos++;
                }
                int nextRow = row - 2;
                int nextCol = col + 2;
                if (nextRow < 0 || nextCol >= numCols) {
                    break;
                }
                col = nextCol;
                row = nextRow;
            }
            // Sweep down and to the left
            int downRow = row - 1;
            int downCol = col + 5;
            while (true) {
                if (downRow >= 0 && downCol < numCols && bits[downRow * numCols + downCol] < 0) {
                    placement.placeCodeword(downRow, downCol, pos);
                    pos++;
                }
                int nextRow = downRow + 2;
                int nextCol = downCol - 2;
                if (nextRow >= numRows || nextCol < 0) {
                    break;
                }
                downCol = nextCol;
                downRow = nextRow;
            }
            // In the same way, row+5, col-1 is one more down-left step (+2, -2) plus three down
            // and one right, which starts the next up-right sweep. The walk ends only once both
            // row and column have passed the grid.
            row = downRow + 5;
            col = downCol - 1;
        } while (row < numRows || col < numCols);
        int lastColumn = numCols - 1;
        int lastRowIndex = numRows - 1;
        // Fill the unused bottom-right corner
        if (bits[lastRowIndex * numCols + lastColumn] < 0) {
            // A value of 1 is what the framing loop renders as a dark module.
            byte set = (byte) 1;
            bits[lastRowIndex * numCols + lastColumn] = set;
            bits[rowsMinusTwo * numCols + (numCols - 2)] = set;
        }
        int dataWidth = symbolInfo.getHorizontalDataRegions() * regionWidth;
        int dataHeight = symbolInfo.getVerticalDataRegions() * regionHeight;
        // Height adds two rows per vertical region, one for the top border line and one for the
        // bottom border line.
        ByteMatrix symbol = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getVerticalDataRegions() * regionHeight + (symbolInfo.getVerticalDataRegions() << 1));
        int symbolY = 0;
        for (int y = 0; y < dataHeight; y++) {
            int regionRow = y % regionHeight;
            // Alternating pattern above each region
            if (regionRow == 0) {
                int borderX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    symbol.set(borderX, symbolY, x % 2 == 0);
                    borderX++;
                }
                symbolY++;
            }
            int symbolX = 0;
            // symbolX moves one step per data column, plus one for each border. With regionWidth
            // 10, x=0 writes the solid left border at 0 and data at 1, x=9 writes data at 10 and
            // the right border at 11, and the next region starts at 12.
            for (int x = 0; x < dataWidth; x++) {
                int regionCol = x % regionWidth;
                if (regionCol == 0) {
                    symbol.set(symbolX, symbolY, true);
                    symbolX++;
                }
                symbol.set(symbolX, symbolY, bits[y * numCols + x] == 1);
                int afterX = symbolX + 1;
                if (regionCol == regionWidth - 1) {
                    // The right border alternates by data row y, not by output row, so it is dark
                    // on even data rows.
                    symbol.set(afterX, symbolY, y % 2 == 0);
                    symbolX += 2;
                } else {
                    symbolX = afterX;
                }
            }
            int nextY = symbolY + 1;
            // Solid line below each region
            if (regionRow == regionHeight - 1) {
                int borderX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    symbol.set(borderX, nextY, true);
                    borderX++;
                }
                symbolY += 2;
            } else {
                symbolY = nextY;
            }
        }
        int codeWidth = symbol.width;
        // multiple is the largest whole scale that fits both sides. A 14 by 14 symbol gets 200/14
        // = 14, drawn as a 196-module square with (200-196)/2 = 2 modules of padding on each side.
        int outputWidth = Math.max(200, codeWidth);
        int codeHeight = symbol.height;
        int outputHeight = Math.max(200, codeHeight);
        int multiple = Math.min(outputWidth / codeWidth, outputHeight / codeHeight);
        int leftPadding = (outputWidth - codeWidth * multiple) / 2;
        int topPadding = (outputHeight - codeHeight * multiple) / 2;
        BitMatrix output;
        // A symbol wider or taller than 200 gets an output of its own size with no padding.
        // multiple is then 1, because one ratio is exactly 1 and the other is at least 1.
        if (200 >= codeHeight && 200 >= codeWidth) {
            output = new BitMatrix(200, 200);
        } else {
            output = new BitMatrix(codeWidth, codeHeight);
            leftPadding = 0;
            topPadding = 0;
        }
        int[] outputBits = output.bits;
        int bitCount = outputBits.length;
        // The output is cleared first, so only the squares set below end up dark.
        for (int index = 0; index < bitCount; index++) {
            outputBits[index] = 0;
        }
        int inputY = 0;
        // topPadding doubles as the running output row. Each input row advances it by multiple,
        // and each dark module fills a multiple by multiple square starting at outputX,
        // topPadding.
        while (inputY < codeHeight) {
            int outputX = leftPadding;
            int inputX = 0;
            while (inputX < codeWidth) {
                if (symbol.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, topPadding, multiple, multiple);
                }
                inputX++;
                outputX += multiple;
            }
            inputY++;
            topPadding += multiple;
        }
        return output;
    }
}
