/*
 * Names a field by the class it was referenced through and resolves it to the declared field.
 */
package data;

public class DexFieldReference {

	private DexClass declaringClass;
	private String fieldName;
	
	public DexFieldReference(DexClass declaringClass, String fieldName) {
		this.declaringClass = declaringClass;
		this.fieldName = fieldName;
	}
	

	public DexClass getDeclaringClass() {
		return this.declaringClass;
	}
	
	/**
	 * Walks the superclass chain upward from the referenced class and returns the field from the
	 * first class that declares it. Interfaces are not searched, and a miss throws
	 * RuntimeException.
	 */
	public DexField resolve() {
		DexClass c = this.declaringClass;
		
		while (c != null) {
			if (c.declaresField(this.fieldName)) {
				return c.getField(this.fieldName);
			}
			c = c.getSuperClass();
		}
		
		throw new RuntimeException("A reference to the field " + this.declaringClass.getName() + "->" + this.fieldName + " could not be resolved.");

	}
	
	@Override
	public String toString() {
		return this.declaringClass.getName() + "->" + this.fieldName;
	}
	
}
