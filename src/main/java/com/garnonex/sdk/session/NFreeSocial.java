/*
 * Abstract contract for a login channel: callers query connection state, the account's channel ID
 * and email, connect (optionally automatically) or disconnect with a callback that receives an
 * NFreeResult, and pass activity results in through onActivityResult.
 */
package com.garnonex.sdk.session;

import android.content.Intent;

import com.garnonex.sdk.NFreeResult;

/**
 * Base of the social channels (NFreeFacebook, NFreeGooglePlus) that NFreeSession drives through
 * GetSocialInstance.
 */
public abstract class NFreeSocial {
	public interface DelegateConnect {
		void onCallbackConnect(NFreeResult eResult);
	}

	public interface DelegateDisconnect {
		void onCallbackDisconnect(NFreeResult eResult);
	}

	public abstract boolean IsConnected();

	public abstract String GetChannelID();

	public abstract String GetEmail();

	public abstract void ConnectToChannel(boolean bAutoConnect, DelegateConnect callback);

	public abstract void DisconnectFromChannel(DelegateDisconnect callback);

	/**
	 * Unlike DisconnectFromChannel, takes no callback, so its outcome is not reported.
	 */
	public abstract void DoDisconnect();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
