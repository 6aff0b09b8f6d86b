/*
 * Converts dexlib bytecode instructions into the program's own instruction objects, resolving
 * field, method, type and string references along the way. convertInstruction tries the opcode
 * against a chain of switches grouped by operand layout: no registers, one, two, three, five
 * listed registers, then a register range. Each stage is reached only when every earlier stage
 * matched nothing. After construction, the matching initialize method copies the registers, while
 * the reference helpers run before construction because their results are constructor arguments.
 * The only shared state is the DexWrapper, used to turn class descriptors into DexClass or
 * class-type objects, and an opcode that fits no group raises a RuntimeException.
 */
package wrapper;

import data.DexClass;
import data.DexFieldReference;
import data.DexMethodReference;
import data.DexWrapper;
import data.instruction.AbstractInstruction;
import data.types.ArrayType;
import data.types.PrimitiveType;
import data.types.Type;

import org.jf.dexlib.Code.FiveRegisterInstruction;
import org.jf.dexlib.Code.Instruction;
import org.jf.dexlib.Code.InstructionWithReference;
import org.jf.dexlib.Code.Opcode;
import org.jf.dexlib.Code.RegisterRangeInstruction;
import org.jf.dexlib.Code.SingleRegisterInstruction;
import org.jf.dexlib.Code.ThreeRegisterInstruction;
import org.jf.dexlib.Code.TwoRegisterInstruction;
import org.jf.dexlib.FieldIdItem;
import org.jf.dexlib.MethodIdItem;
import org.jf.dexlib.StringIdItem;
import org.jf.dexlib.TypeIdItem;

import wrapper.instruction.AbstractInstructionImpl;
import wrapper.instruction.FiveRegisterInstructionImpl;
import wrapper.instruction.OneRegisterInstructionImpl;
import wrapper.instruction.RegisterRangeInstructionImpl;
import wrapper.instruction.ThreeRegisterInstructionImpl;
import wrapper.instruction.TwoRegisterInstructionImpl;
import wrapper.instruction.arithmetic.Binop2AddrInstructionImpl;
import wrapper.instruction.arithmetic.Binop2AddrWideInstructionImpl;
import wrapper.instruction.arithmetic.BinopInstructionImpl;
import wrapper.instruction.arithmetic.BinopLitInstructionImpl;
import wrapper.instruction.arithmetic.BinopWideInstructionImpl;
import wrapper.instruction.arithmetic.CmpInstructionImpl;
import wrapper.instruction.arithmetic.CmpWideInstructionImpl;
import wrapper.instruction.arithmetic.UnopInstructionImpl;
import wrapper.instruction.arithmetic.UnopWideInstructionImpl;
import wrapper.instruction.arithmetic.UnopWideSInstructionImpl;
import wrapper.instruction.arithmetic.UnopWideTInstructionImpl;
import wrapper.instruction.array.AgetInstructionImpl;
import wrapper.instruction.array.AgetWideInstructionImpl;
import wrapper.instruction.array.AputInstructionImpl;
import wrapper.instruction.array.AputWideInstructionImpl;
import wrapper.instruction.array.ArrayLengthInstructionImpl;
import wrapper.instruction.array.FillArrayDataInstructionImpl;
import wrapper.instruction.array.FilledNewArrayInstructionImpl;
import wrapper.instruction.array.FilledNewArrayRangeInstructionImpl;
import wrapper.instruction.array.NewArrayInstructionImpl;
import wrapper.instruction.basic.ConstInstructionImpl;
import wrapper.instruction.basic.ConstWideInstructionImpl;
import wrapper.instruction.basic.GotoInstructionImpl;
import wrapper.instruction.basic.IfTestInstructionImpl;
import wrapper.instruction.basic.IfTestZInstructionImpl;
import wrapper.instruction.basic.MonitorEnterInstructionImpl;
import wrapper.instruction.basic.MonitorExitInstructionImpl;
import wrapper.instruction.basic.MoveInstructionImpl;
import wrapper.instruction.basic.MoveWideInstructionImpl;
import wrapper.instruction.basic.NopInstructionImpl;
import wrapper.instruction.basic.ReturnInstructionImpl;
import wrapper.instruction.basic.ReturnVoidInstructionImpl;
import wrapper.instruction.basic.ReturnWideInstructionImpl;
import wrapper.instruction.basic.SwitchInstructionImpl;
import wrapper.instruction.exception.MoveExceptionInstructionImpl;
import wrapper.instruction.exception.ThrowInstructionImpl;
import wrapper.instruction.method.InvokeDirectInstructionImpl;
import wrapper.instruction.method.InvokeDirectRangeInstructionImpl;
import wrapper.instruction.method.InvokeInterfaceInstructionImpl;
import wrapper.instruction.method.InvokeInterfaceRangeInstructionImpl;
import wrapper.instruction.method.InvokeStaticInstructionImpl;
import wrapper.instruction.method.InvokeStaticRangeInstructionImpl;
import wrapper.instruction.method.InvokeSuperInstructionImpl;
import wrapper.instruction.method.InvokeSuperRangeInstructionImpl;
import wrapper.instruction.method.InvokeVirtualInstructionImpl;
import wrapper.instruction.method.InvokeVirtualRangeInstructionImpl;
import wrapper.instruction.method.MoveResultInstructionImpl;
import wrapper.instruction.method.MoveResultWideInstructionImpl;
import wrapper.instruction.object.CheckCastInstructionImpl;
import wrapper.instruction.object.ConstClassInstructionImpl;
import wrapper.instruction.object.ConstStringInstructionImpl;
import wrapper.instruction.object.IgetInstructionImpl;
import wrapper.instruction.object.IgetWideInstructionImpl;
import wrapper.instruction.object.InstanceOfInstructionImpl;
import wrapper.instruction.object.IputInstructionImpl;
import wrapper.instruction.object.IputWideInstructionImpl;
import wrapper.instruction.object.NewInstanceInstructionImpl;
import wrapper.instruction.object.SgetInstructionImpl;
import wrapper.instruction.object.SgetWideInstructionImpl;
import wrapper.instruction.object.SputInstructionImpl;
import wrapper.instruction.object.SputWideInstructionImpl;

