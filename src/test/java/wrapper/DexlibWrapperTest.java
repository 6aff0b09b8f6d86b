/*
 * Loads an app assembled from smali sources, together with the Android framework jar, through
 * DexlibWrapper, once for the whole class. It checks that classes, methods, fields, instructions,
 * branch targets, line values, exception handlers, the type hierarchy and the string and URI
 * propagation analyses come out as the smali defines them. All tests share the static dex, so none
 * of them should change it. The expected indices, registers and lines are tied to the smali files,
 * so editing those files means updating these lists.
 */
package wrapper;

import static data.instruction.AbstractOpcode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import data.Code;
import data.DexClass;
import data.DexMethod;
import data.ExceptionHandler;
import data.Hierarchy;
import data.instruction.AbstractInstruction;
import data.instruction.FieldAccessInstruction;
import data.instruction.FiveRegisterInstruction;
import data.instruction.InvokeInstruction;
import data.instruction.RegisterRangeInstruction;
import data.instruction.ThreeRegisterInstruction;
import data.instruction.array.FilledNewArrayInstruction;
import data.instruction.array.FilledNewArrayRangeInstruction;
import data.instruction.object.ConstStringInstruction;
import data.types.ArrayType;
import data.types.ClassType;
import data.types.PrimitiveType;
import unsorted.StringPropagationAnalysis;
import unsorted.UriPropagationAnalysis;

/** Loads the smali app of src/test/smali, assembled by the build, with the framework jar. */
public class DexlibWrapperTest {

    private static final String SAMPLE = "Lcom/example/wrappertest/Sample;";

    private static DexlibWrapper dex;

    @BeforeClass
    public static void load() {
        // Both files must exist under target before the tests run. The jar supplies the framework
        // classes that the hierarchy and framework tests resolve.
        dex = new DexlibWrapper(new File("target/wrapper-test.apk"), new File("target/android.jar"));
    }

    /**
     * Compares instructions by id rather than by object, so the expected target lists can be
     * written as plain numbers.
     */
    private static List<Object> ids(List<AbstractInstruction> instructions) {
        return instructions.stream().map(AbstractInstruction::getId).collect(Collectors.toList());
    }

    @Test
    public void classesComeOutAsTheSmaliSays() {
        DexClass sample = dex.getClass(SAMPLE), shape = dex.getClass("Lcom/example/wrappertest/Shape;");
        // Only the two app classes count as application classes; classes from the jar are left
        // out, as the last test also checks for SmsManager.
        assertEquals(Set.of(sample, shape), dex.getApplicationClasses());
        assertEquals("Ljava/lang/Object;", sample.getSuperClass().getName());
        assertEquals(List.of(shape), List.copyOf(sample.getInterfaces()));
        assertFalse(sample.isInterface() || sample.isInFramework());
        assertTrue(shape.isInterface() && shape.getMethod("area()").isAbstract());
        // Method names carry the parameter descriptor but not the return type, as in "fill([I[I)".
        // The list is compared in order, so getMethods must keep a fixed order.
        assertEquals(List.of("<init>()", "fill([I[I)", "sum(IIIII)", "uris()", "area()", "compute(I)"),
                sample.getMethods().stream().map(m -> m.getName()).collect(Collectors.toList()));
        assertTrue(sample.getMethod("sum(IIIII)").isStatic());
        assertFalse(sample.getMethod("compute(I)").isStatic() || sample.getMethod("compute(I)").isAbstract());
        assertEquals(List.of("count", "total", "label"),
                sample.getFields().stream().map(f -> f.getName()).collect(Collectors.toList()));
    }

