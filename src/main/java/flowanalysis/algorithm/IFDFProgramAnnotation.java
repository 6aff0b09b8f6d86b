/*
 * Whole-program certificate holding security levels for fields, classes and array contents, plus
 * method annotations keyed by static signature keys, each linked to the context keys it covers.
 * The JSON constructor reads the same five top-level keys that serialize writes, so a certificate
 * can be written out and parsed back. Context keys given to addAnnotation or getMethodAnnotation
 * are reduced to a static key, and the link is recorded as a side effect. Iteration expands each
 * stored annotation into one entry per recorded context key, so several contexts share one
 * annotation object.
 */
package flowanalysis.algorithm;

import data.DexClass;
import data.DexField;
import data.DexMethod;
import data.DexWrapper;

import flowanalysis.SecurityLevel;
import flowanalysis.exception.MalformedCertificateException;
import flowanalysis.signatures.ContextSignatureKey;
import flowanalysis.signatures.SignatureKey;
import flowanalysis.signatures.StaticSignatureKey;

import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

import utils.MultiMap;

public abstract class IFDFProgramAnnotation implements ProgramAnnotation {
    // TODO: What if classfields is a field of a superclass?
    private HashMap<DexField, SecurityLevel> fieldLevels = new HashMap<>();
    /**
     * Keys are StaticSignatureKeys, built by toStaticKey or parsed from JSON, and the iterator
     * casts them back to that type.
     */
    private HashMap<SignatureKey, MethodAnnotation> annotations = new HashMap<>();
    /**
     * Level of array contents, exposed through getArrayContentLevel. It is LOW unless the
     * certificate or setArrayContentLevel changes it.
     */
    protected SecurityLevel ct = SecurityLevel.LOW;
    /**
     * A class with no entry reads as null from getClassLevel, not as LOW.
     */
    protected HashMap<DexClass, SecurityLevel> classLevels = new HashMap<>();
    /*
     * Maps static keys to all context keys.
     */
    private MultiMap<StaticSignatureKey, ContextSignatureKey> staticToContextKeys = new MultiMap<>();

    /**
     * Leaves every map empty and ct at LOW.
     */
    public IFDFProgramAnnotation() {
    }

    /**
     * Expects JSON with ct, classFields (an array of classname/fieldname/value objects),
     * classLevels (class name to level), annotations (static key string to annotation JSON,
     * decoded by analysis) and staticToContextMapping (static key string to an array of context
     * key strings). All names are resolved through dexFile.
     */
    public IFDFProgramAnnotation(DexWrapper dexFile, String certificateString, ProgramVerifierSecurityAnalysis analysis)
            throws MalformedCertificateException {
        super();

        // Any missing key or wrong JSON type ends parsing with MalformedCertificateException, and
        // the JSONException is not attached to it.
        try {
            JSONObject json = new JSONObject(certificateString);
            this.ct = SecurityLevel.fromString(json.getString("ct"));
            JSONArray fields = json.getJSONArray("classFields");
            for(int i=0;i<fields.length();i++) {
            	JSONObject fieldObject = fields.getJSONObject(i);
            	String className = fieldObject.getString("classname");
            	String fieldName = fieldObject.getString("fieldname");
            	SecurityLevel level = SecurityLevel.fromString(fieldObject.getString("value"));
            	// Unlike setFieldLevel, this stores a LOW entry too if the certificate lists one.
            	fieldLevels.put(dexFile.getField(className,fieldName), level);
            }
            JSONObject jsClassLevels = json.getJSONObject("classLevels");
            Iterator<String> it = jsClassLevels.keys();
            while(it.hasNext()) {
                String key = it.next();
                SecurityLevel level = SecurityLevel.fromString(jsClassLevels.getString(key));
                classLevels.put(dexFile.getClass(key), level);
            }
            JSONObject jsAnnotations = json.getJSONObject("annotations");
            Iterator<String> iterator = jsAnnotations.keys();
            while(iterator.hasNext()) {
                String jsonKey = iterator.next();
                StaticSignatureKey key = StaticSignatureKey.fromString(jsonKey, dexFile);
                // The analysis decides the concrete annotation type, so how each annotation is
                // read depends on the analysis passed in.
                MethodAnnotation annotation = analysis.getMethodAnnotation(jsAnnotations.getJSONObject(jsonKey));
                annotations.put(key, annotation);
            }
            JSONObject staticToContextMapping = json.getJSONObject("staticToContextMapping");
            iterator = staticToContextMapping.keys();
            while(iterator.hasNext()) {
                String jsonKey = iterator.next();
                StaticSignatureKey staticKey = StaticSignatureKey.fromString(jsonKey, dexFile);
                JSONArray contextKeys = staticToContextMapping.getJSONArray(jsonKey);
                for(int i=0;i<contextKeys.length();i++) {
                    String contextKeyString = contextKeys.getString(i);
                    ContextSignatureKey contextKey = ContextSignatureKey.fromString(contextKeyString, dexFile);
                    // The mapping's values are sets, so a context key listed twice for one static
                    // key collapses into one.
                    staticToContextKeys.put(staticKey, contextKey);
                }
            }
        } catch (JSONException e) {
            throw new MalformedCertificateException();
        }
    }

