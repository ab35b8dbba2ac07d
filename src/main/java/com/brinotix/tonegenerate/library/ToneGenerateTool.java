/*
 * Wraps the native tone generator. toneGenerate() deletes any earlier WAV file in the app's files
 * directory and asks the native library to write a new one there. startMatchCode() then plays that
 * same file, whose path both methods get from getPath(), through a freshly created MediaPlayer.
 * Each time playback completes, a non-null native GetID() result goes to the listener and the
 * player restarts, looping until stopMatchCode() releases it and calls the native Exit().
 */
package com.brinotix.tonegenerate.library;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class ToneGenerateTool {
    /**
     * Replaced on each startMatchCode() and set to null after release, so later calls skip the
     * released player.
     */
    private MediaPlayer musicPlayer = new MediaPlayer();
    private Context context;
	public OnMatchCodeListener listener;

	public void setOnMatchCodeListener(OnMatchCodeListener listener) {
		this.listener = listener;
	}
    
    public ToneGenerateTool(Context context) {
        this.context = context;
    }

    /**
     * 开始发送声波，需要在调用toneGenerate()之后调用。
     */
    public void startMatchCode() {
        File file = new File(getPath());

        // With no generated file, nothing plays and no completion listener is attached.
        if (file.exists()) {

            // Releases any earlier player first, so only one plays the file at a time.
            destroyMediaPlayer();
            createMediaPlayer();
            if (musicPlayer == null) {
                return;
            }

            musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					
					String id = ToneGenerateNative.GetID();
					if (null != id){
						// Needs a listener set through setOnMatchCodeListener before playback
						// completes with an id.
						listener.ServerIDReceiver(id);
					}

	                // Null once stopMatchCode() has run, so the loop restarts only while matching
	                // is active.
	                if (musicPlayer != null) {
	                    musicPlayer.start();
	                }
				}
			});
        }
    }

    /**
     * 停止发送声波。
     */
    public void stopMatchCode() {
        destroyMediaPlayer();

        ToneGenerateNative.Exit();
        
    }

    /**
     * 调用该方法进行生产指定wifi名和密码的声波。
     * @param sid wifi名
     * @param pwd wifi密码
     * @param server_address 服务器地址
     * @return native方法的返回值
     */
    public int toneGenerate(String sid, String pwd,String server_address) {
        File file = new File(getPath());

        if (file.exists()) {
            // Clears the old file so the native call writes the WAV afresh at the same path.
            file.delete();
        }

        return ToneGenerateNative.ToneGenerate(sid, pwd, getPath(),server_address);
    }

    private String getPath() {
        // Same absolute path for generation and playback, so the two stay in step.
        return new File(context.getFilesDir(), "tone_generate.wav").getAbsolutePath();
    }

    private void destroyMediaPlayer() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    private void createMediaPlayer() {
        // MediaPlayer.create returns null on failure, so start() is only called on a created
        // player.
        musicPlayer = MediaPlayer.create(context, Uri.parse(getPath()));
        if (musicPlayer != null) {
            musicPlayer.start();
        }

    }
    
    public interface OnMatchCodeListener{
    	public void ServerIDReceiver(String id);
    }
}
