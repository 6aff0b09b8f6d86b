/*
 * Method parameter channel identified by package, class, method name and parameter index, compared
 * field by field with nulls allowed.
 */
package rifl.spec.dalvik;

import java.util.Objects;

/**
 * A parameter of a method: index 0 is the return value, 1..n the argument registers after the
 * receiver.
 */
public class DalvikParameter extends DalvikChannel {
	public String packagename;
	public String classname;
	public String methodname;
	/**
	 * Kept and compared as text, so "1" and "01" name different parameters.
	 */
	public String paramindex;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DalvikParameter)) {
			return false;
		}
		DalvikParameter other = (DalvikParameter) obj;
		return Objects.equals(packagename, other.packagename) && Objects.equals(classname, other.classname)
				&& Objects.equals(methodname, other.methodname) && Objects.equals(paramindex, other.paramindex);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packagename, classname, methodname, paramindex);
	}

	@Override
	public String toString() {
		// For package "com/x", class "A", method "m" and index "2" this prints "Lcom/x/A;->m
		// parameter 2".
		return "L" + packagename + "/" + classname + ";->" + methodname + " parameter " + paramindex;
	}
}
