/*
 * Empty root of the type hierarchy; subclasses add all distinguishing data.
 */
package data.types;

public class Type {
	
}