/**
 * Stateless apart from the wrapper, so one factory can convert every instruction of the dex file
 * it was built with, in any order.
 */
public class DexlibAbstractInstructionFactory {

	/**
	 * Resolves type descriptors such as "Ljava/lang/String;" for initializeMethod, initializeField
	 * and initializeArrayType; only the constructor assigns it.
	 */
	private DexWrapper dexFile;

	public DexlibAbstractInstructionFactory(DexWrapper dexFile) {
		this.dexFile = dexFile;
	}

	/**
	 * Copies register A into the target. The dexlib object must implement
	 * SingleRegisterInstruction or the cast throws ClassCastException; convertInstruction calls
	 * this only for opcodes matched in its one-register stage.
	 */
	public void initializeOneRegisterInstruction(
			OneRegisterInstructionImpl instruction,
			Instruction dexlibInstruction) {
		SingleRegisterInstruction oneRegisterInstruction = (SingleRegisterInstruction) dexlibInstruction;

		int registerA = oneRegisterInstruction.getRegisterA();

		instruction.setRegisterA(registerA);
	}

	/**
	 * Copies registers A and B in that order; the cast requires a TwoRegisterInstruction, which
	 * holds for every opcode in convertInstruction's two-register stage, including the literal
	 * forms whose constant is not part of this copy.
	 */
	public void initializeTwoRegisterInstruction(
			TwoRegisterInstructionImpl instruction,
			Instruction dexlibInstruction) {
		TwoRegisterInstruction twoRegisterInstruction = (TwoRegisterInstruction) dexlibInstruction;

		int registerA = twoRegisterInstruction.getRegisterA();
		int registerB = twoRegisterInstruction.getRegisterB();

		instruction.setRegisterA(registerA);
		instruction.setRegisterB(registerB);
	}

	/**
	 * Copies registers A, B and C. Used for comparisons, array get/put and three-operand
	 * arithmetic, all matched in convertInstruction's three-register stage.
	 */
	public void initializeThreeRegisterInstruction(
			ThreeRegisterInstructionImpl instruction,
			Instruction dexlibInstruction) {
		ThreeRegisterInstruction threeRegisterInstruction = (ThreeRegisterInstruction) dexlibInstruction;

		int registerA = threeRegisterInstruction.getRegisterA();
		int registerB = threeRegisterInstruction.getRegisterB();
		int registerC = threeRegisterInstruction.getRegisterC();

		instruction.setRegisterA(registerA);
		instruction.setRegisterB(registerB);
		instruction.setRegisterC(registerC);
	}