    @Test
    public void codeComesOutAsTheSmaliSays() {
        Code code = dex.getMethod(SAMPLE, "compute(I)").getCode();
        List<AbstractInstruction> instructions = code.getInstructions();
        assertEquals(8, code.getNumRegisters());
        // The 32 entries fix the indices used below: 2 is the IF_TESTZ, 3 the SWITCH, 10 the AGET,
        // 13 and 14 the two static invokes, 15 a GOTO, 16 the INVOKE_VIRTUAL and 23 the
        // MOVE_EXCEPTION.
        assertEquals(List.of(CONST_STRING, SPUT, IF_TESTZ, SWITCH, CONST, RETURN, CONST, NEW_ARRAY, FILL_ARRAY_DATA,
                ARRAY_LENGTH, AGET, BINOP, IPUT, INVOKE_STATIC, INVOKE_STATIC_RANGE, GOTO, INVOKE_VIRTUAL, MOVE_RESULT,
                IGET_WIDE, UNOP_WIDET, BINOP_2ADDR_WIDE, IPUT_WIDE, GOTO, MOVE_EXCEPTION, NEW_INSTANCE, INVOKE_DIRECT,
                INSTANCE_OF, CHECK_CAST, CONST_CLASS, IGET, RETURN, NOP),
                instructions.stream().map(AbstractInstruction::getAbstractOpcode).collect(Collectors.toList()));
        // getTargets lists only jump destinations, not the fall-through. The if at index 2 would
        // fall to 3 but lists only 4, the switch lists its cases 6 and 16, and the GOTO at 15
        // jumps to 29, past the handler block at 23.
        assertEquals(List.of(4), ids(instructions.get(2).getTargets()));
        assertEquals(List.of(6, 16), ids(instructions.get(3).getTargets()));
        assertEquals(List.of(29), ids(instructions.get(15).getTargets()));
        assertEquals(List.of(20, 21, 22, 24, 30, 40, 50, 60), List.of(instructions.get(0).getCodeLine(),
                instructions.get(2).getCodeLine(), instructions.get(3).getCodeLine(), instructions.get(4).getCodeLine(),
                instructions.get(6).getCodeLine(), instructions.get(16).getCodeLine(),
                instructions.get(23).getCodeLine(), instructions.get(29).getCodeLine()));

        assertEquals("compute", ((ConstStringInstruction) instructions.get(0)).getValue());
        ThreeRegisterInstruction aget = (ThreeRegisterInstruction) instructions.get(10);
        // For aget v4, v2, v7, A is the destination, B the array and C the index.
        assertEquals(List.of(4, 2, 7), List.of(aget.getRegisterA(), aget.getRegisterB(), aget.getRegisterC()));
        assertEquals(SAMPLE + "->count", ((FieldAccessInstruction) instructions.get(12)).getField().toString());
        FiveRegisterInstruction invoke = (FiveRegisterInstruction) instructions.get(13);
        // The five-register invoke holds v1 to v5 in A to E, in argument order.
        assertEquals(List.of(5, 1, 2, 3, 4, 5), List.of(invoke.getNumRegisters(), invoke.getRegisterA(),
                invoke.getRegisterB(), invoke.getRegisterC(), invoke.getRegisterD(), invoke.getRegisterE()));
        assertEquals(SAMPLE + "->sum(IIIII)", ((InvokeInstruction) invoke).getMethod().toString());
        RegisterRangeInstruction range = (RegisterRangeInstruction) instructions.get(14);
        // The range invoke starts at v1 and spans five registers, v1 to v5.
        assertEquals(List.of(1, 5), List.of(range.getStartRegister(), range.getNumRegisters()));
        assertEquals(SAMPLE + "->area()", ((InvokeInstruction) instructions.get(16)).getMethod().toString());

        // The catch-all handler of the same range comes after the typed one and catches any Throwable.
        assertEquals(2, code.getExceptionHandlers().size());
        // Both handlers cover instructions 16 to 21 and jump to 23, the MOVE_EXCEPTION; they
        // differ only in the exception type.
        for (ExceptionHandler handler : code.getExceptionHandlers())
            assertEquals(List.of(16, 21, 23), List.of(handler.getFirstInstruction().getId(),
                    handler.getLastInstruction().getId(), handler.getHandler().getId()));
        assertEquals(List.of("Ljava/lang/ArithmeticException;", "Ljava/lang/Throwable;"), code.getExceptionHandlers().stream()
                .map(handler -> handler.getException().getDexClass().getName()).collect(Collectors.toList()));

        // -1 marks an instruction without line information, as at the start of sum(IIIII).
        assertEquals(-1, dex.getMethod(SAMPLE, "sum(IIIII)").getCode().getInstructions().get(0).getCodeLine());
    }

