/*
 * Checks one method against its annotation for a signature key. The entry state built from the
 * key's argument levels must fit the first instruction's annotation, and each instruction's typed
 * exit state must fit every successor's annotation. Failures are added to the program's problem
 * list rather than thrown, so one call reports every mismatch. checkState is the only comparison
 * point, and MethodCertifier overrides it to lift annotations instead of failing.
 */
package flowanalysis.algorithm;

import data.ControlFlowGraph;
import data.DexMethod;
import data.instruction.AbstractInstruction;

import flowanalysis.InstructionAnnotation;
import flowanalysis.SecurityLevel;
import flowanalysis.problem.InvalidAnnotationProblem;
import flowanalysis.signatures.SignatureKey;

import java.util.List;

/**
 * This class fetches the annotation of a method and tries verifying a signature
 * based on it.
 */
public class MethodVerifier {
    protected ProgramVerifierSecurityAnalysis analysis;
    protected ProgramVerifier program;
    protected SignatureKey key;
    protected MethodAnnotation annotation;
    protected ConstraintVerifier constraints;

    public MethodVerifier(ProgramVerifierSecurityAnalysis analysis,
            ProgramVerifier program, SignatureKey key,
            MethodAnnotation annotation, ConstraintVerifier constraints) {
        super();
        this.analysis = analysis;
        this.program = program;
        this.key = key;
        this.annotation = annotation;
        this.constraints = constraints;
    }

    /**
     * Verifies a method annotation for a given key.
     */
    public void verify() {
        annotateMethod();
    }

    public void annotateMethod() {
        DexMethod method = key.getMethod();
        SecurityLevel[] argumentLevels = key.getArgumentLevels();
        // Successors come from the program's control-flow graph for this method.
        ControlFlowGraph cfg = program.getControlFlowGraph(method);
        List<AbstractInstruction> instructions = method.getCode()
                .getInstructions();

        // The state built from the key's argument levels must fit under the annotation of
        // instruction id 0 (the certifier lifts that annotation instead).
        if (!checkState(annotation.get(0),
                analysis.createInstructionAnnotation(method, argumentLevels))) {
            program.addProblem(InvalidAnnotationProblem
                    .invalidFirstAnnotation(this.key));
        }

        // type every instruction
        TypeSystem typeSystem = analysis.createTypeSystem(program,
                program.getPolicy(), this.constraints, key);
        // Each instruction is typed once, in code order, from its own annotation and not from a
        // predecessor's exit state, so one pass covers the method.
        for (AbstractInstruction ins : instructions) {
            InstructionAnnotation exitLevels = typeSystem.typeInstruction(ins,
                    this.annotation.get(ins.getId()));
            for (AbstractInstruction succ : cfg.getSuccessorsOf(ins)) {
                int succID = succ.getId();
                if (!checkState(this.annotation.get(succID), exitLevels)) {
                    program.addProblem(InvalidAnnotationProblem
                            .invalidSuccessorAnnotation(this.key));
                }
            }
        }
    }

    /**
     * True when the computed state is at most the annotated one, so the annotation covers every
     * state that reaches that instruction.
     */
    protected boolean checkState(InstructionAnnotation instructionAnnotation,
            InstructionAnnotation registerLevels) {
        return registerLevels.isLessOrEqual(instructionAnnotation);
    }
}
