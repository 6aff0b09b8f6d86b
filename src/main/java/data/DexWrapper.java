/*
 * Declares access to the loaded classes and their hierarchy, resolution of a class to a given
 * level, and lookups of classes, class types, methods and fields by name or signature.
 */
package data;

import data.types.ClassType;

import java.util.List;
import java.util.Set;

public interface DexWrapper {
	
	public void resolveClass(DexClass dexClass, int level);
	
	public List<DexClass> getClasses();
	
	public Set<DexClass> getApplicationClasses();
	
	public DexClass getClass(String dexClass);
	
	public Hierarchy getHierarchy();
	
	public ClassType getClassType(DexClass dexClass);
	
	public ClassType getClassType(String classname);
	
	public DexMethod getMethod(String references);
	
	public DexMethod getMethod(String classname, String signature);
	
	public DexField getField(String classname, String signature);

}
