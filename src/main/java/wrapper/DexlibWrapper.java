/*
 * Loads a dex file and an Android framework jar, hands both to a class resolver, and resolves each
 * class defined in the dex at the CODE level while constructing. Classes are cached by name:
 * getClass creates a class, caches it before resolving, tries the dex and then the framework, and
 * drops it again on failure. Class types are interned so each name maps to one ClassType. Method
 * and field lookups go through getClass and throw when nothing matches.
 */
package wrapper;

import data.DexClass;
import data.DexField;
import data.DexMethod;
import data.DexWrapper;
import data.Hierarchy;
import data.types.ClassType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.jf.dexlib.ClassDefItem;
import org.jf.dexlib.DexFile;

public class DexlibWrapper implements DexWrapper {

    /**
     * Keyed by the name each class reports; getClasses returns a copy of the values.
     */
    private Map<String, DexClass> classesByName = new HashMap<>();

    private Map<String, ClassType> classTypes = new HashMap<>();

    /**
     * Holds the classes from getClass that are not in the framework; the set itself is returned.
     */
    private Set<DexClass> applicationClasses = new HashSet<>();

    private DexlibClassResolver resolver;

    public DexlibWrapper(File dexFile, File androidJar) {
        DexFile dex;
        // I/O failures while opening either file surface as unchecked exceptions.
        try {
            dex = new DexFile(dexFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        JarFile jar;
        try {
            jar = new JarFile(androidJar);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        resolver = new DexlibClassResolver(this, dex, jar);

        /* Load all classes that should be processed */
        for (ClassDefItem classDef : dex.ClassDefsSection.getItems()) {
            String className = classDef.getClassType().getTypeDescriptor();
            resolver.resolveClass(className, DexClass.CODE);
        }
    }

    @Override
    public List<DexClass> getClasses() {
        return new ArrayList<>(classesByName.values());
    }

    @Override
    public Set<DexClass> getApplicationClasses() {
        return applicationClasses;
    }

    @Override
    public DexClass getClass(String className) {
        DexClass r = classesByName.get(className), created;
        if (r != null)
            return r;

        /* Try to resolve the class */
        created = new DexlibClass(className);
        // Cached before resolving, so a lookup of the same name made during resolution returns
        // this same object.
        classesByName.put(created.getName(), created);

        boolean okay = resolver.resolveClass((DexlibClass) created);
        if (!okay)
            okay = resolver.resolveFrameworkClass((DexlibClass) created);

        if (!okay) {
            // Removed so a later call tries again.
            classesByName.remove(created.getName());
            throw new RuntimeException("Class " + className + " could not be resolved.");
        }

        if (!created.isInFramework()) {
            applicationClasses.add(created);
        }

        return created;
    }

    @Override
    public void resolveClass(DexClass c, int resolvingLevel) {
        resolver.resolveClass(c.getName(), resolvingLevel);
    }

    @Override
    public DexMethod getMethod(String className, String methodName) {
        DexMethod m = getClass(className).getMethod(methodName);
        if (m == null)
            throw new RuntimeException("Method " + className + "->" + methodName + " could not be resolved.");

        return m;
    }

    @Override
    public DexMethod getMethod(String fullMethodName) {
        // For "La/B;->m()V" this gives class "La/B;" and method "m()V"; without the separator,
        // names[1] throws ArrayIndexOutOfBoundsException.
        String[] names = fullMethodName.split("->");
        return getMethod(names[0], names[1]);
    }

    @Override
    public DexField getField(String className, String fieldName) {
        DexField f = getClass(className).getField(fieldName);
        if (f == null)
            throw new RuntimeException("Field " + className + "->" + fieldName + " could not be resolved.");

        return f;
    }

    @Override
    public ClassType getClassType(String className) {
        ClassType type = classTypes.get(className);
        if (type == null) {
            type = new ClassType(className, this);
            classTypes.put(className, type);
        }
        return type;
    }

    @Override
    public ClassType getClassType(DexClass dexClass) {
        // Shares entries with the String overload because both key by class name.
        ClassType type = classTypes.get(dexClass.getName());
        if (type == null) {
            type = new ClassType(dexClass.getName(), this);
            classTypes.put(dexClass.getName(), type);
        }
        return type;
    }

    @Override
    public Hierarchy getHierarchy() {
        // A new Hierarchy is built on each call.
        return new Hierarchy(this);
    }
}
