/*
 * Resolves classes of a Dalvik program to three increasing levels (hierarchy, signatures, code),
 * with one worklist per level. resolveClass(String, int) looks a class up, queues it and drains
 * the worklists from the code level down. Each level's handler raises the class's level and queues
 * the classes it depends on at the same or a lower level, so a single descending pass empties
 * every queue. resolveClass(DexlibClass) fills a class from the dex file's class definitions, and
 * resolveFrameworkClass fills one from the framework jar through jclasslib; both store entries in
 * the dependency maps that resolveToCode reads. Both readers build method keys as the name plus
 * the parameter descriptors, so getCodeItem can find the code again.
 */
package wrapper;

import data.DexClass;
import data.DexField;
import data.DexMethod;
import data.types.ArrayType;
import data.types.ClassType;
import data.types.PrimitiveType;
import data.types.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.CPInfo;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.FieldInfo;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;
import org.gjt.jclasslib.structures.constants.ConstantClassInfo;
import org.jf.dexlib.ClassDataItem;
import org.jf.dexlib.ClassDefItem;
import org.jf.dexlib.CodeItem;
import org.jf.dexlib.DexFile;
import org.jf.dexlib.TypeIdItem;
import org.jf.dexlib.TypeListItem;
import org.jf.dexlib.Util.AccessFlags;

public class DexlibClassResolver {

	// resolving levels, also indices into the worklist
	private static final int RESOLVE_HIERARCHY = 1;
	private static final int RESOLVE_SIGNATURE = 2;
	/**
	 * Levels only rise: each resolveTo* handler returns early once a class has reached its level,
	 * and a higher level first completes the lower ones.
	 */
	private static final int RESOLVE_CODE = 3;

	/**
	 * Maps type descriptors such as "Lcom/x/Foo;" to DexClass objects; resolveClass(String, int)
	 * handles a null result from getClass by creating a fresh class.
	 */
	private DexlibWrapper dexFile;

	/**
	 * Parsed dexlib file whose class definitions getClassDefItem scans.
	 */
	private DexFile dex;

	/**
	 * To get framework classes
	 */
	private JarFile androidJar;

	/**
	 * Types referenced by the signatures of resolved classes
	 */
	private final Map<DexClass, Set<Type>> classToTypesSignature = new HashMap<>();

	/**
	 * Resolved hierarchy has all SuperCLass and interface types collected
	 */
	private final Map<DexClass, Set<Type>> classToTypesHierarchy = new HashMap<>();
	/**
	 * One queue per level, indexed directly by the level constants; the resolve loop never reads
	 * index 0.
	 */
	private ArrayList<LinkedList<DexClass>> workList = new ArrayList<>(4);

	public DexlibClassResolver(DexlibWrapper dexFile, DexFile dex, JarFile androidJar) {
		this.dexFile = dexFile;
		this.dex = dex;
		this.androidJar = androidJar;
		// Creates all four queues up front, so workList.get(level) stays in range for levels 0 to
		// 3.
		for (int i = 0; i < 4; i++) {
			workList.add(new LinkedList<DexClass>());
		}
	}

	/**
	 * Falls back to a new DexlibClass with that name when the wrapper has none, then queues it and
	 * runs resolve(). The returned class therefore has reached the requested level; a class
	 * already at or above that level is returned without any work.
	 */
	public DexClass resolveClass(String className, int resolvingLevel) {
		DexClass resolvedClass = dexFile.getClass(className);
		if (resolvedClass == null) {
			resolvedClass = new DexlibClass(className);
		}
		addToResolveWorklist(resolvedClass, resolvingLevel);
		resolve();
		return resolvedClass;
	}

	/**
	 * Adds a DexClass to the worklist of the given level, if it is not yet
	 * resolved to that level.
	 */
	private void addToResolveWorklist(DexClass dexClass, int resolvingLevel) {
		// A class can still be queued twice before it is processed; the early return in each
		// resolveTo* handler discards such duplicates.
		if (dexClass.resolvingLevel() < resolvingLevel) {
			workList.get(resolvingLevel).add(dexClass);
		}
	}

