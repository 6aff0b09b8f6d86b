package org.jf.dexlib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.dexbacked.DexBackedMethod;
import org.jf.dexlib2.dexbacked.DexBackedMethodImplementation;

/**
 * Stand-in for old smali dexlib 1.x's DexFile: dexlib2 reads a plain .dex, or the classes.dex of an
 * .apk, and the class definitions are offered in their order in the file.
 */
public class DexFile {

    public final IndexedSection<ClassDefItem> ClassDefsSection;

    public DexFile(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Only a plain dex or a zip's classes.dex is read here; old dexlib's DexFile also reads
        // odex files.
        if (bytes.length > 1 && bytes[0] == 'P' && bytes[1] == 'K') {
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry("classes.dex");
                if (entry == null)
                    throw new IOException(file + " holds no classes.dex");
                bytes = zip.getInputStream(entry).readAllBytes();
            }
        }
        DexBackedDexFile dex = new DexBackedDexFile(null, bytes) {
            @Override
            protected DexBackedMethodImplementation createMethodImplementation(DexBackedDexFile dexFile,
                    DexBackedMethod method, int codeOffset) {
                return new CodeItem.Implementation(dexFile, method, codeOffset);
            }
        };
        List<ClassDefItem> items = new ArrayList<>();
        for (DexBackedClassDef classDef : dex.getClasses())
            items.add(new ClassDefItem(classDef));
        ClassDefsSection = new IndexedSection<>(items);
    }

    public static class IndexedSection<T> {

        private final List<T> items;

        IndexedSection(List<T> items) {
            this.items = items;
        }

        public List<T> getItems() {
            return items;
        }
    }
}
