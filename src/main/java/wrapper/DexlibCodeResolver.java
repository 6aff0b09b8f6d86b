package wrapper;

import data.Code;
import data.DexWrapper;
import data.ExceptionHandler;
import data.instruction.AbstractInstruction;
import data.instruction.AbstractOpcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.jf.dexlib.Code.Format.ArrayDataPseudoInstruction;
import org.jf.dexlib.Code.Instruction;
import org.jf.dexlib.Code.MultiOffsetInstruction;
import org.jf.dexlib.Code.OffsetInstruction;
import org.jf.dexlib.CodeItem;
import org.jf.dexlib.Debug.DebugOpcode;
import org.jf.dexlib.DebugInfoItem;
import org.jf.dexlib.Util.ByteArrayInput;

import utils.MultiMap;

import wrapper.instruction.AbstractInstructionImpl;

public class DexlibCodeResolver {

    /**
     * Convert dexlib code to our internal code class.
     * <p/>
     * Instruction indices (ids) are only evaluated for non-filtered instructions. Filtered instructions are set to NULL.
     * The ids are only valid as long as the instructions list stays untouched.
     *
     * @param codeItem Code to convert
     * @param dexFile  Wrapper of complete Dex file
     * @return Resolved code
     */
    public Code resolveCode(CodeItem codeItem, DexWrapper dexFile) {
        // Instructions are numbered densely in dexlib order, skipping filtered ones, so an id is
        // the instruction's position in this list; the extra passes below exist to turn relative
        // branch offsets into these ids.
        List<AbstractInstruction> instructions = new ArrayList<>();

        /* Gather line number information beforehand to get the correct line numbers for the resolved instructions. */
        DebugInfoItem debugInfo = codeItem.getDebugInfo();
        TreeMap<Integer, Integer> lineNumbers;
        if (debugInfo != null) {
            lineNumbers = getLineNumbers(debugInfo);
        } else {
            lineNumbers = null;
        }

        Instruction[] dexlibInstructions = codeItem.getInstructions();
        int numRegisters = codeItem.getRegisterCount();

        /* Help maps, we need to compute the targets instruction indices by lookup later on */
        TreeMap<Integer, Integer> instructionNoAtAddress = new TreeMap<>();
        ArrayList<Integer> addressOfInstruction = new ArrayList<>();
        int address = 0;

        /* Address counters, special instructions and filtered instructions shall not be counted */
        AbstractInstruction[] unfilteredInstructions = new AbstractInstruction[dexlibInstructions.length];

        /* FIRST PASS, save target addresses and instruction indices */
        int instructionIndex = 0;
        DexlibAbstractInstructionFactory factory = new DexlibAbstractInstructionFactory(dexFile);
        MultiMap<Integer, Integer> targetAddresses = new MultiMap<>();

        /* Fill the help structures */
        for (int i = 0; i < dexlibInstructions.length; i++) {
            // Every dexlib instruction is mapped, including switch and array payloads, because
            // switch resolution must find its payload by address.
            instructionNoAtAddress.put(address, i);
            addressOfInstruction.add(address);
            address += dexlibInstructions[i].getSize(0);
        }

        /* Resolve the instructions now, line numbers are linearly increasing. Use floor entry to get the (assumed) correct
         * line number.
         */
        address = 0;
        for (int i = 0; i < dexlibInstructions.length; i++) {

            /* Special instructions may be ignored */
            if ((dexlibInstructions[i] instanceof MultiOffsetInstruction) || (dexlibInstructions[i] instanceof ArrayDataPseudoInstruction)) {
                address += dexlibInstructions[i].getSize(0);
                continue;
            }

            int line;
            // The map always holds an entry for address 0, so floorEntry finds an entry for any
            // non-negative address.
            if (lineNumbers != null)
                line = lineNumbers.floorEntry(address).getValue();
            else
                line = -1;
            unfilteredInstructions[i] = factory.convertInstruction(instructionIndex, line, dexlibInstructions[i]);

            int offset;
            int[] targets;
            if (unfilteredInstructions[i] != null)
            switch (unfilteredInstructions[i].getAbstractOpcode()) {
                case GOTO:
                    offset = ((OffsetInstruction) dexlibInstructions[i]).getTargetAddressOffset();
                    // Branch offsets are relative to the branching instruction; for example, a
                    // goto at address 10 with offset -4 targets address 6.
                    targetAddresses.put(instructionIndex, address + offset);
                    break;

                case IF_TESTZ:
                case IF_TEST:
                    offset = ((OffsetInstruction) dexlibInstructions[i]).getTargetAddressOffset();
                    targetAddresses.put(instructionIndex, address + offset);
                    break;

                // The offset points to the payload, while the payload's targets are relative to
                // the switch itself. For example, a switch at 20 with a payload at 40 and target 6
                // jumps to 26, not 46.
                case SWITCH:
                    offset = ((OffsetInstruction) dexlibInstructions[i]).getTargetAddressOffset();
                    targets = ((MultiOffsetInstruction) dexlibInstructions[instructionNoAtAddress.get(address + offset)]).getTargets();
                    for (int target : targets) {
                        targetAddresses.put(instructionIndex, address + target);
                    }
                    break;

                default:
                    break;
            }

            address += dexlibInstructions[i].getSize(0);

            /* If instruction is not filtered, increase id */
            if (unfilteredInstructions[i] != null)
                instructionIndex++;
        }

        /* Add instructions (without filtered NULL instructions) */
        for (AbstractInstruction instruction : unfilteredInstructions) {
            if (instruction != null) {
                instructions.add(instruction);
            }
        }

        /* SECOND PASS, resolve targets */
        for (AbstractInstruction instruction : instructions) {
            // Targets were stored under the id passed to the factory, so this lookup relies on
            // getId() returning that same index.
            Set<Integer> insTargetAddresses = targetAddresses.get(instruction.getId());
            if (insTargetAddresses != null) {
                List<AbstractInstruction> targets = new ArrayList<>();
                for (Integer targetAddress : insTargetAddresses) {
                    // Unboxing throws if a target address is not the start of an instruction.
                    int targetInsNo = instructionNoAtAddress.get(targetAddress);
                    targets.add(unfilteredInstructions[targetInsNo]);
                }
                ((AbstractInstructionImpl) instruction).setTargets(targets);
            }
        }

        /* Collect exception info */
        List<ExceptionHandler> exceptionHandlers = new ArrayList<>();
        if (codeItem.getTries() != null) {
            for (CodeItem.TryItem tryBlock : codeItem.getTries()) {
                int firstAddress = tryBlock.getStartCodeAddress(),
                        firstInsNo = instructionNoAtAddress.get(firstAddress),
                        lastInsNo;
                AbstractInstruction first, last;
                first = unfilteredInstructions[firstInsNo];
                // The end address is exclusive, so lowerEntry gives the last instruction starting
                // inside the block. For example, start 4 and length 6 give end 10, so an
                // instruction starting at 8 is last.
                lastInsNo = instructionNoAtAddress.lowerEntry(firstAddress + tryBlock.getTryLength()).getValue(); // the last instruction inside the try block
                last = unfilteredInstructions[lastInsNo];
                // Each typed handler becomes its own ExceptionHandler, all sharing the same first
                // and last instruction.
                for (CodeItem.EncodedTypeAddrPair handler : tryBlock.encodedCatchHandler.handlers) {
                    int handlerInsNo = instructionNoAtAddress.get(handler.getHandlerAddress());
                    AbstractInstruction handlerInstruction = unfilteredInstructions[handlerInsNo];
                    String exception = handler.exceptionType.getTypeDescriptor();
                    exceptionHandlers.add(new ExceptionHandler(first, last, handlerInstruction, dexFile.getClassType(exception)));
                }
                // The catch-all handler, such as a finally block, comes last and catches any Throwable.
                int catchAllAddress = tryBlock.encodedCatchHandler.getCatchAllHandlerAddress();
                if (catchAllAddress != -1)
                    exceptionHandlers.add(new ExceptionHandler(first, last, unfilteredInstructions[instructionNoAtAddress.get(catchAllAddress)], dexFile.getClassType("Ljava/lang/Throwable;")));
            }
        }

        return new Code(instructions, numRegisters, exceptionHandlers);
    }


