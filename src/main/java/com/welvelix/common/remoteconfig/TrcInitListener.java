package com.welvelix.common.remoteconfig;

public final class TrcInitListener implements RemoteConfig.InitListener {

	final ConfigManager configManager;

	public TrcInitListener(ConfigManager configManager) {
		this.configManager = configManager;
	}

	@Override
	public void onReady() {
		// Initialize RemoteConfigController with the RemoteConfig.
		ConfigManager.LOG.debug("TRC onReady");
		RemoteConfigSource remoteConfigProvider = new RemoteConfigProvider();
		// The parser takes the user random number and the unset value of the provider just
		// created.
		ConfigValueParser valueParser = new ConfigValueParser(configManager.userValues.getUserRandomNumber(), remoteConfigProvider.getUnsetValue());
		// This initializes the singleton, while the values come from the configManager given to
		// this listener.
		ConfigManager.getInstance().initialize(remoteConfigProvider, valueParser, configManager.userValues.getRegion());

		// Notify our caller that configuration is ready.
		configManager.callback.onReady();
	}

	@Override
	public void onConfigChanged() {
		ConfigManager.LOG.debug("TRC onRefresh");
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
