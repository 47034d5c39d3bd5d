/*
 * Keeps one process-wide text-to-speech engine and speaks Chinese text through it. The engine
 * starts asynchronously, so speak stores the latest text until onInit reports success and then
 * plays it. A new engine is built whenever the given context's application context differs from
 * the one the instance holds.
 */
package cn.wl01.car.common.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报(TextToSpeech)。引擎初始化完成前要播的文字先记下，初始化成功后播出
 */
@SuppressWarnings("deprecation")
public class SpeechUtils implements TextToSpeech.OnInitListener {
	private static SpeechUtils instance;

	private Context appContext;
	private TextToSpeech tts;
	private boolean ready = false;
	/**
	 * Holds only the most recent text; each call before the engine is ready overwrites the
	 * previous one.
	 */
	private String pending;

	private SpeechUtils(Context appContext) {
		this.appContext = appContext;
		tts = new TextToSpeech(appContext, this);
	}

	/**
	 * 应用上下文变了(应用重建)时重新创建引擎
	 */
	public static synchronized SpeechUtils getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new SpeechUtils(app);
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		// On failure ready stays false, so later speak calls only keep replacing pending.
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
			ready = true;
			if (pending != null) {
				speak(pending);
				pending = null;
			}
		}
	}

	/**
	 * 播报文字，打断正在播的内容
	 */
	public void speak(String text) {
		if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			pending = text;
		}
	}
}
