package com.app.library.base;

/** Where an interstitial ad is shown. */
public enum ADInsertScreenType {
	ANSWER
}