    /**
     * @param debugInfoItem DebugInfo item of code to resolve
     * @return Mapping of code addresses to source code line numbers.
     */
    private TreeMap<Integer, Integer> getLineNumbers(DebugInfoItem debugInfoItem) {
        int currentCodeAddress = 0, // Address in code (instruction counter)
                line = debugInfoItem.getLineStart();
        byte debugOpcode;

        ByteArrayInput in = new ByteArrayInput(debugInfoItem.getEncodedDebugInfo());
        TreeMap<Integer, Integer> lineNumbers = new TreeMap<>();

        // This seeds address 0 so every address has a floor entry, even before the first line
        // change.
        lineNumbers.put(currentCodeAddress, line);

        // The loop only ends at DBG_END_SEQUENCE.
        while (true) {
            debugOpcode = (in.readByte());
            switch (DebugOpcode.getDebugOpcodeByValue(debugOpcode)) {

                case DBG_END_SEQUENCE:
                    return lineNumbers;

                case DBG_ADVANCE_PC:
                    currentCodeAddress += in.readUnsignedLeb128();
                    break;

                // Only a special opcode records a position; the new line waits for it, as the
                // address may still advance.
                case DBG_ADVANCE_LINE:
                    line += in.readSignedLeb128();
                    break;

                case DBG_START_LOCAL:
                    in.readUnsignedLeb128();    // registerNum
                    in.readUnsignedLeb128();    // nameIdx
                    in.readUnsignedLeb128();    // typeIdx
                    break;

                case DBG_START_LOCAL_EXTENDED:
                    in.readUnsignedLeb128();    // registerNum
                    in.readUnsignedLeb128();    // nameIdx
                    in.readUnsignedLeb128();    // typeIdx
                    in.readUnsignedLeb128();    // sigIdx
                    break;

                case DBG_END_LOCAL:
                    in.readUnsignedLeb128();    // registerNum
                    break;

                case DBG_RESTART_LOCAL:
                    in.readUnsignedLeb128();    // registerNum
                    break;

                // The file index is read only to keep the stream aligned; line numbers are kept as
                // if there were one source file.
                case DBG_SET_FILE:
                    in.readUnsignedLeb128();
                    break;

                case DBG_SPECIAL_OPCODE:
                    // The byte is signed, so the mask is needed; without it opcodes 0x80 and above
                    // would come out negative.
                    int adjustedOpcode = ((int) debugOpcode) & 0xff;
                    int lineOffset = (adjustedOpcode - 0xa);
                    // For example, opcode 0x1e gives an adjusted value of 20, so the address
                    // advances by 20 / 15 = 1 and the line by 20 % 15 - 4 = 1.
                    currentCodeAddress += (lineOffset / 15);
                    line += (lineOffset % 15) - 4;
                    lineNumbers.put(currentCodeAddress, line);
                    break;

                // The remaining debug opcodes carry no operands, so there is nothing to skip.
                default:
                    // Do nothing
            }
        }

    }

}
