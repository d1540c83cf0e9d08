package com.garnonex.sdk.support;

/**
 * Holds the listener that the SDK views and NFreeUIView report to.
 */
public class NFreeViewManager {
	public interface DelegateShowListener {
		void OnOpened();

		void OnClosed();

		void OnFailed();

		void OnRewarded();
	}
}
