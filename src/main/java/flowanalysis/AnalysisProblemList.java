/*
 * Collects flow-analysis problems in insertion order and answers whether any recorded problem sits
 * at a given method signature with given argument security levels. Only problems whose location is
 * a SignatureLocation can match; unspecified and instruction locations never match.
 */
package flowanalysis;

import data.DexMethod;

import flowanalysis.problem.FlowAnalysisProblem;
import flowanalysis.problem.location.InstructionLocation;
import flowanalysis.problem.location.ProblemLocation;
import flowanalysis.problem.location.SignatureLocation;
import flowanalysis.problem.location.UnspecifiedLocation;

import java.util.ArrayList;
import java.util.List;

public class AnalysisProblemList {
    private List<FlowAnalysisProblem> problems = new ArrayList<FlowAnalysisProblem>();

    /**
     * Maps a location to its signature form, or null when it has none; any other location subclass
     * throws.
     */
    private SignatureLocation toSignatureLocation(ProblemLocation location) {
        if (location instanceof UnspecifiedLocation) {
            return null;

        } else if (location instanceof SignatureLocation) {
            return (SignatureLocation) location;

        } else if (location instanceof InstructionLocation) {
            // TODO: What do we do here???
            return null;
        } else
            throw new RuntimeException();
    }

    public void addProblem(FlowAnalysisProblem problem) {
        this.problems.add(problem);
        // Logs each addition with the running count to standard output.
        System.out.println("added problem: " + problem.getShortDescription() + " size = " + this.problems.size());
    }

    public boolean hasProblem(DexMethod method, SecurityLevel[] argumentLevels) {
        SignatureLocation loc = new SignatureLocation(method, argumentLevels);

        for (FlowAnalysisProblem problem : this.problems) {
            SignatureLocation problemLocation = this.toSignatureLocation(problem.getLocation());

            // Matching relies on SignatureLocation.equals; duplicates are allowed, so the first
            // match ends the scan.
            if (problemLocation != null && problemLocation.equals(loc))
                return true;
        }

        return false;
    }

    public boolean hasProblems() {
        return !this.problems.isEmpty();
    }

    public void clear() {
        this.problems.clear();
    }

    public List<FlowAnalysisProblem> getProblems() {
        return this.problems;
    }
}
