/*
 * Records one try range, from a first to a last instruction, with the handler's entry instruction
 * and the exception type it catches. The static helpers read ranges through instruction ids, which
 * they treat as positions in the Code's instruction list, and they match types through the
 * Hierarchy.
 */
package data;

import data.instruction.AbstractInstruction;
import data.types.ClassType;

import java.util.HashSet;
import java.util.Set;

public class ExceptionHandler {
	
	private AbstractInstruction firstInstruction;
	private AbstractInstruction lastInstruction;
	private AbstractInstruction handler;
	private ClassType exception;
	
	public ExceptionHandler(AbstractInstruction firstInstruction, 
							AbstractInstruction lastInstruction, 
							AbstractInstruction handler,
							ClassType exception) {
		this.firstInstruction = firstInstruction;
		this.lastInstruction = lastInstruction;
		this.handler = handler;
		this.exception = exception;
	}
	
	public AbstractInstruction getFirstInstruction() {
		return this.firstInstruction;
	}
	
	public AbstractInstruction getLastInstruction() {
		return this.lastInstruction;
	}
	
	public AbstractInstruction getHandler() {
		return this.handler;
	}
	
	public ClassType getException() {
		return this.exception;
	}
	
	public static boolean hasHandler(ClassType exception, AbstractInstruction ins, Code code, Hierarchy hierarchy) {
		// Returns true as soon as any handler whose type passes the hierarchy check against the
		// given exception covers ins; coverage is found by comparing with equals across the range.
		for (ExceptionHandler handler : code.getExceptionHandlers()) {			
			if (hierarchy.isClassSubclassOfIncluding(exception.getDexClass(),handler.getException().getDexClass())) {
				int firstIndex = handler.getFirstInstruction().getId();
				int lastIndex = handler.getLastInstruction().getId();
				for (int i = firstIndex; i <= lastIndex; i++) {
					if (code.getInstructions().get(i).equals(ins))
						return true;
				}
			}
		}
		return false;
	}
	
	public static ExceptionHandler getHandler(AbstractInstruction ins, DexClass exception, Code code, Hierarchy hierarchy) {
		// Handlers are tried in list order, and the first one whose id range holds ins and whose
		// type matches is returned. List order therefore decides between overlapping handlers, and
		// null is returned when none fits.
		for (ExceptionHandler handler : code.getExceptionHandlers()) {
			int firstInsNo = handler.getFirstInstruction().getId();
			int lastInsNo = handler.getLastInstruction().getId();
			int insNo = ins.getId();
			if (insNo >= firstInsNo && insNo <= lastInsNo) {
				if (hierarchy.isClassSubclassOfIncluding(exception, handler.getException().getDexClass()))
						return handler;
			}
		}
		return null;
	}
	
	public static Set<AbstractInstruction> getTrappedUnitsOf(Code code) {
		// Union of all handler ranges; where ranges overlap, each instruction is added once.
		Set<AbstractInstruction> trapsSet = new HashSet<AbstractInstruction>();
		
		for (ExceptionHandler handler : code.getExceptionHandlers()) {
			int firstIndex = handler.getFirstInstruction().getId();
			int lastIndex = handler.getLastInstruction().getId();
			for (int i = firstIndex; i <= lastIndex; i++) {
				trapsSet.add(code.getInstructions().get(i));
			}
		}
		
		return trapsSet;
	}

}
