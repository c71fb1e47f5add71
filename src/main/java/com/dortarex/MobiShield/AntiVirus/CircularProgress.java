/*
 * A ProgressBar that is made indeterminate in its constructor, so it spins without a progress
 * value; its only constructor is the one used when a layout inflates it.
 */
package com.dortarex.MobiShield.AntiVirus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinner of the scan panel: an indeterminate, circular progress bar.
 */
public class CircularProgress extends ProgressBar {
	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
