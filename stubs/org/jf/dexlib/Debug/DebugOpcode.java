package org.jf.dexlib.Debug;

/** Stand-in for old smali dexlib 1.x's DebugOpcode: the debug info opcodes, by value 0x00 to 0x0a. */
public enum DebugOpcode {
    DBG_END_SEQUENCE, DBG_ADVANCE_PC, DBG_ADVANCE_LINE, DBG_START_LOCAL, DBG_START_LOCAL_EXTENDED,
    DBG_END_LOCAL, DBG_RESTART_LOCAL, DBG_SET_PROLOGUE_END, DBG_SET_EPILOGUE_BEGIN, DBG_SET_FILE,
    DBG_SPECIAL_OPCODE;

    /** Every value from 0x0a up is a special opcode. */
    public static DebugOpcode getDebugOpcodeByValue(byte value) {
        return values()[Math.min(value & 0xff, 0x0a)];
    }
}
