/*
 * Shows alert dialogs on the session activity's UI thread and hands each caller an integer ID at
 * once, before the dialog exists. One shared instance, reached through GetInstance, keeps the ID
 * counter, the button labels and a map from ID to open dialog. A button press reports the ID with
 * Positive or Negative to the caller's callback and removes the map entry. DissmissDialog closes a
 * dialog by looking it up in the same map, and ShowProcess toggles one reusable progress dialog.
 * Every show method returns -1 without showing anything when the session is not created.
 */
package com.garnonex.sdk.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;

import com.garnonex.sdk.session.NFreeSession;

public class NFreeDialog
{
	public interface DelegateDialogResult
	{
		void onCallback(int nID, NFreeDialogResult eResult);
	}

	/**
	 * Created on the first ShowProcess(true) and kept afterwards. Hiding it does not drop it, so
	 * later shows reuse the same dialog.
	 */
	private NFreeProgressBar mProgress = null;
	/**
	 * Last ID handed out. It starts at 0, so the first dialog gets 1, the next 2, and so on; after
	 * 2147483647 calls the counter wraps to negative values.
	 */
	private int mID = 0;
	/**
	 * Filled only by the select and submit methods. Entries leave through a button press or
	 * DissmissDialog, since no cancel or dismiss listener is attached.
	 */
	private SparseArray<AlertDialog> mDialogLists = null;
	/**
	 * The label fields are read when the UI-thread Runnable builds a dialog, not when Show is
	 * called, so a SetLabel in between changes that dialog's buttons.
	 */
	private String mDecideLabel = "Yes";
	private String mCancelLabel = "No";
	private String mCloseLabel = "Close";

	private NFreeDialog()
	{
		mProgress = null;
		mDialogLists = new SparseArray<AlertDialog>();
	}

	/**
	 * Holder idiom: the JVM initialises Instance once, on the first GetInstance call, with no
	 * explicit locking.
	 */
	private static class NFreeDialogHolder
	{
		static final NFreeDialog Instance = new NFreeDialog();
	}

