package data;

import java.util.LinkedList;

public class DexMethodReference {
	
	private DexClass declaringClass;
	private String methodName;
	
	public DexMethodReference(DexClass declaringClass, String methodName) {
		this.declaringClass = declaringClass;
		this.methodName = methodName;
	}

	public DexClass getDeclaringClass() {
		return this.declaringClass;
	}
	
	/**
	 * The superclass chain is searched first, so a class method wins over an interface method.
	 * Only then are interfaces searched, breadth first, for each class up the chain. Each class
	 * reached must return non-null interfaces. Throws when nothing is found.
	 */
	public DexMethod resolve() {
		
		//First search for the target in the declaring class and it's super classes itself.
		DexClass c = this.declaringClass;
		while (c != null) {
			if (c.declaresMethod(this.methodName))
				return c.getMethod(this.methodName);
			c = c.getSuperClass();
		}
		
		//If the target was not found in the previous step, search in the interfaces of 
		//the dex class and of it's super classes.
		c = this.declaringClass;
		while (c != null) {
			LinkedList<DexClass> queue = new LinkedList<>();
			queue.addAll(c.getInterfaces());
			
			//start breadth first search in the class's interface hierarchy.
			while (!queue.isEmpty()) {
				DexClass i = queue.removeFirst();
				if (i.declaresMethod(this.methodName))
					return i.getMethod(this.methodName);
				else 
					queue.addAll(i.getInterfaces());
			}
			c = c.getSuperClass();
		}
				
		throw new RuntimeException("A reference to the method " + this.declaringClass.getName() + "->" + this.methodName + " could not be resolved.");

	}
	
	@Override
	public String toString() {
		return this.declaringClass.getName() + "->" + this.methodName;
	}
	
}