	/**
	 * Builds an argument register array from the five-register encoding, where the registers are
	 * held in the order D, E, F, G and then A, and the count says how many are in use. For a count
	 * of 5 the result is [D, E, F, G, A]; for a count of 2 it is [D, E].
	 */
	public void initializeFiveRegisterInstruction(
			FiveRegisterInstructionImpl instruction,
			Instruction dexlibInstruction) {
		FiveRegisterInstruction invokeInstruction = (FiveRegisterInstruction) dexlibInstruction;

		// Sized to the register count so that setRegisters receives only the registers in use; a
		// count of 0 gives an empty array because no case below matches.
		int[] registers = new int[invokeInstruction.getRegCount()];

		// The cases have no break on purpose: entry at the highest valid slot fills it and falls
		// through to fill every lower slot. A count of 3 writes index 2 from F, then 1 from E,
		// then 0 from D.
		switch (invokeInstruction.getRegCount()) {
		case 5:
			registers[4] = invokeInstruction.getRegisterA();
		case 4:
			registers[3] = invokeInstruction.getRegisterG();
		case 3:
			registers[2] = invokeInstruction.getRegisterF();
		case 2:
			registers[1] = invokeInstruction.getRegisterE();
		case 1:
			registers[0] = invokeInstruction.getRegisterD();
		}

		instruction.setRegisters(registers);
	}

	/**
	 * Range instructions name their registers as a run of consecutive registers, so only the first
	 * register and the count are stored. A start of 10 with a count of 3 stands for registers 10,
	 * 11 and 12.
	 */
	public void initializeRegisterRangeInstruction(
			RegisterRangeInstructionImpl instruction,
			Instruction dexlibInstruction) {
		RegisterRangeInstruction invokeInstruction = (RegisterRangeInstruction) dexlibInstruction;

		int startRegister = invokeInstruction.getStartRegister();
		int numberOfRegisters = invokeInstruction.getRegCount();

		instruction.setStartRegister(startRegister);
		instruction.setNumberOfRegisters(numberOfRegisters);
	}

	/**
	 * Resolves the declaring class through the wrapper and builds the name as the method name plus
	 * its parameter list, with the return type removed. For a method foo with prototype
	 * "(ILjava/lang/String;)V" the name becomes "foo(ILjava/lang/String;)". The dexlib instruction
	 * must carry a MethodIdItem reference; otherwise a cast fails.
	 */
	public DexMethodReference initializeMethod(Instruction dexlibInstruction) {
		InstructionWithReference refInstruction = (InstructionWithReference) dexlibInstruction;

		MethodIdItem method = (MethodIdItem) refInstruction.getReferencedItem();

		String referenceClassName = method.getContainingClass()
				.getTypeDescriptor();
		// Descriptors starting with '[' name array types, not classes. A call made on an array,
		// such as clone on "[I", is therefore looked up as a method of java.lang.Object.
		if (referenceClassName.charAt(0) == '[')
			referenceClassName = "Ljava/lang/Object;";
		DexClass declaringClass = this.dexFile.getClass(referenceClassName);

		String methodName = method.getMethodName().getStringDataItem()
				.getStringValue();
		String arguments = method.getPrototype().getPrototypeString();
		// lastIndexOf(')') + 1 keeps the closing parenthesis and drops everything after it. With
		// "()Ljava/lang/Object;" this leaves "()", so a method with no parameters still gets an
		// empty parameter list.
		arguments = arguments.substring(0, arguments.lastIndexOf(')') + 1);
		methodName += arguments;

		return new DexMethodReference(declaringClass, methodName);
	}

	/**
	 * Builds a reference from the declaring class and the bare field name only; the field's type
	 * descriptor is not part of it. Unlike initializeMethod, the containing-class descriptor is
	 * passed to the wrapper unchanged, with no array check.
	 */
	public DexFieldReference initializeField(Instruction dexlibInstruction) {
		InstructionWithReference refInstruction = (InstructionWithReference) dexlibInstruction;

		FieldIdItem field = (FieldIdItem) refInstruction.getReferencedItem();

		String referenceClassName = field.getContainingClass()
				.getTypeDescriptor();
		DexClass declaringClass = this.dexFile.getClass(referenceClassName);

		String fieldName = field.getFieldName().getStringDataItem()
				.getStringValue();

		return new DexFieldReference(declaringClass, fieldName);
	}

