package com.welvivan.media;

/**
 * Callbacks of AudioPlayerService to its one client (the audio player screen), on the main thread.
 */
public interface AudioPlayerServiceInterface {
	/**
	 * Each method signals one change of the player's state and passes nothing else.
	 */
	public void onPlayerPlayLoading();
	public void onPlayerPlaySuccess();
	public void onPlayerPlayCompletion();
	public void onPlayerPlaySeeking();
	public void onPlayerPlayError();
	public void onPlayerPlayPause();
	public void onPlayerPlayStop();
}
