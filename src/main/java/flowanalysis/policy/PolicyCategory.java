package flowanalysis.policy;

import data.DexMethod;
import data.instruction.AbstractInstruction;

import java.util.Set;

/**
 * Interface for extending a <code>Policy</code> with categories. The semantics of the methods is the same as the corresponding methods of <code>Policy</code>,
 * but this methods additionally return the categories of the given method.
 * 
 * 
 *
 */
public interface PolicyCategory {

	/**
	 * Returns the source categories of the given method.
	 * @param getter the called getter method
	 * @return the source categories, an empty set if the method is not a getter method
	 */
	public Set<String> getSourceCategoriesOfGetter(DexMethod getter);

	/**
	 * Returns the source categories of the the given string argument sensitive getter method, if it is called with the given caller method and the given call to the string argument sensitive getter.
	 * @param getter the string argument sensitive getter method
	 * @param caller the caller method
	 * @param instruction the call to the string argument sensitive getter
	 * @return the source categories of the string argument sensitive getter, an empty set if it is called with non-getter arguments
	 */
	public Set<String> getSourceCategoriesOfStringArgumentSensitiveGetter(
			DexMethod getter, DexMethod caller,  AbstractInstruction instruction);

	/**
	 * Returns the source categories of the the given uri argument sensitive getter method, if it is called with the given caller method and the given call to the uri argument sensitive getter.
	 * @param getter the uri argument sensitive getter method
	 * @param caller the caller method
	 * @param instruction the call to the uri argument sensitive getter
	 * @return the source categories of the uri sensitive getter, an empty set if it is called with users (like contacts) uris.
	 */
	public Set<String> getSourceCategoriesOfUriArgumentSensitiveGetter(
			DexMethod getter, DexMethod caller, AbstractInstruction instruction);

	/**
	 * Returns the source categories of the the given entry point method.
	 * @param entryPoint the entry point method
	 * @return the source categories of the entry point, an empty set if it is not an entry point
	 */
	public Set<String> getSourceCategoriesOfEntryPoint(DexMethod entryPoint);

	/**
	 * Returns the sink categories of the given setter method.
	 * @param setter the setter method
	 * @return the sink categories of the setter method, an empty set if it is not a setter method
	 */
	public Set<String> getSinkCategoriesOfSetter(DexMethod setter);

}
