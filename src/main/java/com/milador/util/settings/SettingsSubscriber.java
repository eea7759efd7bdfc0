package com.milador.util.settings;

/**
 * Implemented by those who want to hear of changed settings.
 * @see com.milador.util.Settings#notifyOnSettingsChange
 */
public interface SettingsSubscriber
{
	/**
	 * Called when one or more of the subscribed settings has changed.
	 * @param eventName The event name given when subscribing.
	 */
	void notifySettingsChanged(String eventName);
}
