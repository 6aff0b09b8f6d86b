/*
 * Empty Type subclass for primitive types; adds no state or behaviour.
 */
package data.types;

public class PrimitiveType extends Type {
	
}
