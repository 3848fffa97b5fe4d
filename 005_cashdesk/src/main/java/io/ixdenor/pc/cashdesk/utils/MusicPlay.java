package io.ixdenor.pc.cashdesk.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * 播放一段 wav 提示音：start() 播放一遍，continuousStart() 循环播放直到 continuousStop()。
 * Without a usable sound device or with an unreadable file it prints the cause and stays silent.
 */
public class MusicPlay {

	private final InputStream inputStream;
	private Clip clip;
	private boolean continuous = false;

	public MusicPlay(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Plays the sound once; the sound device is released when it ends.
	 */
	public void start() {
		if (open()) {
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP && !continuous) {
					event.getLine().close();
				}
			});
			clip.start();
		}
	}

	public void continuousStart() {
		if (open()) {
			continuous = true;
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		}
	}

	public void continuousStop() {
		continuous = false;
		if (clip != null) {
			clip.stop();
			clip.close();
		}
	}

	/**
	 * True while the sound plays or loops.
	 */
	public boolean isStillPlaying() {
		return clip != null && clip.isOpen() && (continuous || clip.isRunning());
	}

	private boolean open() {
		if (clip != null) {
			return clip.isOpen();
		}
		try (AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(inputStream))) {
			clip = AudioSystem.getClip();
			clip.open(audio);
			return true;
		} catch (UnsupportedAudioFileException | IOException | LineUnavailableException | IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
