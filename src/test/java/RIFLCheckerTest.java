/*
 * Runs RIFLChecker.main on a sample specification and on several broken inputs, and checks what it
 * prints. The helper run captures standard output and standard error while main runs, then
 * restores them. The test then checks the printed sections on stdout for a valid file, and the
 * exact error line on stderr for each failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RIFLCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns a pair: index 0 holds what main wrote to stdout and index 1 what it wrote to stderr.
	 */
	private static String[] run(String file) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o));
		System.setErr(new PrintStream(e));
		try {
			RIFLChecker.main(new String[] { file });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	public void printsEveryPartOrTheError() throws Exception {
		String out = run("src/main/assets/RIFL/SmsReporter/NoPrivateDataOut.xml")[0];
		assertTrue(out, out.contains("sources:\n  Landroid/telephony/TelephonyManager;->getDeviceId() parameter 0\n"));
		assertTrue(out, out.contains("sinks:\n  Landroid/telephony/SmsManager;->sendTextMessage("));
		assertTrue(out, out.contains("domains:\n  BOTTOM\n  TOP\n"));
		assertTrue(out, out.contains("Ljava/net/URL;-><init>(Ljava/lang/String;) parameter 1 : INTERNET\n"));
		assertTrue(out, out.contains("  TOP -> IMEI\n"));
		assertTrue(out, out.contains("  BOTTOM -> SMS\n"));
		assertTrue(out, out.contains("flow policy (from -> to):\n  BOTTOM -> BOTTOM\n  BOTTOM -> TOP\n  TOP -> TOP\n"));

		File missing = new File(tmp.getRoot(), "missing.xml");
		// A file that does not exist gives only the file-open message on stderr, with a trailing
		// newline.
		assertEquals(missing + " (No such file or directory)\n", run(missing.getPath())[1]);

		File bad = tmp.newFile("bad.xml");
		// The same temporary file is overwritten for each malformed case, so each run sees only
		// the latest content.
		Files.write(bad.toPath(), "<riflspec><source domain=\"IMEI\"/></riflspec>".getBytes());
		// A source element with a domain but no channel is rejected with this message.
		assertEquals("A source names no channel\n", run(bad.getPath())[1]);
		Files.write(bad.toPath(), "<riflspec><flow from=\"BOTTOM\" to=\"TOP\"/></riflspec>".getBytes());
		// A flow that names domains never declared is reported by its first unknown domain,
		// quoted.
		assertEquals("Undeclared security domain: \"BOTTOM\"\n", run(bad.getPath())[1]);
		Files.write(bad.toPath(), "<riflspec>".getBytes());
		// For an unclosed root element, only the parser's message is matched, by substring rather
		// than by the full stderr text.
		assertTrue(run(bad.getPath())[1].contains("XML document structures must start and end within the same entity."));
	}
}