	/**
	 * Adds all contained classes in the given type recursively to the given
	 * worklist.
	 */
	private void addToResolveWorklist(Type type, int level) {
		// Primitive types add nothing; for an array, its element type is queued, so
		// "[[Ljava/util/List;" queues the class for List.
		if (type instanceof ClassType) {
			addToResolveWorklist(((ClassType) type).getDexClass(), level);
		} else if (type instanceof ArrayType) {
			addToResolveWorklist(((ArrayType) type).getElementType(), level);
		}
	}

	private void resolve() {
		// Drains the code queue first, then signatures, then hierarchy. This order suffices
		// because every handler queues only at its own level or below. resolveToSignatures adds
		// supertypes to the signature queue, which is still being drained, and member types to the
		// hierarchy queue, which comes next, so nothing lands in a queue that was already emptied.
		for (int i = RESOLVE_CODE; i >= RESOLVE_HIERARCHY; --i) {
			while (!workList.get(i).isEmpty()) {
				DexClass dexClass = workList.get(i).removeFirst();
				switch (i) {
				case RESOLVE_HIERARCHY:
					resolveToHierarchy(dexClass);
					break;
				case RESOLVE_SIGNATURE:
					resolveToSignatures(dexClass);
					break;
				case RESOLVE_CODE:
					resolveToCode(dexClass);
					break;
				}
			}
		}
	}

	private void resolveToHierarchy(DexClass dexClass) {
		// Returns early for classes already at level 1 or above; this also absorbs duplicate queue
		// entries.
		if (dexClass.resolvingLevel() >= RESOLVE_HIERARCHY) {
			return;
		}
		// The level is raised before the supertypes are queued, so a cycle back to this class
		// fails the level check in addToResolveWorklist and is not queued again.
		dexClass.setResolvingLevel(RESOLVE_HIERARCHY);
		// Reads the supertypes already stored on the class; this step fills in nothing itself.
		if (dexClass.hasSuperClass()) {
			addToResolveWorklist(dexClass.getSuperClass(), RESOLVE_HIERARCHY);
		}
		for (DexClass anInterface : dexClass.getInterfaces()) {
			addToResolveWorklist(anInterface, RESOLVE_HIERARCHY);
		}
	}

	/**
	 * Scans every class definition in the dex file in turn, comparing type descriptors such as
	 * "Lcom/x/Foo;". It returns null when none matches, so className must be in descriptor form.
	 */
	private ClassDefItem getClassDefItem(String className) {

		ClassDefItem classDef;
		for (Iterator<ClassDefItem> iterator = dex.ClassDefsSection.getItems().iterator(); iterator.hasNext(); ) {
			classDef = iterator.next();
			String classDefName = classDef.getClassType().getTypeDescriptor();
			if (classDefName.equals(className)) {
				return classDef;
			}
		}
		return null;
	}

	/**
	 * Partially resolves the given Dalvik Class.
	 */
	public boolean resolveClass(DexlibClass dexClass) {

		// get the class_def_item
        String name = dexClass.getName();
        // A class without a definition in this dex file is left unchanged and reported as false.
        ClassDefItem classDef = getClassDefItem(name);

        if (classDef == null) {
            return false;
        }

        //from ClassDefItem create its DexClass
        // set super class
        String superClassName = classDef.getSuperclass().getTypeDescriptor();
        // Supertypes are looked up by descriptor through the wrapper rather than resolved here.
        DexClass superClass = dexFile.getClass(superClassName);
        dexClass.setSuperClass(superClass);

        //set interfaces
        // A: get the list of interfaces and convert the TypeIdItems into DexClasses.
        ArrayList<DexClass> interfaces;
        // When the definition has no interface list, an empty list is stored, so
        // resolveToHierarchy can always iterate getInterfaces().
        if (classDef.getInterfaces() == null) {
            interfaces = new ArrayList<>(0);
        } else {
            interfaces = new ArrayList<>(classDef.getInterfaces().getTypes().size());
            for (TypeIdItem interfaceName : classDef.getInterfaces().getTypes()) {
                interfaces.add(dexFile.getClass(interfaceName.getTypeDescriptor()));
            }
        }
        dexClass.setInterfaces(interfaces);

        //set isInterface
        boolean isInterface;
        if ((classDef.getAccessFlags() & AccessFlags.INTERFACE.getValue()) != 0) {
            isInterface = true;
        } else {
            isInterface = false;
        }
        dexClass.setIsInterface(isInterface);
        
        // set methods and fields
        // call resolveMethod and resolveField on each class member
        ArrayList<DexMethod> methods;
        ArrayList<DexField> fields;
        ClassDataItem classData = classDef.getClassData();
        // Without class data, the class gets empty method and field lists. Otherwise methods are
        // stored direct ones first, then virtual; fields are stored instance first, then static.
        // getCodeItem searches in the same direct-then-virtual order.
        if (classData != null) {
            int numMethods = classData.getDirectMethods().length + classData.getVirtualMethods().length;
            methods = new ArrayList<>(numMethods);
            for (ClassDataItem.EncodedMethod method : classData.getDirectMethods()) {
                methods.add(resolveMethod(method, dexClass));
            }
            for (ClassDataItem.EncodedMethod method : classData.getVirtualMethods()) {
                methods.add(resolveMethod(method, dexClass));
            }
            int numFields = classData.getInstanceFields().length + classData.getStaticFields().length;
            fields = new ArrayList<>(numFields);
            for (ClassDataItem.EncodedField field : classData.getInstanceFields()) {
                fields.add(resolveField(field, dexClass));
            }
            for (ClassDataItem.EncodedField field : classData.getStaticFields()) {
                fields.add(resolveField(field, dexClass));
            }
        } else {
            methods = new ArrayList<>(0);
            fields = new ArrayList<>(0);
        }
        // Only the hierarchy dependency map receives an entry for classes read from the dex file;
        // resolveToCode later queues those collected types at the hierarchy level.
        dexClass.setMethods(methods);
        dexClass.setFields(fields);

        // Set framework flag
        dexClass.setInFramework(false);

        // Collect dependencies
        classToTypesHierarchy.put(dexClass, new DexlibHierarchyDependencyCollector().collect(dexClass));

        return true;
    }

