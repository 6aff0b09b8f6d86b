package data.types;

public class ConflictType extends Type {
	
	// We use a private constructor for a Singleton structure
	private ConflictType() {}
	
	/**
	 * Eagerly created single instance; every caller receives this same object.
	 */
	private static final ConflictType instance = new ConflictType();
	
	public static ConflictType getInstance() {
		return instance; 
	}
	
}