	public int ShowSelectDialog(final String szMessage, final boolean bCancelable, final DelegateDialogResult callback)
	{
		int nID = -1;
		if (false == NFreeSession.IsCreated())
			return nID;

		// The ID is taken on the calling thread and returned before the Runnable runs. Until the
		// dialog is built and stored, DissmissDialog with this ID finds nothing.
		mID++;
		nID = mID;
		final int nFinalID = nID;

		NFreeSession.GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener kPositive = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (callback != null)
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						// The callback runs before the entry is removed, so DissmissDialog called
						// from inside the callback still finds this dialog.
						mDialogLists.delete(nFinalID);
					}
				};
				DialogInterface.OnClickListener kNegative = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (callback != null)
							callback.onCallback(nFinalID, NFreeDialogResult.Negative);
						mDialogLists.delete(nFinalID);
					}
				};
				// This overload uses the plain activity theme, while the other dialogs wrap the
				// activity in the light device-default theme.
				mDialogLists.put(nFinalID, new AlertDialog.Builder(NFreeSession.GetActivity())
					.setMessage(szMessage)
					.setNegativeButton(
							mCancelLabel,
							kNegative)
					.setPositiveButton(
							mDecideLabel,
							kPositive)
					.setCancelable(bCancelable)
					.show());
			}
		});
		return nID;
	}
	/**
	 * Same flow as the untitled overload, plus a title and the light theme.
	 */
	public int ShowSelectDialog(final String szTitle, final String szMessage, final boolean bCancelable, final DelegateDialogResult callback)
	{
		int nID = -1;
		if (false == NFreeSession.IsCreated())
			return nID;

		mID++;
		nID = mID;
		final int nFinalID = nID;

		NFreeSession.GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener kPositive = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (callback != null)
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						mDialogLists.delete(nFinalID);
					}
				};
				DialogInterface.OnClickListener kNegative = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (callback != null)
							callback.onCallback(nFinalID, NFreeDialogResult.Negative);
						mDialogLists.delete(nFinalID);
					}
				};
				mDialogLists.put(nFinalID, new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
				.setTitle(szTitle)
				.setMessage(szMessage)
				.setNegativeButton(
						mCancelLabel,
						kNegative)
				.setPositiveButton(
						mDecideLabel,
						kPositive)
				.setCancelable(bCancelable)
				.show());
			}
		});
		return nID;
	}

	/**
	 * One-button form, so only Positive is ever reported. A non-cancelable dialog stays until that
	 * button is pressed or DissmissDialog closes it.
	 */
	public int ShowSubmitDialog(final String szMessage, final boolean bCancelable, final DelegateDialogResult callback)
	{
		int nID = -1;
		if (false == NFreeSession.IsCreated())
			return nID;

		mID++;
		nID = mID;
		final int nFinalID = nID;

		NFreeSession.GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener kPositive = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (callback != null)
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						mDialogLists.delete(nFinalID);
					}
				};
				mDialogLists.put(nFinalID, new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
					.setMessage(szMessage)
					.setPositiveButton(
							mDecideLabel,
							kPositive)
					.setCancelable(bCancelable)
					.show());
			}
		});
		return nID;
	}
	public int ShowSubmitDialog(final String szTitle, final String szMessage, final boolean bCancelable, final DelegateDialogResult callback)
	{
		int nID = -1;
		if (false == NFreeSession.IsCreated())
			return nID;

		mID++;
		nID = mID;
		final int nFinalID = nID;

		NFreeSession.GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener kPositive = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						if (callback != null)
							callback.onCallback(nFinalID, NFreeDialogResult.Positive);
						mDialogLists.delete(nFinalID);
					}
				};

				mDialogLists.put(nFinalID, new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
					.setTitle(szTitle)
					.setMessage(szMessage)
					.setPositiveButton(
							mDecideLabel,
							kPositive)
					.setCancelable(bCancelable)
					.show());
			}
		});
		return nID;
	}

	/**
	 * The ID is counted and returned but the dialog is never stored, so DissmissDialog cannot
	 * close it.
	 */
	public int ShowCloseDialog(final String szTitle, final String szMessage, final boolean bCancelable)
	{
		int nID = -1;
		if (false == NFreeSession.IsCreated())
			return nID;

		mID++;
		nID = mID;
		NFreeSession.GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener kPositive = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{	
						// Finishing the activity is followed at once by System.exit(0), which ends
						// the whole process, so the button leaves the app rather than just the
						// dialog.
						NFreeSession.GetActivity().finish();
						System.exit(0);
					}
				};
				new AlertDialog.Builder(new ContextThemeWrapper(NFreeSession.GetActivity(), android.R.style.Theme_DeviceDefault_Light))
					.setTitle(szTitle)
					.setMessage(szMessage)
					.setPositiveButton(
							mCloseLabel,
							kPositive)
					.setCancelable(bCancelable)
					.show();
			}
		});

		return nID;
	}

	/**
	 * Works on the map and the dialog directly, with no runOnUiThread, unlike the show methods. An
	 * unknown ID, or one whose dialog is not yet built or already closed, does nothing.
	 */
	public void DissmissDialog(int nID)
	{
		AlertDialog dialog = mDialogLists.get(nID);
		if (dialog != null)
		{
			dialog.dismiss();
			mDialogLists.remove(nID);
		}
	}

	public void SetLabel(String decide, String cancel, String close)
	{
		mDecideLabel = decide;
		mCancelLabel = cancel;
		mCloseLabel = close;
	}

	/**
	 * Returns quietly when there is no activity. Otherwise every read and write of mProgress
	 * happens inside the UI-thread Runnable.
	 */
	public void ShowProcess(final boolean bShow)
	{
		if (NFreeSession.GetActivity() == null)
			return;

		NFreeSession.GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (bShow == true)
				{
					if (mProgress == null)
						mProgress = new NFreeProgressBar();
					mProgress.show();
				}
				else
				{
					if (mProgress != null)
						mProgress.hide();
				}
			}
		});
	}

	public static NFreeDialog GetInstance()
	{
		return NFreeDialogHolder.Instance;
	}
};
