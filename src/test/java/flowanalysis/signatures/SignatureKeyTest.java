/*
 * Checks that signature keys survive a toString/fromString round trip. Each rebuilt key must equal
 * the original and find the same HashMap entry, and a context key's call point must resolve back
 * to the very instruction object. The DexWrapper is a dynamic proxy whose handler returns callee
 * for any first argument ending in "m(IJ)" and caller otherwise, whatever interface method is
 * called. So fromString can only resolve these two methods.
 */
package flowanalysis.signatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import data.Code;
import data.DexMethod;
import data.DexWrapper;
import data.instruction.AbstractInstruction;

import flowanalysis.FrameworkProgramPoint;
import flowanalysis.ProgramPoint;
import flowanalysis.SecurityLevel;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import wrapper.DexlibClass;
import wrapper.instruction.basic.NopInstructionImpl;

public class SignatureKeyTest {
    private final DexlibClass clazz = new DexlibClass("Lcom/example/A;");
    private final DexMethod callee = new DexMethod("m(IJ)", clazz, null, null, false, false);
    private final DexMethod caller = new DexMethod("run()", clazz, null, null, false, true);
    /** Resolves "class->method" the way DexlibWrapper.getMethod(String) does. */
    private final DexWrapper dex = (DexWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { DexWrapper.class },
            (proxy, method, args) -> ((String) args[0]).endsWith("m(IJ)") ? callee : caller);

    @Test
    public void keysReadBackFromTheirTextAreEqualAndFindTheSameEntry() throws Exception {
        // Methods and code must be set before the keys are built, because the call point takes
        // caller's second instruction from its code.
        clazz.setMethods(Arrays.asList(callee, caller));
        caller.setCode(new Code(Arrays.<AbstractInstruction>asList(new NopInstructionImpl(0, 1), new NopInstructionImpl(1, 2)), 2, Collections.emptyList()));
        // The trailing null level must also survive the text round trip for the rebuilt keys to
        // compare equal.
        SecurityLevel[] levels = { SecurityLevel.LOW, SecurityLevel.HIGH, SecurityLevel.LOW, null };

        ContextSignatureKey atCall = new ContextSignatureKey(callee, levels,
                new ProgramPoint(caller, caller.getCode().getInstructions().get(1)));
        // Each key gets its own copy of the levels, so equality between keys rests on array
        // contents, not on a shared reference.
        ContextSignatureKey entry = new ContextSignatureKey(callee, levels.clone(), new FrameworkProgramPoint());
        StaticSignatureKey plain = new StaticSignatureKey(callee, levels.clone());

        Map<SignatureKey, String> map = new HashMap<>();
        map.put(atCall, "call");
        map.put(entry, "entry");
        map.put(plain, "static");

        ContextSignatureKey readAtCall = ContextSignatureKey.fromString(atCall.toString(), dex);
        assertEquals(atCall, readAtCall);
        assertSame(caller.getCode().getInstructions().get(1), readAtCall.getCallPoint().getInstruction());
        assertEquals("call", map.get(readAtCall));
        assertEquals("entry", map.get(ContextSignatureKey.fromString(entry.toString(), dex)));
        assertEquals("static", map.get(StaticSignatureKey.fromString(plain.toString(), dex)));
        // Three entries remain: a call-point key, a framework-entry key and a static key for the
        // same method and levels never collide.
        assertEquals(3, map.size());
        // Two separately built FrameworkProgramPoints are equal and hash alike, which the entry
        // key's lookup relies on.
        assertEquals(1, new HashSet<>(Arrays.asList(new FrameworkProgramPoint(), new FrameworkProgramPoint())).size());
    }
}
