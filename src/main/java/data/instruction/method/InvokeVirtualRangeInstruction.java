package data.instruction.method;

import data.instruction.InvokeRangeInstruction;

// invoke-virtual/range
public interface InvokeVirtualRangeInstruction extends InvokeRangeInstruction {

}