	/**
	 * The instruction must reference a TypeIdItem of an array type. For example, "[[Ljava/lang/String;"
	 * gives dimension 2 with element type String, and "[I" dimension 1 with a primitive element.
	 */
	public Type initializeArrayType(Instruction dexlibInstruction) {
		InstructionWithReference refInstruction = (InstructionWithReference) dexlibInstruction;

		String descriptor = ((TypeIdItem) refInstruction.getReferencedItem()).getTypeDescriptor();
		// Every '[' in a descriptor is a leading one, so the index of the last '[' plus one counts
		// them: "[[[J" has its last '[' at index 2, giving dimension 3 and element "J". A
		// descriptor without '[' would give dimension 0 and leave the whole descriptor as the
		// element.
		int dimension = descriptor.lastIndexOf('[') + 1;
		String element = descriptor.substring(dimension);
		// Only element descriptors starting with 'L' are resolved to a class type. Every other
		// first character, such as I, J or Z, becomes the same PrimitiveType, with no record of
		// which primitive it was.
		return new ArrayType(element.charAt(0) == 'L' ? this.dexFile.getClassType(element) : new PrimitiveType(), dimension);
	}

	/**
	 * Returns the literal text of the StringIdItem the instruction refers to. convertInstruction
	 * calls it before construction so that ConstStringInstructionImpl receives the string in its
	 * constructor.
	 */
	public String initializeConstString(Instruction dexlibInstruction) {
		InstructionWithReference refInstruction = (InstructionWithReference) dexlibInstruction;

		StringIdItem stringItem = (StringIdItem) refInstruction
				.getReferencedItem();

		return stringItem.getStringValue();
	}

