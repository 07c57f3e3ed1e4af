/*
 * Models a feature as either enabled or disabled with a message. fromString trims its input; "1"
 * gives an enabled status, and any other text becomes the message of a disabled one. The enabled
 * status reports a null message, while the disabled one always holds a non-null message.
 */
package com.talravio.android.dictionary.activities.util;

/**
 * Indicates whether a feature is disabled, and if so, why.
 */
public abstract class FeatureStatus
{

	private static class DisabledFeatureStatus extends FeatureStatus
	{
		private final String message;

		/**
		 * @param message 
		 * 			non-null error message to present to user indicating why
		 * 			feature is disabled
		 */
		public DisabledFeatureStatus(final String message)
		{
			if (message == null)
			{
				throw new NullPointerException("message is null");
			}
			this.message = message;
		}

		@Override
		public String getErrorMessage()
		{
			return this.message;
		}

		@Override
		public boolean isEnabled()
		{
			return false;
		}
	}

	private static class EnabledFeatureStatus extends FeatureStatus
	{
		public EnabledFeatureStatus()
		{

		}

		@Override
		public String getErrorMessage()
		{
			return null;
		}

		@Override
		public boolean isEnabled()
		{
			return true;
		}
	}

	public abstract String getErrorMessage();

	public abstract boolean isEnabled();

	public final boolean isDisabled()
	{
		return !isEnabled();
	}

	/**
	 * status must be non-null; e.g. " 1 " is enabled, and " off " gives a disabled status with
	 * message "off".
	 */
	public static FeatureStatus fromString(final String status)
	{
		final String trimmed = status.trim();
		if (trimmed.equals("1"))
		{
			return FeatureStatus.enabled();
		}
		else
		{
			return new DisabledFeatureStatus(trimmed);
		}
	}

	/**
	 * Returns a new instance on every call.
	 */
	public static EnabledFeatureStatus enabled()
	{
		return new EnabledFeatureStatus();
	}
}
