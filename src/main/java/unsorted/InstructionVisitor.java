/*
 * Declares one visit method per instruction class, and each method takes a caller-chosen argument
 * of type A and returns an R. This lets one implementation hold an analysis for every instruction
 * kind. The methods have distinct names rather than overloads, so Java overload resolution cannot
 * pick one from an instruction's static type, and dispatch must call the right method explicitly.
 * The interface has no default methods, so a new instruction class needs a method here and in
 * every implementation.
 */
package unsorted;

import data.instruction.arithmetic.Binop2AddrInstruction;
import data.instruction.arithmetic.Binop2AddrWideInstruction;
import data.instruction.arithmetic.BinopInstruction;
import data.instruction.arithmetic.BinopLitInstruction;
import data.instruction.arithmetic.BinopWideInstruction;
import data.instruction.arithmetic.CmpInstruction;
import data.instruction.arithmetic.CmpWideInstruction;
import data.instruction.arithmetic.UnopInstruction;
import data.instruction.arithmetic.UnopWideInstruction;
import data.instruction.arithmetic.UnopWideSInstruction;
import data.instruction.arithmetic.UnopWideTInstruction;
import data.instruction.array.AgetInstruction;
import data.instruction.array.AgetWideInstruction;
import data.instruction.array.AputInstruction;
import data.instruction.array.AputWideInstruction;
import data.instruction.array.ArrayLengthInstruction;
import data.instruction.array.FillArrayDataInstruction;
import data.instruction.array.FilledNewArrayInstruction;
import data.instruction.array.FilledNewArrayRangeInstruction;
import data.instruction.array.NewArrayInstruction;
import data.instruction.basic.ConstInstruction;
import data.instruction.basic.ConstWideInstruction;
import data.instruction.basic.GotoInstruction;
import data.instruction.basic.IfTestInstruction;
import data.instruction.basic.IfTestZInstruction;
import data.instruction.basic.MonitorEnterInstruction;
import data.instruction.basic.MonitorExitInstruction;
import data.instruction.basic.MoveInstruction;
import data.instruction.basic.MoveWideInstruction;
import data.instruction.basic.NopInstruction;
import data.instruction.basic.ReturnInstruction;
import data.instruction.basic.ReturnVoidInstruction;
import data.instruction.basic.ReturnWideInstruction;
import data.instruction.basic.SwitchInstruction;
import data.instruction.exception.MoveExceptionInstruction;
import data.instruction.exception.ThrowInstruction;
import data.instruction.method.InvokeDirectInstruction;
import data.instruction.method.InvokeDirectRangeInstruction;
import data.instruction.method.InvokeInterfaceInstruction;
import data.instruction.method.InvokeInterfaceRangeInstruction;
import data.instruction.method.InvokeStaticInstruction;
import data.instruction.method.InvokeStaticRangeInstruction;
import data.instruction.method.InvokeSuperInstruction;
import data.instruction.method.InvokeSuperRangeInstruction;
import data.instruction.method.InvokeVirtualInstruction;
import data.instruction.method.InvokeVirtualRangeInstruction;
import data.instruction.method.MoveResultInstruction;
import data.instruction.method.MoveResultWideInstruction;
import data.instruction.object.CheckCastInstruction;
import data.instruction.object.ConstClassInstruction;
import data.instruction.object.ConstStringInstruction;
import data.instruction.object.IgetInstruction;
import data.instruction.object.IgetWideInstruction;
import data.instruction.object.InstanceOfInstruction;
import data.instruction.object.IputInstruction;
import data.instruction.object.IputWideInstruction;
import data.instruction.object.NewInstanceInstruction;
import data.instruction.object.SgetInstruction;
import data.instruction.object.SgetWideInstruction;
import data.instruction.object.SputInstruction;
import data.instruction.object.SputWideInstruction;

/**
 * A visitor interface for instructions with dispatch methods for all possible instructions.
 * 
 * @param <A>
 *            the argument type
 * @param <R>
 *            the return type
 */
public interface InstructionVisitor<A, R>
{

	/**
	 * Array reads and writes each come in plain and Wide forms with separate methods, so handling
	 * every array access means implementing both forms.
	 */
	R visitAget(AgetInstruction instruction, A argument);

	R visitAgetWide(AgetWideInstruction instruction, A argument);

	R visitAput(AputInstruction instruction, A argument);

	R visitAputWide(AputWideInstruction instruction, A argument);

	R visitArrayLength(ArrayLengthInstruction instruction, A argument);

	/**
	 * Binary operations are spread over five methods (visitBinop, visitBinop2Addr,
	 * visitBinop2AddrWide, visitBinopLit and visitBinopWide), so logic meant for all arithmetic
	 * must be shared or repeated across them.
	 */
	R visitBinop(BinopInstruction instruction, A argument);

	R visitBinop2Addr(Binop2AddrInstruction instruction, A argument);

	R visitBinop2AddrWide(Binop2AddrWideInstruction instruction, A argument);

	R visitBinopLit(BinopLitInstruction instruction, A argument);

	R visitBinopWide(BinopWideInstruction instruction, A argument);

