// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for
// this project from its callers; not the vendor's code.
// No video plays: the player's view is a TextView showing the cued video id. Success is reported
// once, when initialize is called on an attached fragment, otherwise when it attaches.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	private YouTubePlayer.OnInitializedListener listener;
	private String videoId = "";
	private TextView videoView;

	private final YouTubePlayer player = new YouTubePlayer() {
		@Override
		public void cueVideo(String id) {
			videoId = id;
			if (videoView != null)
				videoView.setText(id);
		}
	};

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		this.listener = listener;
		if (isAdded())
			reportSuccess();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (listener != null)
			reportSuccess();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		videoView = new TextView(getActivity());
		videoView.setText(videoId);
		return videoView;
	}

	private void reportSuccess() {
		YouTubePlayer.OnInitializedListener l = listener;
		listener = null;
		l.onInitializationSuccess(this, player, false);
	}
}