    @Test
    public void filledNewArraysKeepTheirTypeAndLine() {
        List<AbstractInstruction> instructions = dex.getMethod(SAMPLE, "fill([I[I)").getCode().getInstructions();
        // The element type is the primitive itself, not an int array: the dimension counts every
        // bracket, so this type has dimension 2.
        ArrayType ints = (ArrayType) ((FilledNewArrayInstruction) instructions.get(0)).getArrayType();
        assertEquals(2, ints.getDimension());
        assertTrue(ints.getElementType() instanceof PrimitiveType);
        ArrayType objects = (ArrayType) ((FilledNewArrayRangeInstruction) instructions.get(1)).getArrayType();
        assertEquals(1, objects.getDimension());
        assertEquals("Ljava/lang/Object;", ((ClassType) objects.getElementType()).getDexClass().getName());
        // Line 100 is too far for one special opcode, so the debug info advances the line first.
        assertEquals(List.of(80, 100), List.of(instructions.get(0).getCodeLine(), instructions.get(1).getCodeLine()));
    }

    @Test
    public void theHierarchyMergesAnInterfaceWithItsImplementerAndAClassWithAnArray() {
        Hierarchy hierarchy = dex.getHierarchy();
        ClassType shape = dex.getClassType("Lcom/example/wrappertest/Shape;"), sample = dex.getClassType(SAMPLE);
        // Sample implements Shape, so the two merge to the interface in either argument order.
        assertSame(shape, hierarchy.merge(shape, sample));
        assertSame(shape, hierarchy.merge(sample, shape));
        // String and a one-dimensional primitive array share only Object. The merge returns the
        // very instance that getClassType gives for Object.
        assertSame(dex.getClassType("Ljava/lang/Object;"),
                hierarchy.merge(dex.getClassType("Ljava/lang/String;"), new ArrayType(new PrimitiveType(), 1)));
    }

    @Test
    public void uriAnalysisKnowsTheFrameworkUrisAndAppendsPaths() {
        DexMethod method = dex.getMethod(SAMPLE, "uris()");
        List<AbstractInstruction> instructions = method.getCode().getInstructions();
        UriPropagationAnalysis uris = new UriPropagationAnalysis(dex, method, Set.of("filter"));
        // Both URIs are read at the method's last instruction, from registers 0 and 1.
        AbstractInstruction ret = instructions.get(instructions.size() - 1);
        assertEquals(Set.of("content://com.android.contacts/data/emails"), uris.getUris(ret, 0));
        // Register 1's value is a framework contacts URI with "filter" appended as a path segment,
        // so the analysis has to know the base URI and follow the append.
        assertEquals(Set.of("content://com.android.contacts/contacts/filter"), uris.getUris(ret, 1));
        // The wide framework field read over the string holds neither a string nor a URI, and its
        // move carries that on.
        assertEquals(Set.of(), uris.getUris(instructions.get(3), 2));
        assertEquals(Set.of(), new StringPropagationAnalysis(dex, method, Set.of("filter")).getStrings(instructions.get(3), 2));
    }

    @Test
    public void frameworkClassesResolveFromTheJar() {
        // SmsManager comes from the jar. It is a framework class, not an interface, and not an
        // application class.
        DexClass sms = dex.getClass("Landroid/telephony/SmsManager;");
        assertTrue(sms.isInFramework() && !sms.isInterface());
        assertTrue(sms.getMethod("getDefault()").isStatic());
        assertFalse(sms.getMethod("sendTextMessage(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                + "Landroid/app/PendingIntent;Landroid/app/PendingIntent;)").isStatic());
        assertFalse(dex.getClass("Ljava/lang/Object;").hasSuperClass());
        assertEquals("Ljava/lang/Object;", sms.getSuperClass().getName());
        DexClass runnable = dex.getClass("Ljava/lang/Runnable;");
        assertTrue(runnable.isInterface() && runnable.getMethod("run()").isAbstract());
        // The DexClass that getClass returns for List must equal the one in ArrayList's interface
        // set, so interfaces resolve to the same classes across the jar.
        assertTrue(dex.getClass("Ljava/util/ArrayList;").getInterfaces().contains(dex.getClass("Ljava/util/List;")));
        assertFalse(dex.getApplicationClasses().contains(sms));
    }
}
