/*
 * Abstract base for a class model: name, declared fields and methods, superclass, interfaces, and
 * framework and interface flags, all filled in by subclasses. Field and method lookups scan the
 * declared collections for an exact name match and return the first hit; they expect those
 * collections to be set.
 */
package data;

import data.types.Type;

import java.util.Collection;

public abstract class DexClass {
	
	/**
	 * Resolving levels, stored and returned as callers set them; nothing here keeps a level within
	 * 0 to 3.
	 */
	public static final int UNRESOLVED = 0;
	public static final int HIERARCHY = 1;
	public static final int SIGNATURES = 2;
	public static final int CODE = 3;
	
	protected String name;
	protected Collection<DexField> fields;
	protected Collection<DexMethod> methods;
	protected DexClass superClass;
	protected Collection<DexClass> interfaces;
	protected boolean inFramework;
	protected boolean isInterface;
	protected int resolvingLevel = UNRESOLVED;
	
	public DexClass(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean hasSuperClass() {
		return superClass != null;
	}
	
	public DexClass getSuperClass() {
		return this.superClass;
	}
	
	public int resolvingLevel() {
		return this.resolvingLevel;
	}
	
	public void setResolvingLevel(int level) {
		this.resolvingLevel = level;
	}
	
	/**
	 * Returns null in this class unless a subclass overrides it.
	 */
	public Type getType() {
		return null;
	}
	
	public Collection<DexClass> getInterfaces() {
		return this.interfaces;
	}
	
	public boolean isInterface() {
		return this.isInterface;
	}
	
	public boolean isInFramework() {
		return this.inFramework;
	}
	
	public boolean declaresField(String fieldName) {
		for (DexField field : this.fields) {
			if (field.getName().equals(fieldName))
				return true;
		}
		return false;
	}
	
	public boolean declaresMethod(String methodName) {
		for (DexMethod method : this.methods) {
			if (method.getName().equals(methodName))
				return true;
		}
		return false;
	}
	
	public Collection<DexMethod> getMethods() {
		return this.methods;
	}
	
	/**
	 * Linear scan: if two methods share a name, the first in iteration order wins, and null means
	 * none matched.
	 */
	public DexMethod getMethod(String methodName) {
		for (DexMethod method : this.methods) {
			if (method.getName().equals(methodName))
				return method;
		}
		return null;
	}
	
	public Collection<DexField> getFields() {
		return this.fields;
	}
	
	public DexField getField(String fieldName) {
		for (DexField field : this.fields) {
			if (field.getName().equals(fieldName))
				return field;
		}
		return null;
	}
	
	
}
