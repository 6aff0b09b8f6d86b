package org.jf.dexlib;

import org.jf.dexlib2.dexbacked.DexBuffer;
import org.jf.dexlib2.dexbacked.DexReader;

/**
 * Stand-in for old smali dexlib 1.x's DebugInfoItem: the header's first line and the raw opcode
 * stream after the header, up to and including DBG_END_SEQUENCE.
 */
public class DebugInfoItem {

    private final int lineStart;

    private final byte[] encodedDebugInfo;

    DebugInfoItem(DexBuffer buffer, int offset) {
        DexReader<?> reader = buffer.readerAt(offset);
        lineStart = reader.readBigUleb128();
        // Parameter names are skipped here, where old dexlib's item keeps them.
        for (int parameters = reader.readBigUleb128(); parameters > 0; parameters--)
            reader.skipUleb128();
        int start = reader.getOffset();
        // Skips each opcode's operands: 1 for ADVANCE_PC, ADVANCE_LINE, END_LOCAL, RESTART_LOCAL and
        // SET_FILE, 3 for START_LOCAL, 4 for START_LOCAL_EXTENDED.
        for (int opcode; (opcode = reader.readUbyte()) != 0; ) {
            int operands = opcode == 3 ? 3 : opcode == 4 ? 4 : opcode <= 6 || opcode == 9 ? 1 : 0;
            for (int i = 0; i < operands; i++)
                reader.skipUleb128();
        }
        encodedDebugInfo = buffer.readByteRange(start, reader.getOffset() - start);
    }

    public int getLineStart() {
        return lineStart;
    }

    public byte[] getEncodedDebugInfo() {
        return encodedDebugInfo;
    }
}