	R visitCheckCast(CheckCastInstruction instruction, A argument);

	/**
	 * Comparisons are separate from the binop methods and are not reached by arithmetic handling
	 * unless it is repeated here.
	 */
	R visitCmp(CmpInstruction instruction, A argument);

	R visitCmpWide(CmpWideInstruction instruction, A argument);

	/**
	 * Constant loads are split over visitConst, visitConstWide, visitConstClass and
	 * visitConstString, so a constants handler needs all four.
	 */
	R visitConst(ConstInstruction instruction, A argument);

	R visitConstClass(ConstClassInstruction instruction, A argument);

	R visitConstString(ConstStringInstruction instruction, A argument);

	R visitConstWide(ConstWideInstruction instruction, A argument);

	/**
	 * Array creation also appears here in fill and filled-new forms, including a Range twin,
	 * alongside visitNewArray.
	 */
	R visitFillArrayData(FillArrayDataInstruction instruction, A argument);

	R visitFilledNewArray(FilledNewArrayInstruction instruction, A argument);

	R visitFilledNewArrayRange(FilledNewArrayRangeInstruction instruction, A argument);

	/**
	 * Branching spans visitGoto, both conditional tests and visitSwitch, so control-flow work must
	 * cover all of them plus the returns and visitThrow.
	 */
	R visitGoto(GotoInstruction instruction, A argument);

	R visitIfTest(IfTestInstruction instruction, A argument);

	R visitIfTestZ(IfTestZInstruction instruction, A argument);

	/**
	 * Instance field reads are here, and writes are in visitIput and visitIputWide; static field
	 * access has its own visitSget and visitSput methods.
	 */
	R visitIget(IgetInstruction instruction, A argument);

	R visitIgetWide(IgetWideInstruction instruction, A argument);

	R visitInstanceOf(InstanceOfInstruction instruction, A argument);

	/**
	 * Ten invoke methods cover five call kinds, each with a Range twin, so call handling must
	 * implement all ten consistently.
	 */
	R visitInvokeDirect(InvokeDirectInstruction instruction, A argument);

	R visitInvokeDirectRange(InvokeDirectRangeInstruction instruction, A argument);

	R visitInvokeInterface(InvokeInterfaceInstruction instruction, A argument);

	R visitInvokeInterfaceRange(InvokeInterfaceRangeInstruction instruction, A argument);

	R visitInvokeStatic(InvokeStaticInstruction instruction, A argument);

	R visitInvokeStaticRange(InvokeStaticRangeInstruction instruction, A argument);

	R visitInvokeSuper(InvokeSuperInstruction instruction, A argument);

	R visitInvokeSuperRange(InvokeSuperRangeInstruction instruction, A argument);

	R visitInvokeVirtual(InvokeVirtualInstruction instruction, A argument);

	R visitInvokeVirtualRange(InvokeVirtualRangeInstruction instruction, A argument);

	R visitIput(IputInstruction instruction, A argument);

	R visitIputWide(IputWideInstruction instruction, A argument);

	/**
	 * Monitor enter and exit arrive as two independent calls.
	 */
	R visitMonitorEnter(MonitorEnterInstruction instruction, A argument);

	R visitMonitorExit(MonitorExitInstruction instruction, A argument);

	/**
	 * Five move methods (plain, wide, exception, result and result-wide) each need handling for
	 * register copies to be covered.
	 */
	R visitMove(MoveInstruction instruction, A argument);

	R visitMoveException(MoveExceptionInstruction instruction, A argument);

	R visitMoveResult(MoveResultInstruction instruction, A argument);

	R visitMoveResultWide(MoveResultWideInstruction instruction, A argument);

	R visitMoveWide(MoveWideInstruction instruction, A argument);

	R visitNewArray(NewArrayInstruction instruction, A argument);

	R visitNewInstance(NewInstanceInstruction instruction, A argument);

	/**
	 * Even a no-op must return an R, for example the argument unchanged in an
	 * IdentityInstructionVisitor.
	 */
	R visitNop(NopInstruction instruction, A argument);

	/**
	 * Returns are split into plain, void and wide methods.
	 */
	R visitReturn(ReturnInstruction instruction, A argument);

	R visitReturnVoid(ReturnVoidInstruction instruction, A argument);

	R visitReturnWide(ReturnWideInstruction instruction, A argument);

	R visitSget(SgetInstruction instruction, A argument);

	R visitSgetWide(SgetWideInstruction instruction, A argument);

	R visitSput(SputInstruction instruction, A argument);

	R visitSputWide(SputWideInstruction instruction, A argument);

	R visitSwitch(SwitchInstruction instruction, A argument);

	R visitThrow(ThrowInstruction instruction, A argument);

	/**
	 * Unary operations span visitUnop, visitUnopWide, visitUnopWideS and visitUnopWideT, each with
	 * its own instruction class.
	 */
	R visitUnop(UnopInstruction instruction, A argument);

	R visitUnopWide(UnopWideInstruction instruction, A argument);

	R visitUnopWideS(UnopWideSInstruction instruction, A argument);

	R visitUnopWideT(UnopWideTInstruction instruction, A argument);
}
