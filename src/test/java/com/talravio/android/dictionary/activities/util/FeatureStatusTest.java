package com.talravio.android.dictionary.activities.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeatureStatusTest
{
	@Test
	public void trimmedOneEnablesAnyOtherTextIsTheDisabledMessage()
	{
		final FeatureStatus enabled = FeatureStatus.fromString(" 1\n");
		assertTrue(enabled.isEnabled());
		assertNull(enabled.getErrorMessage());

		final FeatureStatus disabled = FeatureStatus.fromString("  Not in this region ");
		assertTrue(disabled.isDisabled());
		assertEquals("Not in this region", disabled.getErrorMessage());
		assertFalse(FeatureStatus.fromString("").isEnabled());
	}
}
