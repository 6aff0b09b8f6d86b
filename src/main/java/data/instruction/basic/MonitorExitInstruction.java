/*
 * No-register marker type that is shaped like MonitorEnterInstruction but kept as a separate type.
 */
package data.instruction.basic;

import data.instruction.NoRegisterInstruction;

public interface MonitorExitInstruction extends NoRegisterInstruction {

}
