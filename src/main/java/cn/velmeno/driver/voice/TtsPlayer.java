/*
 * Speaks navigation prompts through the iFlytek speech synthesizer. As an AMapNaviListener it
 * turns a few navigation events into fixed Chinese phrases, reads out the navigation text it is
 * given, and leaves the other events empty. As a SynthesizerListener it clears ready when speech
 * begins and sets it again on completion. The synthesizer is created either by init or lazily by
 * the first speak. Voice settings are applied only after the engine reports a successful
 * initialisation.
 */
package cn.velmeno.driver.voice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import cn.velmeno.driver.R;

public class TtsPlayer implements AMapNaviListener, SynthesizerListener {

	static final String TAG = TtsPlayer.class.getSimpleName();
	boolean ready = true;

	public static TtsPlayer instance;

	/**
	 * Creates one shared player bound to the first context passed in; any context passed on later
	 * calls is ignored.
	 */
	public static TtsPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new TtsPlayer(context);
		}
		return instance;
	}

	SpeechSynthesizer synthesizer;

	private Context context;
	
	TtsPlayer(Context context) {
		this.context = context;
	}
	
	public void init() {
		// applyVoiceParams runs only from this InitListener and only on a success code; a failure
		// is just logged.
		synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
			@Override
			public void onInit(int code) {
				if (code == ErrorCode.SUCCESS) {
					applyVoiceParams();
				} else {
					Log.d(TAG, "tts init failed!");
				}
			}
		});
	}
	
	public void speak(final String text)  {
		if (synthesizer == null) {
			synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
				@Override
				public void onInit(int code) {
					if (code == ErrorCode.SUCCESS) {
						applyVoiceParams();
						// The first text is spoken from inside onInit, after the voice parameters
						// are set; if initialisation fails, the text is dropped and only a log
						// line remains.
						synthesizer.startSpeaking(text, TtsPlayer.this);
					} else {
						Log.d(TAG, "tts init failed!");
					}
				}
			});
		} else {
			synthesizer.startSpeaking(text, this);
		}
	}

	public void stop() {
		if (synthesizer != null) {
			synthesizer.stopSpeaking();
		}
	}

	public void setReady() {
		this.ready = true;
	}

	/**
	 * Voice name, speed, volume and pitch are read from string resources, so synthesizer must
	 * already have been created.
	 */
	final void applyVoiceParams() {
		synthesizer.setParameter(SpeechConstant.VOICE_NAME, context.getString(R.string.voice));
		synthesizer.setParameter(SpeechConstant.SPEED, context.getString(R.string.speed) + "");
		synthesizer.setParameter(SpeechConstant.VOLUME, context.getString(R.string.volume) + "");
		synthesizer.setParameter(SpeechConstant.PITCH, context.getString(R.string.pitch) + "");
	}

	@Override
	public void onArriveDestination() {
		speak("到达目的地");
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
		
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		speak("路径计算失败，请检查网络或输入参数");
	}

	@Override
	public void onCalculateRouteSuccess() {
		speak("路径计算就绪");
	}

	@Override
	public void onEndEmulatorNavi() {
		speak("导航结束");
	}

	/**
	 * type is not checked, so every prompt text from the navigation engine is spoken.
	 */
	@Override
	public void onGetNavigationText(int type, String text) {
		speak(text);
	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		speak("前方路线拥堵，路线重新规划");
	}

	@Override
	public void onReCalculateRouteForYaw() {
		speak("您已偏航");
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
	
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo incident) {
	
	}

	@Override
	public void showCross(AMapNaviCross cross) {
	
	}

	@Override
	public void hideCross() {
	
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

	}

	@Override
	public void hideLaneInfo() {
	
	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] ids) {

	}

	@Override
	public void notifyParallelRoad(int parallelRoadType) {
	
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	
	}

	@Override
	public void onBufferProgress(int percent, int beg, int end, String info) {

	}

	/**
	 * ready is set whether or not error is null, so an utterance that failed also marks the player
	 * ready.
	 */
	@Override
	public void onCompleted(SpeechError error) {
		this.setReady();
	}

	@Override
	public void onSpeakBegin() {
		this.ready = false;
	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(int percent, int beg, int end) {

	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onEvent(int i, int i1, int i2, Bundle bundle) {

	}

	@Override
	public void onGpsOpenStatus(boolean b) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {

	}
}
