/*
 * Each call to collect replaces the stored set with a new empty one and returns it.
 */
package wrapper;

import data.DexClass;
import data.types.Type;

import java.util.HashSet;
import java.util.Set;

public class DexlibHierarchyDependencyCollector {

    private Set<Type> references;

    public Set<Type> collect(DexClass c) {
        references = new HashSet<>();
        return references;
    }

}
