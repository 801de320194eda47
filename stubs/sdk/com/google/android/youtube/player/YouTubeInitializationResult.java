// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for
// this project from its callers; not the vendor's code.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
