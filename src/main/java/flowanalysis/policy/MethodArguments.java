package flowanalysis.policy;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows to parse method arguments from a method name.
 * Bytecode position
 *
 */
class MethodArguments {
	/**
	 * Bytecode register arrays
	 */
	int[] bytecodePositions;
	
	
	/**
	 * Parses the descriptor between the first '(' and the first ')', so the name must contain
	 * both. Each argument gets the index of its last register, and J and D take two registers.
	 * Example: "(IJLjava/lang/String;)" gives positions 0, 2, 3 and four registers.
	 */
	public MethodArguments(String methodname){
		String args = methodname.substring(methodname.indexOf('(') + 1, methodname.indexOf(')'));
		List<Integer> bcPositions = new ArrayList<Integer>();
		int i=0;
		while(args.length() > 0){
			// An array takes one register even for "[J" or "[D", since its element type is skipped
			// without the 64-bit step.
			if(args.startsWith("L") || args.startsWith("[")){
				//Object or array: skip array dimensions, then the element type
				while(args.startsWith("[")){
					args = args.substring(1);
				}
				if(args.startsWith("L")){
					args = args.substring(args.indexOf(';') + 1);
				}else if(args.length() > 0){
					args = args.substring(1);
				}
			}else{
				if(args.startsWith("J") || args.startsWith("D")){
					//64bit for that bytecode argument
					i++;
				}
				//primitive (single character)
				args = args.substring(1);
			}
			//The bytecode position of the argument
			bcPositions.add(i);
			i++;
		}
		
		bytecodePositions = new int[bcPositions.size()];
		for(i=0;i<bcPositions.size();i++){
			bytecodePositions[i] = bcPositions.get(i);
		}
	}
	
	/**
	 * Returns the total number of argument registers.
	 * @return the number of argument registers
	 */
	public int getArgumentRegisterNumber(){
		// This is the last argument's last register plus one, or zero with no arguments.
		return bytecodePositions.length == 0 ? 0 : bytecodePositions[bytecodePositions.length-1] + 1;
	}
	
	/**
	 * Returns the number of arguments.
	 * @return the number of arguments
	 */
	public int getArgumentNumber(){
		return bytecodePositions.length;
	}
	
	/**
	 * Returns whether the argument at the given position (1-based bound) is 64bit or not
	 * @param parameter the 1-based number of the argument
	 * @return true if the argument is 64bit
	 */
	public boolean is64bit(int parameter){
		if(parameter < 1 || parameter > bytecodePositions.length)
			throw new InvalidParameterException();
		
		parameter--;	//Map to 0-based bound
		if(parameter == 0){
			return bytecodePositions[0] != 0;
		}else{
			// A 64-bit argument leaves a gap of two from the previous position.
			return bytecodePositions[parameter] -1 != bytecodePositions[parameter - 1];
		}
	}
	
	/**
	 * Returns the register number corresponding to the given parameter (1-based number of a parameter).
	 * 
	 * @param parameter the 1-based number of the argument
	 * @return the register number of the argument
	 */
	public int getRegisterPosition(int parameter){
		if(parameter < 1 || parameter > bytecodePositions.length)
			throw new InvalidParameterException();
		
		// For a 64-bit argument this gives its first register, e.g. the J in the example above
		// maps to 1.
		return is64bit(parameter) ? bytecodePositions[parameter - 1] - 1: bytecodePositions[parameter - 1];
	}
	
}