	/**
	 * Builds the lookup key as the name followed by the parenthesised parameter descriptors,
	 * without the return type. For example, add(int, String) returning boolean becomes
	 * "add(ILjava/lang/String;)". getCodeItem rebuilds the same string to find the code, and
	 * resolveFrameworkMethod produces the same format from a JVM descriptor.
	 */
	private DexMethod resolveMethod(ClassDataItem.EncodedMethod method, DexClass dexClass) {

		// create descriptor string
        String name = method.method.getMethodName().getStringValue();
        name += "(";
        TypeListItem parameters = method.method.getPrototype().getParameters();
        List<Type> argumentTypes;
        // A null parameter list is treated as having no parameters, which gives keys such as
        // "run()".
        if (parameters != null) {
            List<TypeIdItem> argumentTypeIds = parameters.getTypes();
            argumentTypes = new ArrayList<>(argumentTypeIds.size());
            for (TypeIdItem argumentType : argumentTypeIds) {
                name += argumentType.getTypeDescriptor();
                argumentTypes.add(getType(argumentType.getTypeDescriptor()));
            }
        } else {
            argumentTypes = new ArrayList<>(0);
        }
        name += ")";
        // The return type goes through getType like the arguments, so void ("V") becomes a
        // PrimitiveType.
        Type returnType = getType(method.method.getPrototype().getReturnType().getTypeDescriptor());
        boolean isAbstract;
        if ((method.accessFlags & AccessFlags.ABSTRACT.getValue()) != 0) {
            isAbstract = true;
        } else {
            isAbstract = false;
        }
        boolean isStatic = (method.accessFlags & AccessFlags.STATIC.getValue()) != 0;

        return new DexMethod(name, dexClass, returnType, argumentTypes, isAbstract, isStatic);
    }

	/**
	 * Fields are named by their simple name only; the type is kept separately.
	 */
	private DexField resolveField(ClassDataItem.EncodedField field, DexClass dexClass) {
        String name = field.field.getFieldName().getStringValue();
       	Type type = getType(field.field.getFieldType().getTypeDescriptor());
        return new DexField(name, dexClass, type);
    }

	/**
	 * Maps a descriptor by its first character. 'L' gives a ClassType bound to the wrapper, '['
	 * gives an ArrayType, and anything else, including 'V', gives a PrimitiveType that records no
	 * letter. An empty descriptor throws StringIndexOutOfBoundsException from charAt(0).
	 */
	private Type getType(String descriptor) {
		if (descriptor.charAt(0) == 'L') {

			return new ClassType(descriptor, dexFile);
		} else
			if (descriptor.charAt(0) == '[') {

				int n;
				// Counts the leading brackets: "[[I" gives n = 2, and the element type is built
				// from the rest, here "I". That rest never starts with '[', so the element type is
				// never itself an array.
				for (n = 0; descriptor.charAt(n) == '['; ++n);
				return new ArrayType(getType(descriptor.substring(n)), n);
			} else {
				return new PrimitiveType();
			}
	}

