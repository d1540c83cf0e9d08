/*
 * Connects the app to Facebook as one login channel of the session layer, through a single lazily
 * created instance. Initialize sets up the Facebook SDK, one shared CallbackManager, a token
 * tracker, and the share and invite dialogs. It must run before anything else, and
 * ConnectToChannel calls it itself. Connecting signs in, either interactively or with the cached
 * token, then asks the Graph "me" node for id, name and email and keeps them in fields that the
 * getters read. Friend and inviter lists come from Graph queries, and their Facebook IDs are then
 * mapped to player IDs by the SDK's own API server. Results from the login and the dialogs arrive
 * only after the host activity passes its results to onActivityResult.
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFreeFacebook extends NFreeSocial
{
    /**
     * Returns the one shared instance. The holder class is loaded, and the instance created, only
     * on the first call.
     */
    public static NFreeFacebook GetInstance()
	{
		return NFreeFaceBookHolder.Instance;
	}

	public interface DelegateRequestGameFriends{
		void onCallback(NFreeResult eResult,List<NFreeFacebookProfile> kList);
	}

	public interface DelegateRequestInviters{
		void onCallback(NFreeResult eResult,List<NFreeFacebookProfile> kList);
	}

	public interface DelegateRequestInviteFriends{
		void onCallback(NFreeResult eResult);
	}

	public interface DelegatePostStatusUpdate{
		void onCallback(NFreeResult eResult);
	}

	/**
	 * The name map passed in comes back unchanged next to the result, so the caller can look up
	 * display names by Facebook ID.
	 */
	public interface DelegateRequestNFreeFacebookProfilesWithID{
		void onCallback(NFreeResult eResult, Map<String,String> facebookNameMap,List<NFreeFacebookProfile> kList);
	}

	public interface DelegateRequestMyProfile{
		void onCallback(NFreeResult eResult,NFreeFacebookProfile kProfile);
	}

	/**
	 * Immutable value pairing a player ID with a Facebook account ID and display name. For friends
	 * and inviters the player ID comes from the API server; for the own profile it comes from the
	 * session.
	 */
	public static class NFreeFacebookProfile
	{
		private String playerID;
		private String facebookID;
		private String userName;

		public NFreeFacebookProfile(String playerID, String facebookID, String userName){
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.userName = userName;
		}

		public String GetPlayerID(){
			return playerID;
		}

		public String GetFacebookID(){
			return facebookID;
		}

		public String GetUserName(){
			return userName;
		}
	}



	///Flag Area
	public static final int RC_FACEBOOK = 64206;
	/**
	 * onActivityResult forwards only these two request codes to the callback manager and ignores
	 * every other code.
	 */
	public static final int RC_FACEBOOK_CALLBACK = 64213;

	/**
	 * Set once by Initialize so that the SDK setup, the tracker and the dialog registration happen
	 * only once per process.
	 */
	boolean mInitialized = false;
	boolean mIsConnected = false;

	/**
	 * Filled from the Graph "id" field together with mOriginalChannelID, and reset to "" on
	 * disconnect; GetChannelID hides it while not connected.
	 */
	String mChannelID = "";
	String mOriginalChannelID = ""; //페이스북 callback != playerID		(수정필요)
	String mEmail = "";
	String mUserName = ""; //페이스북 callback 용 (mChannelID 대신 사용) (수정필요)

	/**
	 * One manager shared by login, share and invite; without it onActivityResult has nowhere to
	 * send results, so Initialize must have run first.
	 */
	CallbackManager mCallbackManager;
	AccessTokenTracker mAccessTokenTracker;
	/**
	 * Written by the token tracker on every change, including null, and by disconnect.
	 * ProcessAutoConnect reads it to decide whether the cached token can be used.
	 */
	AccessToken mAccessToken;

	ShareDialog mShareDlg;
	AppInviteDialog mInviteDlg;
	private List<String> mFacebookPermissions = new ArrayList<String>();

	/**
	 * Each holds at most one pending caller. A newer request overwrites the older one, whose
	 * result is then never delivered; each dialog callback clears its field after reporting.
	 */
	DelegateRequestInviteFriends mCallbackInviteFriends;
	DelegatePostStatusUpdate mCallbackPostStatusUpdate;

	//Inheritance
	public NFreeFacebook(){

	}

	@Override
	public boolean IsConnected(){
		return mIsConnected;
	}

	@Override
	public String GetChannelID(){
		// Returns "" rather than a stale ID while no connection is marked.
		return mIsConnected == true ? mChannelID : "";
	}

	@Override
	public String GetEmail(){
		return mEmail;
	}

	//method
	public void Initialize(){
		// Runs only on the first call, and the dialogs bind to whichever activity the session
		// returns at that moment.
		if(mInitialized == false){
			FacebookSdk.sdkInitialize(NFreeSession.GetApplicationContext());
			AppEventsLogger.activateApp(NFreeSession.GetApplicationContext());

			//Faecbook App Link 초기화용, 여기서 할 것인가에 밝혀야 함
			AppLinkData.fetchDeferredAppLinkData(NFreeSession.GetApplicationContext(),
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

						}
					});

			//Initialize CallbackManager
			mCallbackManager = CallbackManager.Factory.create();

			// A null or expired token is still stored in mAccessToken, but only a live token is
			// pushed back as the SDK's current token.
			mAccessTokenTracker = new AccessTokenTracker(){

				@Override
				protected void onCurrentAccessTokenChanged(
						AccessToken oldAccessToken,
						AccessToken currentAccessToken) {

					mAccessToken = currentAccessToken;
					if(mAccessToken != null && mAccessToken.isExpired() == false)
					{
						NFreeLog.v("NFreeSDK", "NFreeBook Set AccessToken => " + currentAccessToken);
						AccessToken.setCurrentAccessToken(mAccessToken);
					}
				}};

			//ShareDialog
			mShareDlg = new ShareDialog(NFreeSession.GetActivity());
			// Each outcome is reported once and the stored callback is then cleared, so a late
			// duplicate event reaches nobody.
			mShareDlg.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					if(mCallbackPostStatusUpdate != null)
						mCallbackPostStatusUpdate.onCallback(NFreeResult.SUCCESS);
					mCallbackPostStatusUpdate = null;
					NFreeLog.d("NFreeSDK", "Facebook ShareDialog onSuccess");
				}

				@Override
				public void onCancel() {
					if(mCallbackPostStatusUpdate != null)
						mCallbackPostStatusUpdate.onCallback(NFreeResult.USER_CANCELED);
					mCallbackPostStatusUpdate = null;
					NFreeLog.d("NFreeSDK", "Facebook ShareDialog onCancel");
				}

				@Override
				public void onError(FacebookException error) {
					if(mCallbackPostStatusUpdate != null)
						mCallbackPostStatusUpdate.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);
					mCallbackPostStatusUpdate = null;
					NFreeLog.d("NFreeSDK", "Facebook ShareDialog onError => " + error.getMessage());
				}
			});

			//FB Invite
			mInviteDlg = new AppInviteDialog(NFreeSession.GetActivity());
			// Same one-shot pattern as the share dialog, using mCallbackInviteFriends set by
			// RequestInviteFriends.
			mInviteDlg.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {

				@Override
				public void onCancel() {
					if(mCallbackInviteFriends != null)
						mCallbackInviteFriends.onCallback(NFreeResult.USER_CANCELED);
					NFreeLog.d("NFreeSDK", "Facebook Invite Cancel");
					mCallbackInviteFriends = null;
				}

				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					if(mCallbackInviteFriends != null)
						mCallbackInviteFriends.onCallback(NFreeResult.SUCCESS);
					NFreeLog.d("NFreeSDK", "Facebook Invite Success => " + result.toString());
					mCallbackInviteFriends = null;
				}

				@Override
				public void onError(FacebookException error) {
					if(mCallbackInviteFriends != null)
						mCallbackInviteFriends.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);
					NFreeLog.d("NFreeSDK", "Facebook Invite Error => " + error.getLocalizedMessage() + "," + error.getMessage());
					mCallbackInviteFriends = null;
				}

			});

			NFreeLog.i("NFreeSDK", "NFreeFacebook Initialize");

			mInitialized = true;
		}
	}

	/**
	 * Builds the "me" request first so that both branches below share the same completion handler.
	 * On a Graph error the caller gets FACEBOOK_SERVICE_ERROR.
	 */
	void ProcessAutoConnect(final DelegateConnect callback){

		//Get Account Information.
		final GraphRequest request = GraphRequest.newMeRequest(
				mAccessToken,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						if (response.getError() != null) {
							NFreeLog.e("NFreeSDK", "ReqUserLoginByToken : " + response.getError().toString());

							if(callback != null)
								callback.onCallbackConnect(NFreeResult.FACEBOOK_SERVICE_ERROR);
						} else {
							try{


								// A missing name or email becomes "", while a missing id throws
								// and falls into the catch below.
								if(user.has("name") == true){
									mUserName = user.getString("name");
								}else{
									mUserName = "";
								}

								mOriginalChannelID  = user.getString("id");

								if(user.has("email") == true){
									mEmail = user.getString("email");
								}else{
									mEmail = "";
								}

								mChannelID = mOriginalChannelID ;
								NFreeLog.d("NFreeSDK", "ReqUserLoginByToken Success => ChannelID[" + mChannelID + "]");

							}catch(Exception kException){
								// A parse failure is only logged here, and the code after it still
								// marks the connection and reports SUCCESS.
								NFreeLog.d("NFreeSDK", "ReqUserLoginByToken Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
							}

							//Update Data.

							mIsConnected = true;

							if(callback != null)
								callback.onCallbackConnect(NFreeResult.SUCCESS);
						}
					}
				});
		// When there is no token or the token has expired, this falls back to the interactive
		// login, and the profile request runs only when that login succeeds, with the token it gave.
		// Otherwise the login result is handed straight to the caller.
		if(mAccessToken == null || mAccessToken.isExpired() == true)
		{
			ConnectToChannel(false,new DelegateConnect() {
				@Override
				public void onCallbackConnect(NFreeResult eResult) {
					// The interactive login has already filled the profile fields, so this second
					// request fetches them again with the token the login installed before the
					// caller hears SUCCESS.
					if(eResult == NFreeResult.SUCCESS){
						Bundle parameters = new Bundle();
						parameters.putString("fields", "id,name,email");
						request.setParameters(parameters);
						request.setAccessToken(AccessToken.getCurrentAccessToken());
						request.executeAsync();
					}else{
						if(callback != null)
							callback.onCallbackConnect(eResult);
					}
				}
			});
		}else{
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,email");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	@Override
	public void ConnectToChannel(boolean bAutoConnect,final DelegateConnect callback){

		// Calling Initialize here lets callers connect without a separate setup call; the call
		// does nothing after the first time.
		Initialize();

		if(bAutoConnect == true){
			ProcessAutoConnect(callback);
		}else{
			// This handler runs only once the host activity forwards the login's activity result
			// through onActivityResult.
			LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>(){
				@Override
				public void onSuccess(final LoginResult result) {

					//Get Account Information.
					final GraphRequest request = GraphRequest.newMeRequest(
							result.getAccessToken(),
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject user, GraphResponse response) {
									if (response.getError() != null) {
										NFreeLog.e("NFreeSDK", "ReqConnectFacebook : " + response.getError().toString());
										if(callback != null)
											callback.onCallbackConnect(NFreeResult.UNKNOWN);
									} else {

										NFreeLog.i("NFreeSDK", "NFreeFacebook user: " + user.toString());

										//Designate leaving the  activity
										NFreeSession.GetActivity().setResult(Activity.RESULT_OK);
										try{


											if(user.has("name") == true){
												mUserName = user.getString("name");
											}else{
												mUserName = "";
											}

											// If "id" is missing, getString throws and the caller
											// gets JSON_PARSING_FAIL while mIsConnected keeps its
											// earlier value.
											mOriginalChannelID = user.getString("id");

											if(user.has("email") == true){
												mEmail = user.getString("email");
											}else{
												mEmail = "";
											}

											mChannelID = mOriginalChannelID ;
											NFreeLog.d("NFreeSDK", "ReqConnectFacebook Success => ChannelID[" + mChannelID + "]");
											mIsConnected = true;

											if(callback != null)
												callback.onCallbackConnect(NFreeResult.SUCCESS);

										}catch(Exception kException){
											if(callback != null)
												callback.onCallbackConnect(NFreeResult.JSON_PARSING_FAIL);

											NFreeLog.d("NFreeSDK", "ReqConnectFacebook Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
										}
									}

								}
							});
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,name,email");
					request.setParameters(parameters);
					request.executeAsync();
				}

				@Override
				public void onError(FacebookException error) {
					if(callback != null)
						callback.onCallbackConnect(NFreeResult.FACEBOOK_SERVICE_ERROR);

					NFreeLog.e("NFreeSDK", "ReqConnectFacebook Failed => Result[" + NFreeResult.FACEBOOK_SERVICE_ERROR  + "] Msg"+ error.getMessage());
				}

				@Override
				public void onCancel() {
					if(callback != null)
						callback.onCallbackConnect(NFreeResult.USER_CANCELED);
					NFreeLog.d("NFreeSDK","ReqConnectFacebook Failed => Result[" + NFreeResult.USER_CANCELED  + "]");
				}
			});
			// The email permission is requested together with the profile so that the "email"
			// field can be returned by the "me" request.
			LoginManager.getInstance().logInWithReadPermissions(NFreeSession.GetActivity(),
					Arrays.asList("public_profile","email", "user_friends"));
		}
	}

	@Override
	public void DisconnectFromChannel(DelegateDisconnect callback){
		// A disconnect while not connected reports FACEBOOK_NOT_INITIALIZED and leaves all state
		// untouched.
		if(mIsConnected == true){
			LoginManager.getInstance().logOut();
			mIsConnected = false;
			mChannelID = "";
			mOriginalChannelID = "";
			mEmail = "";
			mAccessToken = null;
			if(callback != null)
				callback.onCallbackDisconnect(NFreeResult.SUCCESS);
		}else{
			if(callback != null)
				callback.onCallbackDisconnect(NFreeResult.FACEBOOK_NOT_INITIALIZED);
			return;
		}
	}

	@Override
	public void DoDisconnect(){
		// Unlike DisconnectFromChannel, this logs out and clears the fields whatever the
		// connection state, and reports to no one.
		LoginManager.getInstance().logOut();
		mIsConnected = false;
		mChannelID = "";
		mEmail = "";
		mOriginalChannelID = "";
		mAccessToken = null;
	}

	public void RequestMyProfile(final DelegateRequestMyProfile callback){
		if(IsConnected() == false){
			if(callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED,null);
		}else{
			// Built from cached fields and the session's player ID without any network call, so it
			// returns at once.
			NFreeFacebookProfile pkProfile = new NFreeFacebookProfile(
												NFreeSession.GetInstance().GetPlayerID(),
				                                mOriginalChannelID,
				                                mUserName);
			if(callback != null)
				callback.onCallback(NFreeResult.SUCCESS, pkProfile);
		}

		return;
	}

	public void RequestGameFriends(final DelegateRequestGameFriends callback){
		if(IsConnected() == false){
			if(callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED,null);
		}else{
			final GraphRequest.Callback kCallback = new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {

					if(response.getError() == null){
						// Friends are collected into a map keyed by Facebook ID, so a repeated ID
						// is kept once with its first name. A friend entry with an id but no name
						// throws and ends in JSON_PARSING_FAIL.
						final List<NFreeFacebookProfile> kList = new ArrayList<NFreeFacebookProfile>();
						try{
							final JSONArray kJArray = response.getJSONObject().getJSONArray("data");
							Map<String,String> facebookNameMap = new HashMap<String,String>();
							for(int i=0;i<kJArray.length();++i)
							{
								JSONObject kDataObject = kJArray.getJSONObject(i);
								if(kDataObject.has("id") == true)
								{
									//Get Facebook Account ID
									String szID = kDataObject.getString("id");
									String szName = kDataObject.getString("name");

									//만약 맵에 없는 Item 이라면
									if(facebookNameMap.containsKey(szID) == false)
										facebookNameMap.put(szID,szName);
								}
							}


							//NFreeSDK Server에 ID Key리스트를 보내서 플레이어 아이디 얻는
							RequestFacebookProfilesWithID(facebookNameMap,new DelegateRequestNFreeFacebookProfilesWithID() {
								// The server lookup's status and list go straight to the caller.
								// With no friends, that status is SUCCESS and the list is null.
								@Override
								public void onCallback(NFreeResult eResult,Map<String, String> facebookNameMap, List<NFreeFacebookProfile> kList) {
									if (callback != null)
										callback.onCallback(eResult, kList);
								}
							});
						}catch(JSONException e){
							if(callback != null)
								callback.onCallback(NFreeResult.JSON_PARSING_FAIL,null);
						}
					}else{
						NFreeLog.d("NFreeSDK","NFreeFacebook RequestGameFriends Error => " + response.getError().getErrorMessage());
						if(callback != null)
							callback.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR,null);
					}
				}
			};

			// The Graph request is built and started on the UI thread, and its result arrives
			// through kCallback.
			NFreeSession.GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//GraphRequest -> Get Facebook Account list that
					// Use this APP and I'm connected to each other.
					final Bundle parameters = new Bundle();
					// Asks for up to 5000 friends in one page; only the data array of this one
					// response is read.
					parameters.putString("limit", "5000");
					parameters.putString("fields", "id,name");

					final GraphRequest kRequest = new GraphRequest(
							AccessToken.getCurrentAccessToken(),
							"/me/friends",
							parameters,
							HttpMethod.GET,
							kCallback);

					final GraphRequestBatch kGraphRequestBatch = new GraphRequestBatch(kRequest);
					// The config value is in seconds and the batch expects milliseconds, so a
					// setting of 10 gives a 10000 ms timeout.
					kGraphRequestBatch.setTimeout(NFreeConfig.GetHttpTimeOutSec() * 1000);
					kGraphRequestBatch.executeAsync();
				}
			});
		}
	}

	public void RequestInviteFriends(String szImageURL,String szAppLinkURL,final DelegateRequestInviteFriends callback){
		if(IsConnected() == false){
			if(callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED);
		}else{
		    // Stored before the dialog opens so that the invite callbacks registered in Initialize
		    // can report and clear it.
		    mCallbackInviteFriends = callback;


			if (AppInviteDialog.canShow())
			{
		        AppInviteContent kContent = new AppInviteContent.Builder()
                        .setApplinkUrl(szAppLinkURL)
                        .setPreviewImageUrl(szImageURL)
                        .build();
		        mInviteDlg.show(kContent);
			}
			else
			{
				// No invite dialog on this device: no result will come for the stored callback.
				mCallbackInviteFriends = null;
				if(callback != null)
					callback.onCallback(NFreeResult.FACEBOOK_SERVICE_ERROR);
			}
		}

	}

	public void RequestInviters(final DelegateRequestInviters callback)
	{
		if(IsConnected() == false){
			if(callback != null)
				callback.onCallback(NFreeResult.FACEBOOK_NOT_CONNECTED,null);
		}else{

			final GraphRequest.Callback kCallback = new GraphRequest.Callback() {
				public void onCompleted(GraphResponse response) {

					// A Graph error gives FACEBOOK_RESPONSE_ERROR here, whereas RequestGameFriends
					// uses FACEBOOK_SERVICE_ERROR for the same case.
					if(response.getError() != null){
						if(callback!= null)
							callback.onCallback(NFreeResult.FACEBOOK_RESPONSE_ERROR,null);

					}else{

						NFreeLog.d("NFreeSDK", "Inviters => " + response.toString());

						Map<String,String> facebookNameMap = new HashMap<String,String>();
						try{
							//apprequest
							final JSONArray jArray = response.getJSONObject().getJSONArray("data");
							NFreeLog.d("NFreeSDK", "jArray => " + jArray.toString());

							for(int i=0;i<jArray.length();++i)
							{
								JSONObject dataJsonObject = jArray.getJSONObject(i);
								// Only requests with a sender count; the sender's id and name are
								// taken and duplicates are dropped, so one person who sent two
								// requests appears once.
								if(dataJsonObject.has("from")==true){

									final JSONObject fromJsonObject = dataJsonObject.getJSONObject("from");
									String id = fromJsonObject.getString("id");
									String name = fromJsonObject.getString("name");

									if(!facebookNameMap.containsKey(id))
										facebookNameMap.put(id, name);

								}
							}

							NFreeLog.d("NFreeSDK", "Before facebookNameMap size => " + facebookNameMap.size());


						}catch(JSONException e){
							if(callback!= null)
								callback.onCallback(NFreeResult.JSON_PARSING_FAIL,null);
							// Returning here keeps the server lookup below from running with a
							// partly filled map.
							return;
						}

						// With no senders the map is empty, and the lookup reports SUCCESS with a
						// null list without any HTTP call.
						RequestFacebookProfilesWithID(facebookNameMap,
								new DelegateRequestNFreeFacebookProfilesWithID() {
									@Override
									public void onCallback(
											           NFreeResult eResult,
											           Map<String, String> facebookNameMap,
											           List<NFreeFacebookProfile> kList) {

										NFreeLog.d("NFreeSDK", "RequestFacebookProfilesWithID callback");

										if(callback != null)
											callback.onCallback(eResult,kList);
									}
								});
					}

				}};

			NFreeSession.GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					final Bundle parameters = new Bundle();
					// Reads at most five app requests, so at most five distinct inviters can be
					// returned.
					parameters.putString("fields", "from,message,data");
					parameters.putString("limit", "5");


					final GraphRequest kRequest = new GraphRequest(
							AccessToken.getCurrentAccessToken(),
							"/me/apprequests",
							parameters,
							HttpMethod.GET,
							kCallback);

					final GraphRequestBatch requestBatch = new GraphRequestBatch(kRequest);

					requestBatch.setTimeout(NFreeConfig.GetHttpTimeOutSec() * 1000);
					requestBatch.executeAsync();

				}

			});
		}
	}

	//Post Status Update
	public void RequestPostStatusUpdate(String szTitle,String szDesc,String szPicture,String szLink,final DelegatePostStatusUpdate callback){

		// Stored before the dialog opens so that the share callbacks registered in Initialize can
		// report and clear it. Unlike the other requests, this one does not check IsConnected.
		mCallbackPostStatusUpdate = callback;

		if (ShareDialog.canShow(ShareLinkContent.class))
		{
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentUrl(Uri.parse(szLink))
		            .build();
		    mShareDlg.show(linkContent);
		}
	}

	void RequestFacebookProfilesWithID(
							final Map<String,String> facebookNameMap,
	                        final DelegateRequestNFreeFacebookProfilesWithID callback)
	{
		//SDK Server에 facebookNameMap에 있는 ID들을 보냄
		if(facebookNameMap.size() == 0)
		{
			// An empty map skips the server entirely and reports SUCCESS with a null list, so
			// callers must accept a null list on success.
			if(callback != null)
				callback.onCallback(NFreeResult.SUCCESS,
									facebookNameMap,
									null);
		}
		else
		{
			// HttpUtil takes the URL first and then "name&value" pairs. Here these are the channel
			// type number and the comma-joined Facebook IDs.
			String[] param = new String[3];
			param[0] = NFreeConfig.GetAPIServer() + "channel/inquiries";
			param[1] = "ChannelType&" + NFreeChannel.Facebook.GetChannelNumber();
			param[2] = "ChannelIDList&" + MakeChannelIDListByMap(facebookNameMap);

			NFreeLog.d("NFreeSDK", "ReqFacebookProfilesWithID count => " + facebookNameMap.size());

			HttpUtil.DoRequest(param, new HttpUtil.DelegateHttpResult() {

				@Override
				public void onHttpResult(NFreeResult eResult, String szBuffer)
				{
				    // Any failed HTTP status is reported as HTTP_ERROR, whatever the original
				    // result was.
				    if(eResult != NFreeResult.SUCCESS)
				    {
					    if(callback != null)
					        callback.onCallback(NFreeResult.HTTP_ERROR,
					        					facebookNameMap,
					        					null);

					    return;
				    }

					JSONArray jArray;
					try {
						//수신데이터 : { "ChannelUserList":"[{\"PID\":\"147\",\"CID\":\"1234\"},
						//				{\"PID\":\"148\",\"CID\":\"2468\"}]" };
						String szPlayerIDs = new JSONObject(szBuffer).getString("ChannelUserList");
						List<NFreeFacebookProfile> kListProfiles = new ArrayList<NFreeFacebookProfile>();

						// ChannelUserList holds a string that is itself JSON, so it is parsed a
						// second time as an array.
						jArray = new JSONArray(szPlayerIDs);

						for(int i=0;i<jArray.length();++i){
							final JSONObject jUser = jArray.getJSONObject(i);

							// Entries without CID are skipped, but an entry with CID and no PID
							// throws and loses the whole list to JSON_PARSING_FAIL.
							if(jUser.has("CID") == true){
								//Get Account Information
								String szChannelID 		= jUser.getString("CID");
								String szPlayerID  		= jUser.getString("PID");

								//Put Results
								NFreeFacebookProfile kProfile = new NFreeFacebookProfile(
										                                      szPlayerID,
										                                      szChannelID,
																			  //Channel Map에서 관리되는 User Name
										                                      facebookNameMap.get(szChannelID));

								// The name is looked up by CID, so for the pair PID 5 and CID "77"
								// the profile becomes (5, "77", map.get("77")), and it is null if
								// the server returns an ID that was never sent.
								kListProfiles.add(kProfile);
							}
						}// for(loop json)

						if(callback != null)
							callback.onCallback(NFreeResult.SUCCESS,
								                facebookNameMap,
								                kListProfiles);
						return;
					} catch (Exception e) {
						if(callback != null)
							callback.onCallback(NFreeResult.JSON_PARSING_FAIL,
												facebookNameMap,
												null);
						return;
					}
				}});
		}
	}

	private String MakeChannelIDListByMap(Map<String,String> kMap)
	{
	    // Joins the map's keys with commas, adding none after the last. For three keys it emits
	    // "a,b,c" in the HashMap's own iteration order, and for an empty map it returns "".
	    StringBuffer kChannelIDs = new StringBuffer();
	    int iIndex = 0;
	    for (String szChannelID : kMap.keySet())
	    {
	        kChannelIDs.append(szChannelID);
	        // iIndex counts the keys already written, so the comma is skipped only for the final
	        // key.
	        if(iIndex + 1 < kMap.size())
	            kChannelIDs.append(",");

	        iIndex++;
	    }

	    return kChannelIDs.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The host must call this from its own onActivityResult, or the login, share and invite
		// callbacks never fire.
		if (requestCode == RC_FACEBOOK || requestCode == RC_FACEBOOK_CALLBACK) {
			NFreeLog.v("NFreeSDK","Facebook onActivityResult. requestCode : " + requestCode + ", resultCode : "+ resultCode);
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	//Facebook Holder
    private static class NFreeFaceBookHolder {
        /**
         * Created when the holder class is first loaded, which the JVM does at most once and
         * thread-safely, so no locking is needed.
         */
        static final NFreeFacebook Instance = new NFreeFacebook();
    }
}
