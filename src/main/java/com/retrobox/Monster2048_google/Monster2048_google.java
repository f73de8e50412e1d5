package com.retrobox.Monster2048_google;

import com.BPApp.MainActivity.MainActivity;

/**
 * The game's launcher activity.
 */
public class Monster2048_google extends MainActivity
{
}
