package com.maven.blueplayer;

// Declaration for the aidl tool only; the interface itself is the hand-written IRemoteServiceCallback.java.
interface IRemoteServiceCallback {
	void cannotPlay(int errorNum);
	void setScreen();
	void earphoneChange(boolean isOn);
}
