package flowanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;

import flowanalysis.policy.RIFLPolicyImpl;
import flowanalysis.reports.CertificationResult;
import rifl.spec.dalvik.DalvikRIFLReader;

/** The sample apps certified with the IF module against predefined RIFL policies. */
public class RIFLPolicyTest {

    private static CertificationResult certify(int app, String policy) throws Exception {
        SecurityAnalysis analysis = new SecurityAnalysisTest.TestEnvironment(app) {{
            try (InputStream in = new FileInputStream("src/main/assets/RIFL/" + policy)) {
                setPolicy(new RIFLPolicyImpl(new DalvikRIFLReader().readRIFLSpecification(in), getDexFile().getHierarchy()));
            }
        }}.getSecurityAnalysis("IF");
        analysis.certify();
        return analysis.getCertificationResult();
    }

    @Test
    public void aPredefinedPolicyFindsTheForbiddenFlowOnlyWhereItForbidsIt() throws Exception {
        CertificationResult leak = certify(1, "SmsReporter/NoPrivateDataOut.xml");
        assertFalse(leak.isPositive());
        assertEquals(1, leak.getPotentialForbiddenFlows().size());
        assertEquals("Forbidden Flow from \"IMEI\" to \"SMS\".", leak.getPotentialForbiddenFlows().get(0).getShortDescription());

        assertTrue(certify(1, "SmsReporter/SmsAllowed.xml").isPositive());
        assertTrue(certify(2, "DeviceInfo/NoPrivateDataOut.xml").isPositive());
    }
}
