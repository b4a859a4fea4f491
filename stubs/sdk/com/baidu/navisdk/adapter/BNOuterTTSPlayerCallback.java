// Stand-in for the Baidu Navigation SDK's com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback (not
// served): the app's outer text-to-speech player that navigation speaks through.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {

	int getTTSState();

	void initTTSPlayer();

	void releaseTTSPlayer();

	int playTTSText(String speech, int bPreempt);

	void pauseTTS();

	void resumeTTS();

	void stopTTS();

	void phoneCalling();

	void phoneHangUp();
}
