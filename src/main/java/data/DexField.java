/*
 * Describes one field by name, declaring class and type. The full name and framework membership
 * come from the declaring class, e.g. class "A" and field "x" give "A->x".
 */
package data;

import data.types.Type;

public class DexField {
	
	private String name;
	private DexClass dexClass;
	private Type type;
	
	public DexField(String name, DexClass dexClass, Type type) {
		this.name = name;
		this.dexClass = dexClass;
		this.type = type;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getFullName() {
		return this.dexClass.getName() + "->" + this.name;
	}
	
	public DexClass getDeclaringClass() {
		return this.dexClass;
	}
	
	public boolean isInFramework() {
		return this.dexClass.isInFramework();
	}
	
	public Type getType() {
		return this.type;
	}
	
	@Override
	public String toString() {
		return this.getFullName();
	}


}
