/*
 * Wraps a class looked up by name in a DexWrapper, giving its superclass type and how many
 * superclass links lie above it.
 */
package data.types;

import data.DexClass;
import data.DexWrapper;

public class ClassType extends ReferenceType {

	
	private DexWrapper dexFile;
	private DexClass dexClass;
	
	public ClassType (String className, DexWrapper dexFile) {
		this.dexFile = dexFile;
		this.dexClass = dexFile.getClass(className);
	}
	
	public DexClass getDexClass () {
		return dexClass;
	}
	
	public ClassType getSuperType () {
		return this.dexFile.getClassType(this.getDexClass().getSuperClass());
	}
	
	public int getClassDepth () {
		DexClass clazz = this.getDexClass();
		int depth = 0;
		
		// Counts superclass links until one returns null, so a class whose superclass is null has
		// depth 0.
		while (clazz.getSuperClass() != null) {
			clazz = clazz.getSuperClass();
			depth++;
		}
			
		return depth;
	}
	
}
