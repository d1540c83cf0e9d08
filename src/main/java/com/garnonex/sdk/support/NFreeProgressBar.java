/*
 * A full-screen translucent dialog whose content is the nfree_progressbar_view layout, with its
 * progress bar made visible in onCreate. The session activity owns its window, so that activity
 * has to exist when it is constructed. NFreeDialog.ShowProcess creates one lazily and reuses it
 * through show and hide.
 */
package com.garnonex.sdk.support;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.garnonex.sdk.session.NFreeSession;

public class NFreeProgressBar extends Dialog
{
	private ProgressBar mProgressBar;

	public NFreeProgressBar()
	{
		super(NFreeSession.GetActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		setContentView(NFreeUtils.GetResourceID("layout", "nfree_progressbar_view"));

		mProgressBar = (ProgressBar) findViewById(NFreeUtils.GetResourceID("id", "nfree_progressbar_view"));
		mProgressBar.setVisibility(View.VISIBLE);
	}
};
