package data.instruction.method;

import data.instruction.InvokeRangeInstruction;

// invoke-static/range
public interface InvokeStaticRangeInstruction extends InvokeRangeInstruction {

}
