/*
 * Builds an index of the class and interface hierarchy over the DexWrapper's classes and answers
 * subtype, supertype, implementer and common-supertype queries from it, including the type merge
 * used when two values meet. The constructor fills maps of direct subclasses, direct subinterfaces
 * and implementers once. Transitive subclass and subinterface lists are built lazily by recursion
 * over those maps and cached on first request. The common-supertype search uses implementer
 * lookups for interfaces, element-wise handling for arrays, and a depth-aligned climb for classes.
 * The call-target and overridden-method queries build on the same lists and match methods by name
 * only.
 */
package data;

import data.types.ArrayType;
import data.types.ClassType;
import data.types.ConflictType;
import data.types.PrimitiveType;
import data.types.ReferenceType;
import data.types.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Hierarchy {
	
	/**
	 * Supplies the class list and the ClassType instances; java.lang.Object is fetched from it by
	 * descriptor.
	 */
	private DexWrapper app;
	
	//dir == direct
	private HashMap<DexClass,List<DexClass>> classToDirSubclasses;
	/**
	 * Keyed by every interface; each list holds the interfaces that name the key among their own
	 * interfaces.
	 */
	private HashMap<DexClass,List<DexClass>> interfaceToDirSubinterfaces;
	/**
	 * After construction each list holds the direct implementers of the key plus all their
	 * subclasses, without duplicates.
	 */
	private HashMap<DexClass,List<DexClass>> interfaceToDirImplementers;
	/**
	 * Lazy cache for getSubclassesOf, where a missing key means the list is not yet computed; the
	 * constructor's implementer pass already adds entries.
	 */
	private HashMap<DexClass,List<DexClass>> classToSubclasses;
	/**
	 * Lazy cache for getSubinterfacesOf, filled on the first request for each interface.
	 */
	private HashMap<DexClass,List<DexClass>> interfaceToSubinterfaces;
	
	public Hierarchy(DexWrapper dexFile) {
		this.app = dexFile;
		
		List<DexClass> allClasses = this.app.getClasses();
		
		// Each map is sized at twice the class count with load factor 0.7, so adding one key per
		// class stays under the resize threshold.
		this.classToDirSubclasses = new HashMap<>(allClasses.size()*2+1, 0.7f);
		this.interfaceToDirSubinterfaces = new HashMap<>(allClasses.size()*2+1, 0.7f);
		this.interfaceToDirImplementers = new HashMap<>(allClasses.size()*2+1, 0.7f);
		
		this.classToSubclasses = new HashMap<>(allClasses.size()*2+1, 0.7f);
		this.interfaceToSubinterfaces = new HashMap<>(allClasses.size()*2+1, 0.7f);
		
		// Each class gets an empty list in one group of maps, chosen by its interface flag; a null
		// from get later means the key is not among getClasses().
		for(DexClass c : allClasses){
			if(c.isInterface()){
				this.interfaceToDirSubinterfaces.put(c, new ArrayList<DexClass>());
				this.interfaceToDirImplementers.put(c, new ArrayList<DexClass>());
			}else{
				this.classToDirSubclasses.put(c, new ArrayList<DexClass>());
			}
		}
		
		// Only classes with a non-null superclass are linked. For interfaces only the declared
		// interfaces are used, and interfaces that have no list are skipped.
		for(DexClass c : allClasses){
			if(c.getSuperClass()!=null){
				if(c.isInterface()){
					for(DexClass i : c.getInterfaces()){
						List<DexClass> l = this.interfaceToDirSubinterfaces.get(i);
						if(l!=null)
							l.add(c);
					}
				}else{
					// A non-interface is added under its superclass and under each interface it
					// lists directly.
					List<DexClass> l = this.classToDirSubclasses.get(c.getSuperClass());
					l.add(c);
					
					for(DexClass i : c.getInterfaces()){
						List<DexClass> l1 = this.interfaceToDirImplementers.get(i);
						if(l1!=null)
							l1.add(c);
					}
				}
			}
		}
		
		// we have to transform the direct implementers into all (i.e. including 
		// indirect) implementers
		for(DexClass c : allClasses){
			if(c.isInterface()){
				List<DexClass> imp = this.interfaceToDirImplementers.get(c);
				
				// collect all direct implementers together with their subclasses
				Set<DexClass> s = new HashSet<DexClass>();
				for(DexClass sub : imp){
					s.addAll(this.getSubclassesOfIncluding(sub));
				}
				// The list is refilled in place, so the map keeps the same object, and the set
				// drops classes reached through more than one direct implementer.
				imp.clear();
				imp.addAll(s);
			}
		}
		
		// Wrapping comes last because the earlier passes still change these lists.
		for(DexClass c : allClasses){
			if(c.isInterface()){
				this.interfaceToDirSubinterfaces.put(c, Collections.unmodifiableList(this.interfaceToDirSubinterfaces.get(c)));
				this.interfaceToDirImplementers.put(c, Collections.unmodifiableList(this.interfaceToDirImplementers.get(c)));
			}else{
				this.classToDirSubclasses.put(c, Collections.unmodifiableList(this.classToDirSubclasses.get(c)));
			}
		}
	}
	
	/**
	 * Returns every transitive subclass, followed by c itself.
	 */
	public List<DexClass> getSubclassesOfIncluding(DexClass c){
		// TODO: superclass of c in all code paths leading to a call to getSubclassesOf(c) -> else exception
		
		if(c.isInterface())
			throw new RuntimeException("class needed!");
		
		List<DexClass> l = new ArrayList<DexClass>();
		l.addAll(this.getSubclassesOf(c));
		l.add(c);
		
		return Collections.unmodifiableList(l);
	}
	
	/**
	 * Converts each class from getSubclassesOfIncluding to its ClassType through the wrapper,
	 * keeping the same order.
	 */
	public List<ClassType> getSubtypesOfIncluding(ClassType t){
		List<ClassType> l = new ArrayList<ClassType>();
		
		for(DexClass c : this.getSubclassesOfIncluding(t.getDexClass())){
			l.add(this.app.getClassType(c));
		}
		
		return Collections.unmodifiableList(l);
	}
	
	public List<DexClass> getSubclassesOf(DexClass c){
		// TODO: superclass of c in all code paths leading to a call to getSubclassesOf(c) -> else exception
		
		if(c.isInterface())
			throw new RuntimeException("class needed!");
		
		// Depth-first recursion: each direct subclass contributes itself and its own subclasses.
		// The result is stored, so later calls return the stored list.
		if(this.classToSubclasses.get(c)==null){
			List<DexClass> l = new ArrayList<DexClass>();
			for(DexClass cls : this.classToDirSubclasses.get(c)){
				l.addAll(this.getSubclassesOfIncluding(cls));
			}
			
			l = Collections.unmodifiableList(l);
			this.classToSubclasses.put(c, l);
			return l;
		}else{
			return this.classToSubclasses.get(c);
		}
	}
	
	/**
	 * Puts c first, then its ancestors nearest first; an interface makes getSuperclassesOf throw.
	 */
	public List<DexClass> getSuperclassesOfIncluding(DexClass c){
		List<DexClass> l = this.getSuperclassesOf(c);
		ArrayList<DexClass> al = new ArrayList<>();
		al.add(c);
		al.addAll(l);
		
		
		return Collections.unmodifiableList(al);
	}
	
	/**
	 * Walks getSuperClass upward from c and returns the ancestors nearest first, without c; a
	 * class with no superclass yields an empty list.
	 */
	public List<DexClass> getSuperclassesOf(DexClass c){
		if(c.isInterface())
			throw new RuntimeException("class needed!");
		
		ArrayList<DexClass> l = new ArrayList<DexClass>();
		
		DexClass cl = c;
		while(cl.getSuperClass()!=null){
			l.add(cl.getSuperClass());
			cl = cl.getSuperClass();
		}
		
		return Collections.unmodifiableList(l);
	}
	
	/**
	 * Returns all transitive subinterfaces, followed by c itself.
	 */
	public List<DexClass> getSubinterfacesOfIncluding(DexClass c){
		if(!c.isInterface())
			throw new RuntimeException("interface needed!");
		
		List<DexClass> l = new ArrayList<DexClass>();
		l.addAll(this.getSubinterfacesOf(c));
		l.add(c);
		
		return Collections.unmodifiableList(l);
	}
	
	public List<DexClass> getSubinterfacesOf(DexClass c){
		if(!c.isInterface())
			throw new RuntimeException("interface needed!");
		
		// Uses the same lazy, cached recursion as getSubclassesOf, over the direct-subinterface
		// lists.
		if(this.interfaceToSubinterfaces.get(c)==null){
			List<DexClass> l = new ArrayList<DexClass>();
			for(DexClass subinterface : this.interfaceToDirSubinterfaces.get(c)){
				l.addAll(this.getSubinterfacesOfIncluding(subinterface));
			}
			
			this.interfaceToSubinterfaces.put(c, Collections.unmodifiableList(l));
			return Collections.unmodifiableList(l);
		}else{
			return this.interfaceToSubinterfaces.get(c);
		}
	}
	
	/**
	 * Returns the stored list, which the constructor has already widened with the subclasses of
	 * direct implementers.
	 */
	public List<DexClass> getDirectImplementersOf(DexClass i){
		if(!i.isInterface())
			throw new RuntimeException("interface needed; got " + i);
		
		return Collections.unmodifiableList(this.interfaceToDirImplementers.get(i));
	}
	
	/**
	 * Collects the implementers of i and of every subinterface; the HashSet removes duplicates, so
	 * the order of the result is unspecified.
	 */
	public List<DexClass> getImplementersOf(DexClass i){
		if(!i.isInterface())
			throw new RuntimeException("interface needed; got " + i);
		
		HashSet<DexClass> set = new HashSet<DexClass>();
		
		for(DexClass c : this.getSubinterfacesOfIncluding(i)){
			set.addAll(this.getDirectImplementersOf(c));
		}
		
        ArrayList<DexClass> l = new ArrayList<DexClass>();
        l.addAll(set);
		
		return Collections.unmodifiableList(l);
	}
	
	/**
	 * A class counts as its own subclass. Throws if child is an interface.
	 */
	public boolean isClassSubclassOfIncluding(DexClass child, DexClass possibleParent){
		return this.getSuperclassesOfIncluding(child).contains(possibleParent);
	}
	
	public boolean isTypeSubtypeOfIncluding(ClassType child, ClassType possibleParent) {
		DexClass childClass = child.getDexClass();
		DexClass possibleParentClass = possibleParent.getDexClass();
		return isClassSubclassOfIncluding(childClass, possibleParentClass);
	}
	
	/**
	 * Climbs the deeper type until both counts are equal, then climbs both in step until they
	 * meet. Example: depths 3 and 1 mean two getSuperType steps on c1 before the lockstep loop.
	 */
	public ClassType digForSuperClassType(ClassType c1, ClassType c2){
		int c1Depth = c1.getClassDepth();
		int c2Depth = c2.getClassDepth();
		
		if(c1Depth>c2Depth){
			while(c1Depth>c2Depth){
				c1 = c1.getSuperType();
				c1Depth--;
			}
		}else{
			while(c2Depth>c1Depth){
				c2 = c2.getSuperType();
				c2Depth--;
			}
		}
		
		while(!c1.equals(c2)){
			c1 = c1.getSuperType();
			c2 = c2.getSuperType();
		}
		
		return c1;
	}
	
	/**
	 * A primitive element drops one dimension, since only the outer levels of such an array are
	 * arrays of objects. Example: int[][] and String[][] give 1 and 2, so the result is Object[];
	 * int[] and long[] give 0 and 0, so the result is Object.
	 */
	public ReferenceType findCommonArraySuperType(ArrayType c1, ArrayType c2){
		boolean hasPrimitive = false;
				
		int arrayDim1 = c1.getDimension();
		int arrayDim2 = c2.getDimension();
		
		if(c1.getElementType() instanceof PrimitiveType){
			arrayDim1--;
			hasPrimitive = true;
		}
		if(c2.getElementType() instanceof PrimitiveType){
			arrayDim2--;
			hasPrimitive = true;
		}
		
		int numDims;
		Type commonElem;
		if(!hasPrimitive && arrayDim1==arrayDim2){
			commonElem = this.findCommonSuperclassType((ReferenceType) c1.getElementType(), (ReferenceType) c2.getElementType());
			numDims = arrayDim1;
		}else{
			if(arrayDim1<arrayDim2){
				numDims = arrayDim1;
			}else{
				numDims = arrayDim2;
			}
			
			commonElem = app.getClassType("Ljava/lang/Object;");
		}
		
		// Zero remaining dimensions means the two arrays share no array type.
		if(numDims==0){
			return app.getClassType("Ljava/lang/Object;");
		}else{
			return new ArrayType(commonElem, numDims);
		}
	}
	
	/**
	 * Equal types return themselves. Otherwise the interface branches are tried before the array
	 * and class cases. Two arrays merge element by element, an array and a class type give Object,
	 * and two class types go through digForSuperClassType.
	 */
	ReferenceType findCommonSuperclassType(ReferenceType c1, ReferenceType c2) {
		// shortcut out
		if(c1.equals(c2)) {
			return c1;
		}
		// c1 might be interface where c2 is an implementer
		if(c1 instanceof ClassType && c2 instanceof ClassType
				&& ((ClassType) c1).getDexClass().isInterface()
				&& this.getImplementersOf(((ClassType) c1).getDexClass()).contains(((ClassType) c2).getDexClass())) {
			// The implementer test goes through getImplementersOf, so it also covers subinterfaces
			// of c1 and subclasses of direct implementers.
			return c1;
			// c2 might be interface where c1 is an implementer
		}else if(c2 instanceof ClassType && c1 instanceof ClassType
				&& ((ClassType) c2).getDexClass().isInterface()
				&& this.getImplementersOf(((ClassType) c2).getDexClass()).contains(((ClassType) c1).getDexClass())){
			// use interface type as the result
			c1 = c2;
		}else if(c1 instanceof ArrayType && c2 instanceof ArrayType){
			c1 = this.findCommonArraySuperType((ArrayType) c1, (ArrayType) c2);
		}else if(c1 instanceof ArrayType || c2 instanceof ArrayType){
			// an array and a class type meet at Object
			c1 = app.getClassType("Ljava/lang/Object;");
		}else{
			// Two interfaces also end here, because implementer lists hold only non-interface
			// classes.
			c1 = this.digForSuperClassType((ClassType) c1, (ClassType) c2);
		}
		return c1;
	}

	/**
	 * A primitive against a reference gives the conflict type. Two primitives give t1 unchanged,
	 * whatever t2 is. Two references go through findCommonSuperclassType.
	 */
	public Type merge(Type t1, Type t2) {
		if(t1 instanceof PrimitiveType){
			// t2 must be primitive as well
			if(!(t2 instanceof PrimitiveType)){
				t1 = ConflictType.getInstance();
			}
		}else{
			if(t2 instanceof PrimitiveType){
				t1 = ConflictType.getInstance();
			}else{
				t1 = findCommonSuperclassType((ReferenceType)t1, (ReferenceType)t2);
			}
		}
		return t1;
	}
	
	/**
	 * A constructor targets only itself. Otherwise the result holds the method itself if concrete,
	 * plus the concrete resolution of its name in each subclass or implementer. The set merges
	 * implementers that resolve to the same inherited method.
	 */
	public Set<DexMethod> getInvocationTargets(DexMethod method) {
		Set<DexMethod> implementations;
    	if(method.isConstructor()) {
    		implementations = Collections.singleton(method);
    	} else {
    		DexClass c = method.getDeclaringClass();
    		List<DexClass> implementers;
    		if(c.isInterface()) {
    			implementers = getImplementersOf(c);
        	} else {
        		implementers = getSubclassesOf(c);
        	}
        	
        	implementations = new HashSet<>();
        	if(!method.isAbstract()) {
                implementations.add(method);
            }
        	for(DexClass implementer : implementers) {
        		// The reference carries only the implementer and the method name.
        		DexMethodReference reference = new DexMethodReference(implementer, method.getName());
        		DexMethod implementation = reference.resolve();
        		if(!implementation.isAbstract()) {
        			implementations.add(implementation);
        		}
        	}
    	}
    	return implementations;
	}
	
	 /**
	  * Static methods and constructors return only themselves. Otherwise the declaring class, its
	  * superclasses (for a class) and every interface reachable from any of them are gathered.
	  * Each one that declares the same name contributes that method.
	  */
	 public Set<DexMethod> getOverriddenMethods(DexMethod method){
		 Set<DexMethod> methods;
		 
		 if(method.isConstructor() || method.isStatic()){
			 methods = Collections.singleton(method);
			 return methods;
		 }else{
			 DexClass c = method.getDeclaringClass();
			 Set<DexClass> classes = new HashSet<DexClass>();
			 classes.add(c);
			 if(!c.isInterface())
				 classes.addAll(this.getSuperclassesOf(c));
			 Set<DexClass> interfaces = new HashSet<DexClass>();
			 for(DexClass cls : classes){
				 interfaces.addAll(this.getInterfaces(cls));
			 }
			 classes.addAll(interfaces);
			 methods = new HashSet<DexMethod>();
			 
			 //TODO: is filtering for 'declared' necessary (?)
			 for(DexClass cls : classes){
				 if(cls.declaresMethod(method.getName()))
					 methods.add(cls.getMethod(method.getName()));
			 }
			 return methods;
		 }
	 }

	/**
	 * Follows superinterfaces recursively to collect the transitive interfaces of c. Nothing is
	 * cached, so each call recomputes the set.
	 */
	private Set<DexClass> getInterfaces(DexClass c) {
		Set<DexClass> interfaces = new HashSet<DexClass>();
		interfaces.addAll(c.getInterfaces());
		for(DexClass inter : c.getInterfaces())
			interfaces.addAll(this.getInterfaces(inter));
		
		return interfaces;
	}
	
}
