/*
 * Checked exception carrying an AnalysisProblemList, whose toString prints each problem on its own
 * line.
 */
package flowanalysis.exception;

import flowanalysis.AnalysisProblemList;
import flowanalysis.problem.FlowAnalysisProblem;

public class ProblemListException extends Exception {

	private static final long serialVersionUID = -8437648664222591903L;

	private AnalysisProblemList problemList;

	public ProblemListException(AnalysisProblemList problemList) {
		this.problemList = problemList;
	}

	public AnalysisProblemList getProblemList() {
		return problemList;
	}

	@Override
	public String toString() {
		// An empty problem list yields an empty string; otherwise every problem, the last
		// included, ends with a newline.
		String result = "";
		for (FlowAnalysisProblem e : problemList.getProblems()) {
			result += e.toString() + "\n";
		}
		return result;
	}
}
