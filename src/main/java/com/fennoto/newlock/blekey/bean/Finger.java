package com.fennoto.newlock.blekey.bean;

/**
 * A fingerprint enrolled for the worker.
 */
public class Finger {
	private int fingerprintid;

	public int getFingerprintid() {
		return fingerprintid;
	}
}
