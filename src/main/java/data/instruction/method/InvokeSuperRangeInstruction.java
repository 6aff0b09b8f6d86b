package data.instruction.method;

import data.instruction.InvokeRangeInstruction;

// invoke-super/range
public interface InvokeSuperRangeInstruction extends InvokeRangeInstruction {

}
