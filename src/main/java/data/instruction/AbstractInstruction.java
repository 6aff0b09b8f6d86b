package data.instruction;

import java.util.List;

import unsorted.InstructionVisitor;

// interface of all bytecode instruction that instruction implementations have
// to implement in order to be usable by the analysis
public interface AbstractInstruction {
    /**
     * The flags below are separate, so one instruction may both jump and fall through.
     */
    List<AbstractInstruction> getTargets();

    boolean canJump();

    boolean canFallThrough();

    boolean canThrow();

    int getId();

    int getCodeLine();

    // get the opcode of the instruction without additional details, e.g.
    // all flavors of a binary operations have the opcode BINOP
    AbstractOpcode getAbstractOpcode();

    // dispatches to the given visitor with an additional argument and
    // returns the visitor's result
    <A, R> R accept(InstructionVisitor<A, R> visitor, A arg);
}
