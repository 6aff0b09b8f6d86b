package data.instruction.method;

import data.instruction.InvokeRangeInstruction;

// invoke-interface/range
public interface InvokeInterfaceRangeInstruction extends InvokeRangeInstruction {

}
