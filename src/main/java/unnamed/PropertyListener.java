package unnamed;

/**
 * This {@link PropertyCallback} simply registers properties with the
 * {@link MidletActivity}.
 *
 */
final class PropertyListener implements PropertyCallback {
	/** The activity that this instance operates with. */
	final MidletActivity host;

	// -----------------------------------------------------------------------
	PropertyListener(final MidletActivity host) {
		this.host = host;
	}

	// -----------------------------------------------------------------------
	@Override
	public void onProperty(final String key, final String value) {
		// A key that appears more than once keeps its last value.
		host.properties.put(key, value);
	}
}
