package org.jf.dexlib;

import java.util.ArrayList;
import java.util.List;

import org.jf.dexlib.Code.Instruction;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.dexbacked.DexBackedMethod;
import org.jf.dexlib2.dexbacked.DexBackedMethodImplementation;
import org.jf.dexlib2.dexbacked.DexBackedTryBlock;
import org.jf.dexlib2.iface.ExceptionHandler;

/** Stand-in for old smali dexlib 1.x's CodeItem, over dexlib2's method implementation. */
public class CodeItem {

    private final Implementation code;

    CodeItem(Implementation code) {
        this.code = code;
    }

    public int getRegisterCount() {
        return code.getRegisterCount();
    }

    /** All code units, payloads and the padding before them included. */
    public Instruction[] getInstructions() {
        List<Instruction> instructions = new ArrayList<>();
        for (org.jf.dexlib2.iface.instruction.Instruction instruction : code.getInstructions())
            instructions.add(Instruction.of(instruction));
        return instructions.toArray(new Instruction[0]);
    }

    public TryItem[] getTries() {
        // New TryItem objects on each call, as with the instructions.
        List<TryItem> tries = new ArrayList<>();
        for (DexBackedTryBlock tryBlock : code.getTryBlocks())
            tries.add(new TryItem(tryBlock));
        return tries.toArray(new TryItem[0]);
    }

    /** Null when the method has no debug info. */
    public DebugInfoItem getDebugInfo() {
        int offset = code.debugOffset();
        return offset == 0 ? null : new DebugInfoItem(code.dexFile.getDataBuffer(), offset);
    }

    /** dexlib2's implementation, made by DexFile, with the debug info offset that it keeps protected. */
    static class Implementation extends DexBackedMethodImplementation {

        Implementation(DexBackedDexFile dexFile, DexBackedMethod method, int codeOffset) {
            super(dexFile, method, codeOffset);
        }

        int debugOffset() {
            return getDebugOffset();
        }
    }

    public static class TryItem {

        private final DexBackedTryBlock tryBlock;

        public final EncodedCatchHandler encodedCatchHandler;

        TryItem(DexBackedTryBlock tryBlock) {
            this.tryBlock = tryBlock;
            encodedCatchHandler = new EncodedCatchHandler(tryBlock.getExceptionHandlers());
        }

        public int getStartCodeAddress() {
            return tryBlock.getStartCodeAddress();
        }

        public int getTryLength() {
            return tryBlock.getCodeUnitCount();
        }
    }

    /** The typed handlers; old dexlib kept the catch-all handler apart, by its address (-1 for none). */
    public static class EncodedCatchHandler {

        public final EncodedTypeAddrPair[] handlers;

        private int catchAllHandlerAddress = -1;

        EncodedCatchHandler(List<? extends ExceptionHandler> exceptionHandlers) {
            List<EncodedTypeAddrPair> typed = new ArrayList<>();
            for (ExceptionHandler handler : exceptionHandlers)
                if (handler.getExceptionType() != null)
                    typed.add(new EncodedTypeAddrPair(handler));
                else
                    catchAllHandlerAddress = handler.getHandlerCodeAddress();
            handlers = typed.toArray(new EncodedTypeAddrPair[0]);
        }

        public int getCatchAllHandlerAddress() {
            return catchAllHandlerAddress;
        }
    }

    public static class EncodedTypeAddrPair {

        public final TypeIdItem exceptionType;

        private final int handlerAddress;

        EncodedTypeAddrPair(ExceptionHandler handler) {
            exceptionType = new TypeIdItem(handler.getExceptionType());
            handlerAddress = handler.getHandlerCodeAddress();
        }

        public int getHandlerAddress() {
            return handlerAddress;
        }
    }
}