    /**
     * Key order inside objects follows HashMap iteration, so the output text can differ between
     * runs while the content stays the same.
     */
    @Override
    public String serialize() {
        StringWriter strWriter = new StringWriter();
        JSONWriter writer = new JSONWriter(strWriter);
        try {
            writer.object();
            JSONWriter ctWriter = writer.key("ct");
            ctWriter.value(this.ct.toString());
            JSONWriter fieldWriter = writer.key("classFields");
            fieldWriter.array();
            // Only fields present in fieldLevels are written, so fields at the LOW default are
            // omitted and read back as LOW.
            for(DexField field: fieldLevels.keySet()) {
            	fieldWriter.object();
            	fieldWriter.key("classname").value(field.getDeclaringClass().getName());
            	fieldWriter.key("fieldname").value(field.getName());
            	fieldWriter.key("value").value(fieldLevels.get(field).toString());
            	fieldWriter.endObject();
            }
            fieldWriter.endArray();
            JSONWriter classWriter = writer.key("classLevels");
            classWriter.object();
            for(Map.Entry<DexClass, SecurityLevel> entry: classLevels.entrySet()) {
                DexClass clazz = entry.getKey();
                SecurityLevel level = entry.getValue();
                classWriter.key(clazz.getName()).value(level.toString());
            }
            classWriter.endObject();
            JSONWriter annotationWriter = writer.key("annotations");
            annotationWriter.object();
            for(Map.Entry<SignatureKey, MethodAnnotation> entry: annotations.entrySet()) {
                SignatureKey key = entry.getKey();
                MethodAnnotation annotation = entry.getValue();
                // Each annotation writes its own JSON value under the key's string form, which the
                // constructor parses back with StaticSignatureKey.fromString.
                annotation.toJson(annotationWriter.key(key.toString()));
            }
            annotationWriter.endObject();
            JSONWriter staticToContextMappingWriter = writer.key("staticToContextMapping");
            staticToContextMappingWriter.object();
            for(Map.Entry<StaticSignatureKey, Set<ContextSignatureKey>> entry: staticToContextKeys.entrySet()) {
            	JSONWriter mappingWriter = staticToContextMappingWriter.key(entry.getKey().toString());
            	mappingWriter.array();
            	for(ContextSignatureKey key: entry.getValue()) {
            		mappingWriter.value(key.toString());
            	}
            	mappingWriter.endArray();
            }
            staticToContextMappingWriter.endObject();
            writer.endObject();
        } catch (JSONException e) {
            // Writer errors are rethrown unchecked, so serialize declares no checked exception.
            throw new RuntimeException(e);
        }
        return strWriter.toString();
    }

    /**
     * Keeps only the method and argument levels of key, then records key under the resulting
     * static key. The cast requires key to be a ContextSignatureKey. Two context keys for the same
     * method with argument levels [HIGH, LOW] both yield static keys built from that method and
     * [HIGH, LOW].
     */
    private StaticSignatureKey toStaticKey(SignatureKey key) {
        DexMethod method = key.getMethod();
        SecurityLevel[] argumentLevels = key.getArgumentLevels();
        StaticSignatureKey staticKey = new StaticSignatureKey(method, argumentLevels);
        staticToContextKeys.put(staticKey, (ContextSignatureKey) key);
        return staticKey;
    }

    @Override
    public void addAnnotation(SignatureKey key, MethodAnnotation annotation) {
        annotations.put(toStaticKey(key), annotation);
    }

