package com.maven.blueplayer;

// Declaration for the aidl tool only; the interface itself is the hand-written IAlbumArtCallback.java.
interface IAlbumArtCallback {
	void scanComplete();
}
