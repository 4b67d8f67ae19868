package com.welvelix.common.remoteconfig;

public final class FrcInitListener implements FirebaseConfig.Listener {

	final ConfigManager configManager;

	public FrcInitListener(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReady() {
		ConfigManager.LOG.debug("FRC onReady");

		FirebaseConfigApi firebaseConfigApi = new FirebaseConfigApi();
		// FirebaseConfigApi's unset value is always empty, so only the user random number varies
		// the parser here.
		ConfigValueParser valueParser = new ConfigValueParser(configManager.userValues.getUserRandomNumber(), firebaseConfigApi.getUnsetValue());
		// This initializes the singleton with values taken from the configManager given to this
		// listener.
		ConfigManager.getInstance().initialize(firebaseConfigApi, valueParser, configManager.userValues.getRegion());

		configManager.callback.onReady();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRefresh() {
		ConfigManager.LOG.debug("FRC onRefresh");
		// Changes that arrive before initialization are ignored, so onRefresh never precedes
		// onReady.
		if (ConfigManager.getInstance().isReady()) {
			// If data has changed, clear cached values.
			ConfigManager.getInstance().clearCache();

			// Notify our caller that configuration has refreshed.
			configManager.callback.onRefresh();
		}
	}
}
