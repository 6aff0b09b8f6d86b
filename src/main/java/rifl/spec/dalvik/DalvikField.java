/*
 * Field channel identified by package, class and field name, compared field by field with nulls
 * allowed.
 */
package rifl.spec.dalvik;

import java.util.Objects;

public class DalvikField extends DalvikChannel {
	public String packagename;
	public String classname;
	public String fieldname;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DalvikField)) {
			return false;
		}
		DalvikField other = (DalvikField) obj;
		return Objects.equals(packagename, other.packagename) && Objects.equals(classname, other.classname)
				&& Objects.equals(fieldname, other.fieldname);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packagename, classname, fieldname);
	}

	@Override
	public String toString() {
		// For package "com/x", class "A" and field "f" this prints "Lcom/x/A;->f".
		return "L" + packagename + "/" + classname + ";->" + fieldname;
	}
}
