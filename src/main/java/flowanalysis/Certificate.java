/*
 * Analysis output as a string; SecurityAnalysis.deserialize builds one back.
 */
package flowanalysis;

public interface Certificate {
    String serialize();
}
