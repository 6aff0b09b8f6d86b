/*
 * Robolectric tests of the analysis progress screen. They cover certification on the device or on
 * the portal, the statuses it passes through, how an outcome or an error is shown, and installing
 * the analysed package. The certify helper opens the policy selection for an app and records every
 * status that the app's AnalysisStatus reports to its observers. It then runs the analysis and
 * checks the final screen. Results are read from the current app in AppList, so each call looks
 * only at the app it just selected.
 */
package cassandra.client.UI.proofprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cassandra.client.PortalApp;
import cassandra.client.R;
import cassandra.client.Steps;
import cassandra.client.UI.policyselection.PolicySelectionActivity;
import cassandra.client.model.AnalysisStatus;
import cassandra.client.model.AnalysisStatus.PolicyStatus;
import cassandra.client.model.App;
import cassandra.client.model.AppList;
import cassandra.client.model.ErrorCode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ProofProgressActivityTest {
	@Rule
	public PortalApp app = new PortalApp();

	/**
	 * Certifies the app and checks the final status, its text, the verified or the error sign, and
	 * whether details are offered; returns the states it went through.
	 */
	private List<PolicyStatus> certify(int id, boolean onDevice, PolicyStatus status, int text, boolean details) {
		PolicySelectionActivity selection = Steps.policySelection(app, id, onDevice);
		AnalysisStatus analysisStatus = AppList.getCurrentApp().getVerificationStatus();
		List<PolicyStatus> states = new ArrayList<>();
		// The observer is added before the analysis starts, so the list holds every reported
		// status from the first one on, in order.
		analysisStatus.addObserver((observable, argument) -> states.add(analysisStatus.getStatus()));
		ProofProgressActivity progress = Steps.analyse(selection);
		assertEquals(status, analysisStatus.getStatus());
		assertEquals(progress.getString(text), Steps.text(progress, R.id.cp_Statustext));
		// Only CERTIFIED shows the verified sign; every other final status shows the error sign
		// instead.
		boolean verified = status == PolicyStatus.CERTIFIED;
		assertEquals(verified, progress.findViewById(R.id.cp_Verified).getVisibility() == View.VISIBLE);
		assertEquals(!verified, progress.findViewById(R.id.cp_Error).getVisibility() == View.VISIBLE);
		assertEquals(details, progress.findViewById(R.id.cp_ShowDetails).getVisibility() == View.VISIBLE);
		return states;
	}

	@Test
	public void certifiesOnTheDeviceWithEitherModule() {
		// On the device each status is reported exactly once: waiting, downloading the app,
		// certifying, then certified.
		assertEquals(List.of(PolicyStatus.WAITING, PolicyStatus.DOWNLOADING_APP, PolicyStatus.CERTIFYING, PolicyStatus.CERTIFIED),
				certify(2, true, PolicyStatus.CERTIFIED, R.string.noDataflow, false));
		// App 3's analysis fails, and details are offered.
		certify(3, true, PolicyStatus.ANALYSIS_FAILURE, R.string.error_INTERNAL_ANALYSIS_ERROR, true);
		// The certification module setting is changed before app 1 is certified, and that run ends
		// in a certification error.
		Steps.set(R.string.id_certificationModule, "DF");
		certify(1, true, PolicyStatus.CERTIFICATION_ERROR, R.string.error_CERTIFICATION_ERROR, true);
	}

	@Test
	public void certifiesOnThePortal() {
		// the certificate is fetched from the portal and verified on the device
		List<PolicyStatus> states = certify(2, false, PolicyStatus.CERTIFIED, R.string.noDataflow, false);
		// On the portal, certifying is reported right after waiting, before the app is downloaded.
		assertEquals(List.of(PolicyStatus.WAITING, PolicyStatus.CERTIFYING), states.subList(0, 2));
		// lastIndexOf lets CERTIFYING repeat any number of times. After the last one, the app and
		// the certificate are downloaded and then verified.
		assertEquals(List.of(PolicyStatus.DOWNLOADING_APP, PolicyStatus.DOWNLOADING_CERTIFICATE, PolicyStatus.VERIFYING,
				PolicyStatus.CERTIFIED), states.subList(states.lastIndexOf(PolicyStatus.CERTIFYING) + 1, states.size()));
		// the portal sends no problem list, so the error shows in place of details
		certify(3, false, PolicyStatus.ANALYSIS_FAILURE, R.string.error_INTERNAL_ANALYSIS_ERROR, false);
		certify(1, false, PolicyStatus.CERTIFICATION_ERROR, R.string.error_CERTIFICATION_ERROR, true);
		// without certify.php the portal answers an empty page, which ends in an error too
		app.portal.removeContext("/certify.php");
		// The missing page ends as OTHER_ERROR, still with the certification error text and with
		// no details.
		certify(2, false, PolicyStatus.OTHER_ERROR, R.string.error_CERTIFICATION_ERROR, false);
		// The error code records that the portal's answer could not be processed.
		assertEquals(ErrorCode.ANSWER_PROCESSING_ERROR, AppList.getCurrentApp().getVerificationStatus().getError());
	}

	@Test
	public void showsAnErrorWithoutErrorCode() {
		app.open(1);
		// The status is set with no error code, and the screen is built directly without any
		// analysis.
		AppList.getCurrentApp().getVerificationStatus().setStatus(PolicyStatus.OTHER_ERROR);
		ProofProgressActivity progress = Robolectric.buildActivity(ProofProgressActivity.class).setup().get();
		assertEquals("Other error", Steps.text(progress, R.id.cp_Statustext));
		// With no error code, the error text falls back to a fixed message.
		assertEquals("No error message!", Steps.text(progress, R.id.cp_ErrorText));
	}

	@Test
	public void showsTheProgressThenInstalls() throws IOException {
		// Steps.start starts the analysis without waiting for it, so the screen can be checked
		// mid-run.
		ProofProgressActivity progress = Steps.start(Steps.policySelection(app, 2, true));
		Button install = progress.findViewById(R.id.cp_button_install);
		// Install stays disabled and the working sign stays visible while the analysis runs;
		// awaitEnd waits until both change.
		assertFalse(install.isEnabled());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.cp_Working).getVisibility());
		Steps.awaitEnd();
		assertEquals(View.INVISIBLE, progress.findViewById(R.id.cp_Working).getVisibility());
		assertTrue(install.isEnabled());

		// the package is the app's own, as app files are, until the installer is to read it
		Path apk = Paths.get(App.getLocalAppPath(2, false));
		// The permissions are narrowed first, so that widening them later can be seen.
		Files.setPosixFilePermissions(apk, PosixFilePermissions.fromString("rw-------"));
		install.performClick();
		assertEquals(progress.getString(R.string.installing), Steps.text(progress, R.id.cp_Statustext));
		// The installer intent may come later; peeking leaves it for the next call to take.
		PortalApp.waitFor(() -> Intent.ACTION_VIEW.equals(shadowOf(progress).peekNextStartedActivityForResult().intent.getAction()));
		IntentForResult installer = shadowOf(progress).getNextStartedActivityForResult();
		assertEquals("file://" + App.getLocalAppPath(2, false), installer.intent.getDataString());
		// The installer is started for a result with request code 127.
		assertEquals(127, installer.requestCode);
		// others may read it then, but not write it
		PortalApp.waitFor(() -> permissions(apk).contains(PosixFilePermission.OTHERS_READ));
		assertFalse(permissions(apk).contains(PosixFilePermission.OTHERS_WRITE));
	}

	/**
	 * Wraps IOException as unchecked so the method can be called inside the lambda passed to
	 * PortalApp.waitFor.
	 */
	private static Set<PosixFilePermission> permissions(Path file) {
		try {
			return Files.getPosixFilePermissions(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
