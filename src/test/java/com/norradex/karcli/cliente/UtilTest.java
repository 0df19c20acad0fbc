package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;

import com.norradex.karcli.cliente.helper.Util;

import org.junit.Test;

public class UtilTest {

	@Test
	public void normalizesNationalMobileAndInternationalNumbers() {
		assertEquals("+5491112345678", Util.getNormNum("011 15 1234-5678", true, true));
		assertEquals("+5491115155678", Util.getNormNum("011 15 1515-5678", true, true));
		assertEquals("541112345678", Util.getNormNum("+54 11 1234-5678", false, false));
		assertEquals("5491112345678", Util.getNormNum("1234-5678", false, true));
		assertEquals("+34912345678", Util.getNormNum("0034 912 345 678", true, false));
		assertEquals("", Util.getNormNum("+34 1234 56", true, false));
		assertEquals("", Util.getNormNum("011 1234 567", true, true));
	}
}