    /**
     * A lookup also records key in the static-to-context mapping, so a later iterator lists it
     * once its static key has an annotation.
     */
    @Override
    public MethodAnnotation getMethodAnnotation(SignatureKey key) {
        return annotations.get(toStaticKey(key));
    }

    @Override
    public Iterator<Map.Entry<SignatureKey, MethodAnnotation>> iterator() {
        return new SignatureIterator();
    }

    @Override
    public SecurityLevel getClassLevel(DexClass clazz) {
        return classLevels.get(clazz);
    }

    @Override
    public void setClassLevel(DexClass clazz, SecurityLevel classLevel) {
        classLevels.put(clazz, classLevel);
    }

    /**
     * Clears only the method annotations. Field and class levels, ct and the static-to-context
     * mapping are kept.
     */
    @Override
    public void deleteAnnotations() {
        annotations.clear();
    }

    public SecurityLevel getArrayContentLevel() {
        return ct;
    }

    public void setArrayContentLevel(SecurityLevel ct) {
        this.ct = ct;
    }

    /**
     * A field with no entry counts as LOW.
     */
    public SecurityLevel getFieldLevel(DexField field) {
        SecurityLevel fieldLevel = fieldLevels.get(field);
        if (fieldLevel == null) {
            fieldLevel = SecurityLevel.LOW;
        }
        return fieldLevel;
    }

    /**
     * LOW is stored by removing the entry, so the map holds only non-LOW fields and serialize
     * leaves LOW fields out.
     */
    public void setFieldLevel(DexField field, SecurityLevel level) {
        if(level == SecurityLevel.LOW) {
            fieldLevels.remove(field);
        } else {
            fieldLevels.put(field, level);
        }
    }

    /**
     * Walks the annotations by static key and, within each, the context keys recorded for it,
     * yielding one (context key, shared annotation) pair per context key.
     */
    private final class SignatureIterator implements
    Iterator<Map.Entry<SignatureKey, MethodAnnotation>> {
        private Iterator<Map.Entry<SignatureKey, MethodAnnotation>> staticSignatureIterator;
        private MethodAnnotation annotation;
        private Iterator<ContextSignatureKey> contextSignatureIterator;
        /**
         * Set when annotations was empty at construction. contextSignatureIterator then stays
         * null, and hasNext returns false before touching it.
         */
        private boolean isEmpty;

        /**
         * Loads the first static key so that next can begin with its context keys.
         */
        public SignatureIterator() {
            staticSignatureIterator = annotations.entrySet().iterator();
            if (staticSignatureIterator.hasNext()) {
                Map.Entry<SignatureKey, MethodAnnotation> entry = this.staticSignatureIterator
                        .next();
                this.annotation = entry.getValue();
                StaticSignatureKey staticKey = (StaticSignatureKey) entry
                        .getKey();
                this.contextSignatureIterator = staticToContextKeys.get(
                        staticKey).iterator();
            } else {
                isEmpty = true;
            }
        }

        /**
         * True while the current static key has unread context keys or further static keys remain.
         */
        @Override
        public boolean hasNext() {
            return !isEmpty
                    && (this.contextSignatureIterator.hasNext() || this.staticSignatureIterator
                            .hasNext());
        }

        @Override
        public Map.Entry<SignatureKey, MethodAnnotation> next() {
            Map.Entry<SignatureKey, MethodAnnotation> entry;
            // Uses up the current static key's context keys before moving to the next static key.
            if (this.contextSignatureIterator.hasNext()) {
                entry = new AbstractMap.SimpleImmutableEntry<SignatureKey, MethodAnnotation>(
                        this.contextSignatureIterator.next(), this.annotation);
            } else if (this.staticSignatureIterator.hasNext()) {
                // Moves to the next static key and returns its first context key together with
                // that key's annotation.
                Map.Entry<SignatureKey, MethodAnnotation> next = this.staticSignatureIterator
                        .next();
                this.annotation = next.getValue();
                StaticSignatureKey staticKey = (StaticSignatureKey) next
                        .getKey();
                this.contextSignatureIterator = staticToContextKeys.get(
                        staticKey).iterator();
                entry = new AbstractMap.SimpleImmutableEntry<SignatureKey, MethodAnnotation>(
                        this.contextSignatureIterator.next(), this.annotation);
            } else {
                throw new NoSuchElementException();
            }
            return entry;
        }

        /**
         * Removal is not supported, and the entries handed out are immutable as well.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
