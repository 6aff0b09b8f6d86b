/*
 * Reads a small RIFL spec from an in-memory XML string and checks how RIFLPolicyWrapper maps a
 * Dalvik parameter to its security domain and its list of categories. param fills in the
 * TelephonyManager package and class, so each case varies only the method and the parameter index.
 */
package rifl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import rifl.spec.Category;
import rifl.spec.SecurityDomain;
import rifl.spec.dalvik.DalvikChannel;
import rifl.spec.dalvik.DalvikParameter;
import rifl.spec.dalvik.DalvikRIFLReader;

public class RIFLPolicyWrapperTest {

	private static DalvikParameter param(String method, String index) {
		DalvikParameter p = new DalvikParameter();
		p.packagename = "android/telephony";
		p.classname = "TelephonyManager";
		p.methodname = method;
		p.paramindex = index;
		return p;
	}

	@Test
	public void givesEachChannelItsDomainAndCategories() throws Exception {
		String xml = "<riflspec><sources>"
				+ "<source domain=\"IMEI\"><parameter package=\"android/telephony\" class=\"TelephonyManager\" method=\"getDeviceId()\" parameter=\"0\"/></source>"
				+ "<source domain=\"BOTTOM\"><parameter package=\"android/telephony\" class=\"TelephonyManager\" method=\"getLine1Number()\" parameter=\"0\"/></source>"
				+ "</sources><domains><domain name=\"BOTTOM\"/><domain name=\"TOP\"/></domains><hierarchy>"
				+ "<category name=\"IMEI\" parent=\"IDS\"/><category name=\"IDS\" parent=\"TOP\"/></hierarchy></riflspec>";
		RIFLPolicyWrapper<DalvikChannel, DalvikChannel> wrapper = new RIFLPolicyWrapper<DalvikChannel, DalvikChannel>(
				new DalvikRIFLReader().readRIFLSpecification(new ByteArrayInputStream(xml.getBytes())));

		DalvikParameter imei = param("getDeviceId()", "0");
		// IMEI is declared as a category, not a domain. Going up the hierarchy IMEI, IDS, TOP, the
		// first declared domain is TOP, and the categories passed on the way come back in that
		// order.
		assertEquals(new SecurityDomain("TOP"), wrapper.getSecurityDomain(imei));
		assertEquals(Arrays.asList(new Category("IMEI"), new Category("IDS")), wrapper.getCategories(imei));

		DalvikParameter line = param("getLine1Number()", "0");
		// BOTTOM is itself a declared domain, so it is the result directly, with no categories.
		// The parsed domain must equal the SecurityDomain.BOTTOM constant.
		assertEquals(SecurityDomain.BOTTOM, wrapper.getSecurityDomain(line));
		assertEquals(Collections.emptyList(), wrapper.getCategories(line));

		DalvikParameter other = param("getDeviceId()", "1");
		// A different index of the same method matches no source: the domain is null, but the
		// category list is empty rather than null.
		assertNull(wrapper.getSecurityDomain(other));
		assertEquals(Collections.emptyList(), wrapper.getCategories(other));
	}
}
