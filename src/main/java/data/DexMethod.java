/*
 * Describes one method: name, declaring class, argument and return types, abstract and static
 * flags, and code attached later through setCode. Equality uses the name and the declaring class,
 * and the hash uses the full name "Class->name".
 */
package data;

import data.types.Type;

import java.util.List;

public class DexMethod {
	
	private String name;
	private DexClass dexClass;
	private List<Type> argumentTypes;
	private Type returnType;
	private Code code;
	private boolean isAbstract;
	private boolean isStatic;

	public DexMethod(String name, DexClass dexClass, Type returnType ,List<Type> argumentTypes, boolean isAbstract, boolean isStatic) {
		this.name = name;
		this.dexClass = dexClass;
		this.argumentTypes = argumentTypes;
		this.returnType = returnType;
		this.isAbstract = isAbstract;
		this.isStatic = isStatic;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getFullName() {
		return this.dexClass.getName() + "->" + this.name;
	}
	
	public List<Type> getArgumentTypes() {
		return this.argumentTypes;
	}
	
	public Type getReturnType() {
		return this.returnType;
	}
	
	public DexClass getDeclaringClass() {
		return this.dexClass;
	}

	public Code getCode() {
		return this.code;
	}

	public void setCode(Code code) {
		this.code = code;
	}
	
	/**
	 * Counts registers by reading the parameter descriptors between the first '(' and the final
	 * character of the name: J and D take two, everything else takes one, and a non-static method
	 * adds one for the receiver. For "m(IJ[JLx;)" the text is "IJ[JLx;": I 1, J 2, [J 1, Lx; 1,
	 * giving 5, or 6 when not static.
	 */
	public int getNumArgumentRegisters() {
		int result = 0;
		
		String parameters = name.substring(name.indexOf('(') + 1, name.length() - 1);
		for (int i = 0; i < parameters.length(); i++) {
			char c = parameters.charAt(i);
			if (c == 'J' || c == 'D') {
				result += 2;
			} else {
				result += 1;
			}
			
			// skip all array dimensions so the element type is not counted again
			while (parameters.charAt(i) == '[')
				i++;
			
			// An object type runs to its ';', so its class name is skipped as part of a single
			// parameter.
			if (parameters.charAt(i) == 'L') {
				while (parameters.charAt(i) != ';') {
					i++;
				}
			}
		}
		
		if (!this.isStatic()) {
			result += 1;
		}
		
		return result;
	}
	
	public boolean isStatic() {
		return this.isStatic;
	}
	
	public boolean isAbstract() {
		return this.isAbstract;
	}
	
	public boolean isInFramework() {
		return this.getDeclaringClass().isInFramework();
	}
	
	public boolean isConstructor() {
		return this.getName().startsWith("<init>");
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof DexMethod) {
			DexMethod other = (DexMethod) obj;
			if (this.name.equals(other.name) && this.dexClass.equals(other.dexClass)) {
				result = true;
			}
		}
		return result;
	}
	
	
	@Override
	public int hashCode() {
		return this.getFullName().hashCode();
	}
	
	@Override
	public String toString() {
		return this.getFullName();
	}

}
