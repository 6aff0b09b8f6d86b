/*
 * Describes an array type by element type and dimension count. Both are set once in the
 * constructor and are only read afterwards.
 */
package data.types;

/**
 * An array type: its non-array element type and its number of dimensions, so "[[I" has element
 * type int and dimension 2.
 */
public class ArrayType extends ReferenceType {

	private Type elementType;
	private int dimension;

	public ArrayType(Type elementType, int dimension) {
		this.elementType = elementType;
		this.dimension = dimension;
	}

	public Type getElementType() {
		return elementType;
	}

	public int getDimension() {
		return dimension;
	}
}
