package data.instruction.method;

import data.instruction.InvokeRangeInstruction;

// invoke-direct/range
public interface InvokeDirectRangeInstruction extends InvokeRangeInstruction {

}