	/**
	 * Resolves a framework class from the Android jar, setting super class,
	 * interfaces, flags, methods and fields.
	 *
	 * The method return true if the class could be found in the Jar file of the
	 * Framework; otherwise false;
	 */
	public boolean resolveFrameworkClass(DexlibClass dexClass) {

		// get class-file from android jar, the JAR has to be already open
        String className = dexClass.getName();
       	// Turns a descriptor into a jar entry name by dropping the leading 'L' and the trailing
       	// ';': "Landroid/app/Activity;" becomes "android/app/Activity.class". The name must
       	// therefore be a class descriptor, not an array or primitive one.
       	String classFileName = className.substring(1, className.length() - 1) + ".class";

       	// find byte code
        JarEntry entry = androidJar.getJarEntry(classFileName);
        // A class absent from the jar is reported as false without changing it.
        if (entry == null) {
        	return false;
        }

        //create classFile (jclasslib) to extract information
        ClassFile classFile;
        try {
            // Any read or parse failure aborts resolution with an unchecked exception.
            classFile = ClassFileReader.readFromInputStream(androidJar.getInputStream(entry));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Interface names are stored in the class file as constant pool indices, so the pool is
        // needed to look them up.
        CPInfo[] constantPool = classFile.getConstantPool();

		// set super class
		// A: extract name of superClass and set directly (no detour over list)
       	try {
            // The superclass name is wrapped as "L...;", so "java/lang/Object" becomes
            // "Ljava/lang/Object;" and matches the wrapper's descriptors. With no superclass name,
            // the field keeps its previous value.
            if (classFile.getSuperClassName() != null) {
                String superClassName = "L" + classFile.getSuperClassName() + ";";
                DexClass superClass = dexFile.getClass(superClassName);
                dexClass.setSuperClass(superClass);
            }

            // extract names of interfaces from the constant pool, create DexClasses and set
            int[] interfaceNamePositions = classFile.getInterfaces();
            String[] interfaceNames = new String[interfaceNamePositions.length];
            int i = 0;
            for (int constantPoolIndex : interfaceNamePositions) {
                // Each index must point to a class constant; its name is wrapped into descriptor
                // form the same way as the superclass.
                interfaceNames[i++] = "L" + ((ConstantClassInfo) constantPool[constantPoolIndex]).getName() + ";";
            }
            ArrayList<DexClass> interfaces = new ArrayList<>(interfaceNamePositions.length);
            for (String interfaceName : interfaceNames) {
                interfaces.add(dexFile.getClass(interfaceName));
            }
            dexClass.setInterfaces(interfaces);

			// check if the access flag is set to "class is interface":
			// ACC_INTERFACE
            boolean isInterface;
            if ((classFile.getAccessFlags() & 0x200) != 0) {
                isInterface = true;
            } else {
                isInterface = false;
            }
            dexClass.setIsInterface(isInterface);
        } catch (Exception e) {
            throw new RuntimeException(e);
       	}

		// set methods and fields
       	int numMethods = classFile.getMethods().length ;
       	ArrayList<DexMethod> methods = new ArrayList<>(numMethods);
       	for (MethodInfo method : classFile.getMethods()) {
       		try {
            	methods.add(resolveFrameworkMethod(method, dexClass));
       		} catch (InvalidByteCodeException e) {
       			throw new RuntimeException(e);
       		}
       	}
		dexClass.setMethods(methods);
       	int numFields = classFile.getFields().length ;
		ArrayList<DexField> fields = new ArrayList<>(numFields);
       	for (FieldInfo field : classFile.getFields()) {
       		try {
            	fields.add(resolveFrameworkField(field, dexClass, constantPool));
       		} catch (InvalidByteCodeException e) {
       			throw new RuntimeException(e);
       		}
       	}
		dexClass.setFields(fields);

		// Set framework flag
		dexClass.setInFramework(true);

       	// Collect dependencies
		Set<Type> noDepedencies = Collections.emptySet();
		classToTypesHierarchy.put(dexClass, noDepedencies);
		classToTypesSignature.put(dexClass, noDepedencies);
		return true;
	}

	private DexMethod resolveFrameworkMethod(MethodInfo method, DexClass dexClass) throws InvalidByteCodeException {
		String descriptor = method.getDescriptor();
	    String name = method.getName();
       	// Appends the parameter part of the JVM descriptor up to ')': "(ILjava/lang/String;)Z"
       	// with name add gives "add(ILjava/lang/String;)".
       	name += descriptor.substring(0, descriptor.lastIndexOf(')') + 1);
	   	boolean isAbstract;
	   	// ACC_ABSTRACT
	   	if ((method.getAccessFlags() & 0x400) != 0) {
	   		isAbstract = true;
	   	} else {
	   		isAbstract = false;
	   	}
	   	boolean isStatic;
	   	// ACC_STATIC
	   	if ((method.getAccessFlags() & 8) != 0) {
	   		isStatic = true;
	   	} else {
	   		isStatic = false;
	   	}

		// get return type and argument types
        String returnTypeDescriptor = descriptor.substring(descriptor.indexOf(')') + 1);
        Type returnType = getType(returnTypeDescriptor);
        List<Type> argumentTypes = new ArrayList<>();     
        // Parameters are parsed one type at a time, and i always points at the start of the next
        // type.
        String parameterDescriptor = descriptor.substring(descriptor.indexOf('(') + 1, descriptor.lastIndexOf(')'));

        int i = 0;
        while (i < parameterDescriptor.length()) {
            char parameterChar = parameterDescriptor.charAt(i);

            //parameter is an array
            if (parameterChar == '[') {
                // n counts the dimensions: for "[[Ljava/lang/Object;I", n = 2 and the character
                // after the brackets is 'L'.
                int n = 0;
                while (parameterDescriptor.charAt(i + n) == '[') {
                    n++;
                }
                
                //array of object
                if (parameterDescriptor.charAt(i + n) == 'L') {
                	// The whole array descriptor up to ';' goes to getType. i then skips the
                	// brackets, and the loop below moves past the ';', which leaves i = 20 at 'I'
                	// in the example.
                	argumentTypes.add(getType(parameterDescriptor.substring(i, parameterDescriptor.indexOf(';', i) + 1)));
                    i += n;
                    while (parameterChar != ';') {
                    	parameterChar = parameterDescriptor.charAt(i);
                    	i++;
                    }
                //array of primitive type
                } else {
                	// A primitive array is brackets plus one letter: "[I" with n = 1 spans i to i
                	// + 2.
                	argumentTypes.add(getType(parameterDescriptor.substring(i, i + n + 1)));
                	i += n + 1;
                }
            //parameter is an object
            } else if (parameterChar == 'L') {
            	// The loop starts with parameterChar == 'L' and stops right after consuming ';',
            	// so i lands on the next type.
            	argumentTypes.add(getType(parameterDescriptor.substring(i, parameterDescriptor.indexOf(';', i) + 1)));
            	while (parameterChar != ';') {
            		parameterChar = parameterDescriptor.charAt(i);
            		i++;
            	}
            //parameter is a primitive type
            } else {
            	// Any other letter is a one-character primitive.
            	i++;
            	argumentTypes.add(new PrimitiveType());
            }
        }
		return new DexMethod(name, dexClass, returnType, argumentTypes, isAbstract, isStatic);
	}

	private DexField resolveFrameworkField(FieldInfo field, DexClass dexClass, CPInfo[] constantPool)
			throws InvalidByteCodeException {
		String name = field.getName();
		Type type = getType(field.getDescriptor());
		return new DexField(name, dexClass, type);
	}

	/**
	 * Member types need only reach the hierarchy level. Superclasses and interfaces are queued at
	 * the signature level, so the members they declare get their types queued as well.
	 */
	private void resolveToSignatures(DexClass dexClass) {
		if (dexClass.resolvingLevel() >= RESOLVE_SIGNATURE) {
			return;
		}
		// Called directly rather than queued, so the class's own hierarchy step runs before its
		// level becomes 2; after that, the guard in resolveToHierarchy would skip it.
		resolveToHierarchy(dexClass);
		dexClass.setResolvingLevel(RESOLVE_SIGNATURE);
		for (DexField field : dexClass.getFields()) {
			addToResolveWorklist(field.getType(), RESOLVE_HIERARCHY);
		}
		for (DexMethod method : dexClass.getMethods()) {
			addToResolveWorklist(method.getReturnType(), RESOLVE_HIERARCHY);
			for (Type parameterType : method.getArgumentTypes()) {
				addToResolveWorklist(parameterType, RESOLVE_HIERARCHY);
			}
		}
		if (dexClass.hasSuperClass()) {
			addToResolveWorklist(dexClass.getSuperClass(), RESOLVE_SIGNATURE);
		}
		for (DexClass anInterface : dexClass.getInterfaces()) {
			addToResolveWorklist(anInterface, RESOLVE_SIGNATURE);
		}
	}

	/**
	 * Resolves code for all methods in the given class.
	 */
	private void resolveToCode(DexClass dexClass) {
		if (dexClass.resolvingLevel() >= RESOLVE_CODE) {
			return;
		}
		// Framework classes are filled from the jar, not the dex file, so code resolution is
		// refused for them.
		if (dexClass.isInFramework()) {
			throw new RuntimeException("Tried to resolve the code of framework class " + dexClass.getName() + ".");
		}
		// Completes the lower levels before this level is set, for the same reason as in
		// resolveToSignatures.
		resolveToSignatures(dexClass);
		dexClass.setResolvingLevel(RESOLVE_CODE);
		for (DexMethod method : dexClass.getMethods()) {
			//abstract methods have no code, so they do not "have to" be resolved
			if (!method.isAbstract()) {
				// Looks the code up by the class descriptor and the method key; each call rescans
				// all class definitions.
				CodeItem codeItem = getCodeItem(dexClass.getName(), method.getName());
				// A fresh DexlibCodeResolver builds each method body from its dex code item.
				method.setCode(new DexlibCodeResolver().resolveCode(codeItem, dexFile));
			}
		}
		// Add dependencies
		Collection<Type> references = classToTypesHierarchy.get(dexClass);
		// no dependencies collected for this class
		if (references == null) {
			// A missing hierarchy entry ends the step, which also skips the signature dependencies
			// below.
			return;
		}
		// Collected types are queued at the hierarchy level here and at the signature level below.
		// Both queues are drained later in the same resolve() pass, because they sit below the
		// code level.
		for (Type reference : references) {
			addToResolveWorklist(reference, RESOLVE_HIERARCHY);
		}
		references = classToTypesSignature.get(dexClass);
		if (references == null) {
			return;
		}
		for (Type reference : references) {
			addToResolveWorklist(reference, RESOLVE_SIGNATURE);
		}
	}

	/**
	 * Rebuilds each method's key exactly as resolveMethod does and compares it; direct methods are
	 * searched before virtual ones, and the first match wins. The class must be in the dex file
	 * with class data, or a NullPointerException follows. A RuntimeException without a message is
	 * thrown when no method matches.
	 */
	private CodeItem getCodeItem(String className, String methodName) {

		ClassDefItem classDefItem = getClassDefItem(className);
		
		// search through direct methods
		for (ClassDataItem.EncodedMethod method : classDefItem.getClassData().getDirectMethods()) {
			String name = method.method.getMethodName().getStringValue();
			name += "(";
			if (method.method.getPrototype().getParameters() != null) {
				List<TypeIdItem> parameters = method.method.getPrototype().getParameters().getTypes();
				for (int i = 0; i < parameters.size(); i++) {
					name += parameters.get(i).getTypeDescriptor();
				}
			}
			name += ")";
			
			if (name.equals(methodName)) {
				return method.codeItem;
			}
		}
		
		// search through virtual methods
		for (ClassDataItem.EncodedMethod method : classDefItem.getClassData().getVirtualMethods()) {
			String name = method.method.getMethodName().getStringValue();
			name += "(";
			if (method.method.getPrototype().getParameters() != null) {
				List<TypeIdItem> parameters = method.method.getPrototype().getParameters().getTypes();
				for (int i = 0; i < parameters.size(); i++) {
					name += parameters.get(i).getTypeDescriptor();
				}
			}
			name += ")";
			
			if (name.equals(methodName)) {
				return method.codeItem;
			}
		}
		
		// throw exception if method not found
		throw new RuntimeException();
	}
}
