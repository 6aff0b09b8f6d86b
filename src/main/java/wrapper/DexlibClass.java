/*
 * DexClass whose state is filled after construction by setters that assign the inherited fields
 * directly, storing the given collections without copying; the resolver uses these setters when it
 * reads a class from the dex file or the framework jar.
 */
package wrapper;

import data.DexClass;
import data.DexField;
import data.DexMethod;

import java.util.Collection;
import java.util.List;

public class DexlibClass extends DexClass {

	public DexlibClass(String name) {
		super(name);
	}

	public void setSuperClass(DexClass superClass) {
		this.superClass = superClass;
	}

	public void setInterfaces(Collection<DexClass> interfaces) {
		this.interfaces = interfaces;
	}

	public void setIsInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}

	public void setInFramework(boolean inFramework) {
		this.inFramework = inFramework;
	}

	public void setFields(List<DexField> fields) {
		this.fields = fields;
	}

	public void setMethods(List<DexMethod> methods) {
		this.methods = methods;
	}

	@Override
	public String toString() {
		return name;
	}
}
