/*
 * Empty Type subclass; ClassType extends it for class-backed references.
 */
package data.types;

public class ReferenceType extends Type {
	
}