	/**
	 * Returns the wrapped form of one dexlib instruction, passing id and codeLine unchanged to
	 * whichever constructor is chosen. The stages are tried strictly in order, so an opcode listed
	 * in two stages would be claimed by the earlier one. Every path either assigns impl or throws,
	 * so the result is never null.
	 */
	public AbstractInstruction convertInstruction(int id,
			int codeLine, Instruction instruction) {
		// Stays null until some stage matches; each later stage is entered only while it is still
		// null.
		AbstractInstructionImpl impl = null;

		// These opcodes carry no register operands, so no initialize method runs for them.
		switch (instruction.opcode) {
			case NOP:
	            impl = new NopInstructionImpl(id, codeLine);
	            break;
	        case RETURN_VOID:
	        	impl = new ReturnVoidInstructionImpl(id, codeLine);
	            break;
	        case MONITOR_ENTER:
	        	impl = new MonitorEnterInstructionImpl(id, codeLine);
	            break;
	        case MONITOR_EXIT:
	        	impl = new MonitorExitInstructionImpl(id, codeLine);
	            break;
	        case GOTO:
	        case GOTO_16:
	        case GOTO_32:
	        	impl = new GotoInstructionImpl(id, codeLine);
	            break;
		}
		
		if (impl == null) {
			// Kept beside impl because initializeOneRegisterInstruction needs the
			// OneRegisterInstructionImpl type. Every case below sets both variables, so testing
			// impl afterwards is the same as testing oneRegInst.
			OneRegisterInstructionImpl oneRegInst = null;
			
			switch (instruction.opcode){
				case MOVE_RESULT:
	            case MOVE_RESULT_OBJECT:
	            	// MOVE_RESULT and MOVE_RESULT_OBJECT share one class, and only the wide
	            	// variant is kept apart. The same split between narrow and wide forms is used
	            	// by RETURN, CONST, the static field groups and the later stages.
	            	oneRegInst = new MoveResultInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	            	break;
	            case MOVE_RESULT_WIDE:
	            	oneRegInst = new MoveResultWideInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case MOVE_EXCEPTION:
	            	oneRegInst = new MoveExceptionInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case RETURN:
	            case RETURN_OBJECT:
	            	oneRegInst = new ReturnInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case RETURN_WIDE:
	            	oneRegInst = new ReturnWideInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            // The four narrow constant encodings differ only in how the constant is stored, so
	            // they map to one class; the constant itself is not copied by
	            // initializeOneRegisterInstruction.
	            case CONST_4:
	            case CONST_16:
	            case CONST:
	            case CONST_HIGH16:
	            	oneRegInst = new ConstInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case CONST_WIDE_16:
	            case CONST_WIDE_32:
	            case CONST_WIDE:
	            case CONST_WIDE_HIGH16:
	            	oneRegInst = new ConstWideInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case CONST_STRING:
	            case CONST_STRING_JUMBO:
	            	// The string is resolved first because ConstStringInstructionImpl takes it as
	            	// a constructor argument; CONST_STRING_JUMBO resolves the same way.
	            	String string = initializeConstString(instruction);
	            	oneRegInst = new ConstStringInstructionImpl(id, codeLine, string);
	            	impl = oneRegInst;
	                break;
	            case CONST_CLASS:
	            	oneRegInst = new ConstClassInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case CHECK_CAST:
	            	oneRegInst = new CheckCastInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case NEW_INSTANCE:
	            	oneRegInst = new NewInstanceInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case FILL_ARRAY_DATA:
	            	oneRegInst = new FillArrayDataInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            case THROW:
	            	oneRegInst = new ThrowInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            // Packed and sparse switches share one class; only the tested register is recorded
	            // here.
	            case PACKED_SWITCH:
	            case SPARSE_SWITCH:
	            	oneRegInst = new SwitchInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            // The six compare-with-zero branches test a single register and map to one class;
	            // their two-register counterparts are handled in the next stage.
	            case IF_EQZ:
	            case IF_NEZ:
	            case IF_LTZ:
	            case IF_GEZ:
	            case IF_GTZ:
	            case IF_LEZ:
	            	oneRegInst = new IfTestZInstructionImpl(id, codeLine);
	            	impl = oneRegInst;
	                break;
	            // The plain, object, boolean, byte, char and short static reads all map to
	            // SgetInstructionImpl with the resolved field; SGET_WIDE gets its own class below.
	            // The SPUT group follows the same pattern.
	            case SGET:
	            case SGET_OBJECT:
	            case SGET_BOOLEAN:
	            case SGET_BYTE:
	            case SGET_CHAR:
	            case SGET_SHORT:
	            	DexFieldReference field = initializeField(instruction);
	                oneRegInst = new SgetInstructionImpl(id, codeLine, field);
	                impl = oneRegInst;
	                break;
	            case SGET_WIDE:
	            	DexFieldReference fieldw = initializeField(instruction);
	                oneRegInst = new SgetWideInstructionImpl(id, codeLine, fieldw);
	                impl = oneRegInst;
	                break;
	            case SPUT:
	            case SPUT_OBJECT:
	            case SPUT_BOOLEAN:
	            case SPUT_BYTE:
	            case SPUT_CHAR:
	            case SPUT_SHORT:
	            	DexFieldReference field2 = initializeField(instruction);
	                oneRegInst = new SputInstructionImpl(id, codeLine, field2);
	                impl = oneRegInst;
	                break;
	            case SPUT_WIDE:
	            	DexFieldReference field2w = initializeField(instruction);
	                oneRegInst = new SputWideInstructionImpl(id, codeLine, field2w);
	                impl = oneRegInst;
	                break;
			}
			// Reached with impl set only when a one-register case matched, so oneRegInst is
			// non-null and the register copy is valid.
			if (impl != null){
				initializeOneRegisterInstruction(oneRegInst, instruction);
			} else {
				// Unlike the one-register stage, impl is assigned only after the register copy,
				// inside the non-null check below.
				TwoRegisterInstructionImpl twoRegInst = null;
				switch (instruction.opcode){
					case MOVE:
                    case MOVE_FROM16:
                    case MOVE_16:
                    case MOVE_OBJECT:
                    case MOVE_OBJECT_FROM16:
                    case MOVE_OBJECT_16:
                    	// The plain, from16 and 16 forms differ only in how wide the register
                    	// numbers are encoded, so each move kind maps to one class per value
                    	// width.
                    	twoRegInst = new MoveInstructionImpl(id, codeLine);
                        break;
                    case MOVE_WIDE:
                    case MOVE_WIDE_FROM16:
                    case MOVE_WIDE_16:
                    	twoRegInst = new MoveWideInstructionImpl(id, codeLine);
                        break;
                    case INSTANCE_OF:
                    	twoRegInst = new InstanceOfInstructionImpl(id, codeLine);
                        break;
                    case ARRAY_LENGTH:
                    	twoRegInst = new ArrayLengthInstructionImpl(id, codeLine);
                        break;
                    case NEW_ARRAY:
                    	twoRegInst = new NewArrayInstructionImpl(id, codeLine);
                        break;
                    // Two-register conditional branches; the register copy keeps both compared
                    // registers, in the order A then B.
                    case IF_EQ:
                    case IF_NE:
                    case IF_LT:
                    case IF_GE:
                    case IF_GT:
                    case IF_LE:
                    	twoRegInst = new IfTestInstructionImpl(id, codeLine);
                        break;
                    // Instance field reads and writes resolve their field before construction,
                    // just like the static ones, with the narrow forms sharing one class and the
                    // wide form separate.
                    case IGET:
                    case IGET_OBJECT:
                    case IGET_BOOLEAN:
                    case IGET_BYTE:
                    case IGET_CHAR:
                    case IGET_SHORT:
                    	DexFieldReference field = initializeField(instruction);
                        twoRegInst = new IgetInstructionImpl(id, codeLine, field);
                        break;
                    case IGET_WIDE:
                    	DexFieldReference fieldw = initializeField(instruction);
                        twoRegInst = new IgetWideInstructionImpl(id, codeLine, fieldw);
                        break;
                    case IPUT:
                    case IPUT_OBJECT:
                    case IPUT_BOOLEAN:
                    case IPUT_BYTE:
                    case IPUT_CHAR:
                    case IPUT_SHORT:
                    	DexFieldReference field2 = initializeField(instruction);
                        twoRegInst = new IputInstructionImpl(id, codeLine, field2);
                        break;
                    case IPUT_WIDE:
                    	DexFieldReference field2w = initializeField(instruction);
                        twoRegInst = new IputWideInstructionImpl(id, codeLine, field2w);
                        break;
                    // Unary operations whose operand and result are both single-width.
                    // INT_TO_FLOAT and FLOAT_TO_INT belong here because int and float have the
                    // same width.
                    case NEG_INT:
                    case NOT_INT:
                    case NEG_FLOAT:
                    case INT_TO_FLOAT:
                    case FLOAT_TO_INT:
                    case INT_TO_BYTE:
                    case INT_TO_CHAR:
                    case INT_TO_SHORT:
                    	twoRegInst = new UnopInstructionImpl(id, codeLine);
                        break;
                    // Unary operations whose operand and result are both wide, such as NEG_LONG
                    // and LONG_TO_DOUBLE.
                    case NEG_LONG:
                    case NOT_LONG:
                    case NEG_DOUBLE:
                    case LONG_TO_DOUBLE:
                    case DOUBLE_TO_LONG:
                    	twoRegInst = new UnopWideInstructionImpl(id, codeLine);
                        break;
                    // Conversions from a single-width operand to a wide result, such as
                    // INT_TO_LONG and FLOAT_TO_DOUBLE.
                    case INT_TO_LONG:
                    case INT_TO_DOUBLE:
                    case FLOAT_TO_LONG:
                    case FLOAT_TO_DOUBLE:
                    	twoRegInst = new UnopWideTInstructionImpl(id, codeLine);
                        break;
                    // Conversions from a wide operand to a single-width result, such as
                    // LONG_TO_INT and DOUBLE_TO_FLOAT.
                    case LONG_TO_INT:
                    case LONG_TO_FLOAT:
                    case DOUBLE_TO_INT:
                    case DOUBLE_TO_FLOAT:
                    	twoRegInst = new UnopWideSInstructionImpl(id, codeLine);
                        break;
                    // The 2addr arithmetic forms name only two registers, so they are grouped here
                    // and not with the three-register binary operations. The int and float forms
                    // share one class, and the long and double forms use the wide class below.
                    case ADD_INT_2ADDR:
                    case SUB_INT_2ADDR:
                    case MUL_INT_2ADDR:
                    case DIV_INT_2ADDR:
                    case REM_INT_2ADDR:
                    case AND_INT_2ADDR:
                    case OR_INT_2ADDR:
                    case XOR_INT_2ADDR:
                    case SHL_INT_2ADDR:
                    case SHR_INT_2ADDR:
                    case USHR_INT_2ADDR:
                    case ADD_FLOAT_2ADDR:
                    case SUB_FLOAT_2ADDR:
                    case MUL_FLOAT_2ADDR:
                    case DIV_FLOAT_2ADDR:
                    case REM_FLOAT_2ADDR:
                    	twoRegInst = new Binop2AddrInstructionImpl(id, codeLine);
                        break;
                    case ADD_LONG_2ADDR:
                    case SUB_LONG_2ADDR:
                    case MUL_LONG_2ADDR:
                    case DIV_LONG_2ADDR:
                    case REM_LONG_2ADDR:
                    case AND_LONG_2ADDR:
                    case OR_LONG_2ADDR:
                    case XOR_LONG_2ADDR:
                    case SHL_LONG_2ADDR:
                    case SHR_LONG_2ADDR:
                    case USHR_LONG_2ADDR:
                    case ADD_DOUBLE_2ADDR:
                    case SUB_DOUBLE_2ADDR:
                    case MUL_DOUBLE_2ADDR:
                    case DIV_DOUBLE_2ADDR:
                    case REM_DOUBLE_2ADDR:
                    	twoRegInst = new Binop2AddrWideInstructionImpl(id, codeLine);
                        break;
                    // The 16-bit and 8-bit literal forms, including the reverse subtractions
                    // RSUB_INT and RSUB_INT_LIT8, all map to one class. The LIT8 group also
                    // includes shifts, which the LIT16 group lacks.
                    case ADD_INT_LIT16:
            		case RSUB_INT:
            		case MUL_INT_LIT16:
            		case DIV_INT_LIT16:
            		case REM_INT_LIT16:
            		case AND_INT_LIT16:
            		case OR_INT_LIT16:
            		case XOR_INT_LIT16:
            		case ADD_INT_LIT8:
            		case RSUB_INT_LIT8:
            		case MUL_INT_LIT8:
            		case DIV_INT_LIT8:
            		case REM_INT_LIT8:
            		case AND_INT_LIT8:
            		case OR_INT_LIT8:
            		case XOR_INT_LIT8:
            		case SHL_INT_LIT8:
            		case SHR_INT_LIT8:
            		case USHR_INT_LIT8:
            			twoRegInst = new BinopLitInstructionImpl(id, codeLine);
            			break;
				}
				// A null here means the opcode is not in any of the first three groups, so the
				// three-register stage is tried.
				if (twoRegInst != null) {
					initializeTwoRegisterInstruction(twoRegInst, instruction);
					impl = twoRegInst;
				} else {
					ThreeRegisterInstructionImpl threeRegInst = null;
					switch (instruction.opcode){
						// Float compares map to CmpInstructionImpl, while double and long compares
						// both work on wide operands and share CmpWideInstructionImpl.
						case CMPL_FLOAT:
			            case CMPG_FLOAT:
			            	threeRegInst = new CmpInstructionImpl(id, codeLine);
			        		break;
			            case CMPL_DOUBLE:
			            case CMPG_DOUBLE:
			            case CMP_LONG:
			            	threeRegInst = new CmpWideInstructionImpl(id, codeLine);
			        		break;
			            // Array reads and writes name three registers each; the narrow element
			            // kinds share a class and the wide kind has its own, as in the field
			            // groups.
			            case AGET:
			            case AGET_OBJECT:
			            case AGET_BOOLEAN:
			            case AGET_BYTE:
			            case AGET_CHAR:
			            case AGET_SHORT:
			            	threeRegInst = new AgetInstructionImpl(id, codeLine);
			        		break;
			            case AGET_WIDE:
			            	threeRegInst = new AgetWideInstructionImpl(id, codeLine);
			        		break;
			            case APUT:
			            case APUT_OBJECT:
			            case APUT_BOOLEAN:
			            case APUT_BYTE:
			            case APUT_CHAR:
			            case APUT_SHORT:
			            	threeRegInst = new AputInstructionImpl(id, codeLine);
			        		break;
			            case APUT_WIDE:
			            	threeRegInst = new AputWideInstructionImpl(id, codeLine);
			        		break;
			            // Three-register arithmetic is split by operand width only: int and float
			            // use BinopInstructionImpl, and long and double use
			            // BinopWideInstructionImpl.
			            case ADD_INT:
			            case SUB_INT:
			            case MUL_INT:
			            case DIV_INT:
			            case REM_INT:
			            case AND_INT:
			            case OR_INT:
			            case XOR_INT:
			            case SHL_INT:
			            case SHR_INT:
			            case USHR_INT:
			            case ADD_FLOAT:
			            case SUB_FLOAT:
			            case MUL_FLOAT:
			            case DIV_FLOAT:
			            case REM_FLOAT:
			            	threeRegInst = new BinopInstructionImpl(id, codeLine);
			        		break;
			            case ADD_LONG:
			            case SUB_LONG:
			            case MUL_LONG:
			            case DIV_LONG:
			            case REM_LONG:
			            case AND_LONG:
			            case OR_LONG:
			            case XOR_LONG:
			            case SHL_LONG:
			            case SHR_LONG:
			            case USHR_LONG:
			            case ADD_DOUBLE:
			            case SUB_DOUBLE:
			            case MUL_DOUBLE:
			            case DIV_DOUBLE:
			            case REM_DOUBLE:
			            	threeRegInst = new BinopWideInstructionImpl(id, codeLine);
			        		break;
					}
					if (threeRegInst != null){
						initializeThreeRegisterInstruction(threeRegInst, instruction);
						impl = threeRegInst;
					} else {
						// The five-register stage covers FILLED_NEW_ARRAY, which gets its array
						// type from initializeArrayType, and the five invoke kinds, which get a
						// method reference from initializeMethod before construction.
						FiveRegisterInstructionImpl fiveRegInst = null;

						switch (instruction.opcode)
						{
							case FILLED_NEW_ARRAY:
								fiveRegInst = new FilledNewArrayInstructionImpl(id, codeLine, initializeArrayType(instruction));
								break;
							case INVOKE_VIRTUAL:
								DexMethodReference method = initializeMethod(instruction);
								fiveRegInst = new InvokeVirtualInstructionImpl(id, codeLine, method);
								break;
							case INVOKE_SUPER:
								DexMethodReference method2 = initializeMethod(instruction);
								fiveRegInst = new InvokeSuperInstructionImpl(id, codeLine, method2);
								break;
							case INVOKE_DIRECT:
								DexMethodReference method3 = initializeMethod(instruction);
								fiveRegInst = new InvokeDirectInstructionImpl(id, codeLine, method3);
								break;
							case INVOKE_STATIC:
								DexMethodReference method4 = initializeMethod(instruction);
								fiveRegInst = new InvokeStaticInstructionImpl(id, codeLine, method4);
								break;
							case INVOKE_INTERFACE:
								DexMethodReference method5 = initializeMethod(instruction);
								fiveRegInst = new InvokeInterfaceInstructionImpl(id, codeLine, method5);
								break;							
						}

						// The argument registers are copied only after construction, so the same
						// initializeFiveRegisterInstruction call serves both the array and invoke
						// classes.
						if (fiveRegInst != null){
							initializeFiveRegisterInstruction(fiveRegInst, instruction);
							impl = fiveRegInst;
						} else {
							// The last stage mirrors the five-register one using the _RANGE
							// opcodes, with the same array-type and method resolution but a start
							// register and count instead of a list.
							RegisterRangeInstructionImpl regRangeInst = null;
							
							switch (instruction.opcode)
							{
								case FILLED_NEW_ARRAY_RANGE:
									regRangeInst = new FilledNewArrayRangeInstructionImpl(id, codeLine, initializeArrayType(instruction));
									break;
								case INVOKE_VIRTUAL_RANGE:
									DexMethodReference method = initializeMethod(instruction);
									regRangeInst = new InvokeVirtualRangeInstructionImpl(id, codeLine, method);
									break;
								case INVOKE_SUPER_RANGE:
									DexMethodReference method2 = initializeMethod(instruction);
									regRangeInst = new InvokeSuperRangeInstructionImpl(id, codeLine, method2);
									break;
								case INVOKE_DIRECT_RANGE:
									DexMethodReference method3 = initializeMethod(instruction);
									regRangeInst = new InvokeDirectRangeInstructionImpl(id, codeLine, method3);
									break;
								case INVOKE_STATIC_RANGE:
									DexMethodReference method4 = initializeMethod(instruction);
									regRangeInst = new InvokeStaticRangeInstructionImpl(id, codeLine, method4);
									break;
								case INVOKE_INTERFACE_RANGE:
									DexMethodReference method5 = initializeMethod(instruction);
									regRangeInst = new InvokeInterfaceRangeInstructionImpl(id, codeLine, method5);
									break;
							}

							// if all the above failed, then there is something wrong
							if (regRangeInst != null)
							{
								// Only a matched range opcode reaches this call, so the cast
								// inside initializeRegisterRangeInstruction matches the dexlib
								// instruction's format.
								initializeRegisterRangeInstruction(regRangeInst, instruction);
								impl = regRangeInst;
							}
							else
								throw new RuntimeException("Encountered an invalid opcode while converting an instruction.");
						}
					}
				}
			}
		}
		// impl is non-null here, since every path that does not assign it ends in the
		// RuntimeException above.
		return impl;
	}
}
