/*
 * Holds one SDK session: the host Activity, the player ID stored in PlayerPrefs under
 * "nfree_uuid", the game token and a list of per-channel account IDs. Login is a chain of
 * callbacks: CreateGCM runs first, then SignInSession posts the player ID and app token and
 * refills mChannelList from the reply, then DoChannelAutoLogin checks each channel index in turn
 * before reporting the list. Linking a channel runs ConnectChannel, then the social login, then
 * InquiryChannelUser, which returns a list of options; the caller passes one option to
 * SelectChannel. CreateSession must succeed before ConnectChannel does anything.
 */
package com.garnonex.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.push.NFreeGCM;
import com.garnonex.sdk.utils.HttpUtil;
import com.garnonex.sdk.utils.NFreeLog;
import com.garnonex.sdk.utils.PlayerPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFreeSession
{
	/**
	 * Static, so it holds the result of the last lifecycle call on any instance: OnResume sets it,
	 * and OnPause or OnDestroy clear it.
	 */
	public static boolean IsRunning = false;		// 어플이 실행중인지 확인

	public void OnResume()
	{
		IsRunning = true;
	}
	public void OnPause()
	{
		IsRunning = false;
	}
	public void OnDestroy()
	{
		IsRunning = false;
	}

	/**
	 * Set only by CreateSession; IsCreated and the three context getters check whether it is
	 * non-null.
	 */
	private Activity mActivity;

	public String GetPlayerID() {
		// Empty until MakePlayerID generates an ID or a server reply stores one; ResetSession
		// writes it back to empty.
		return PlayerPrefs.GetString("nfree_uuid", "");
	}
	public String GetGameToken() {
		return mGameToken;
	}

	/**
	 * 채널 별 개별적인 아이디. ex. 페이스북 아이디, 구글플러스 아이디 등.
	 * @param eChannel	채널 타입
	 * @return			채널 별 계정 식별자. 미 연결 또는 저장된 아이디와 다를 시 빈 문자열
	 */
	public String GetChannelID(NFreeChannel eChannel) {
		// A channel with no social helper gives "", and so does a social ID that differs from the
		// saved one: saved "A" with live "B" returns "".
		NFreeSocial kSocial = GetSocialInstance(eChannel);
		if (null == kSocial) {
			return "";
		} else {
			// 저장된 채널 아이디와 소셜에서 가져온 채널 아이디가 일치하는 경우에만 채널 아이디를 반환한다.
			String szSavedChannelID = GetSavedChannelID(eChannel);
			String szSocialChannelID = kSocial.GetChannelID();

			if (!szSavedChannelID.equals(szSocialChannelID)) {
				szSocialChannelID = "";
			}
			return szSocialChannelID;
		}
	}

	/**
	 * 세션에 저장된 채널 별 아이디.
	 * @param eChannel	채널 타입
	 * @return			저장된 채널 아이디. 없으면 빈 문자열
	 */
	public String GetSavedChannelID(NFreeChannel eChannel) {
		// Reads the singleton's list rather than this instance's and returns the first entry whose
		// channel matches.
		if (null == GetInstance().mChannelList) return "";
		for (NFreeChannelInfo kInfo : GetInstance().mChannelList) {
			if (kInfo.channel == eChannel) return kInfo.GetChannelID();
		}
		return "";
	}

	public static boolean IsCreated() {
		// True only after CreateSession has stored a non-null Activity on the singleton.
		return (null != GetInstance() &&
				null != GetInstance().mActivity);
	}

	public static boolean CreateSession(Activity kActivity)
	{
		// Once created, later calls return true and keep the first Activity, even if a different
		// Activity is passed.
		if (!IsCreated()) {
			if (null != GetInstance() && null != kActivity) {
				GetInstance().mActivity = kActivity;
				// Loads and prints the config and initializes the Facebook helper only on the
				// first successful call, in that order.
				NFreeConfig.GetInstance().LoadConfig(kActivity);
				NFreeConfig.GetInstance().print();
				NFreeLog.d("NFreeSDK", "NFreeSDK Initialized");

				NFreeFacebook.GetInstance().Initialize();
			} else {
				NFreeLog.e("NFreeSDK", "Activity is null. init fail");
				return false;
			}
		}

		return true;
	}

	/**
	 * 세션 초기화
	 */
	public static void ResetSession() {
		// Marks the next sign-in as a first run and empties the stored ID so that MakePlayerID
		// generates a new one.
		PlayerPrefs.SetInt("nfree_firstExecute", 1);

		//
		// 세션 클리어
		//
		PlayerPrefs.SetString("nfree_uuid", "");

		// Logs out every listed channel that has a social helper, then empties the list; no server
		// request is made.
		for (NFreeChannelInfo kInfo : GetInstance().mChannelList) {
			NFreeSocial kSocial = GetInstance().GetSocialInstance(kInfo.channel);
			if (kSocial != null) {
				kSocial.DoDisconnect();
			}
		}
		GetInstance().mChannelList.clear();
	}

	/**
	 * 세션 초기화
	 * @param eChannel 새로 연결할 채널 타입
	 * @note	eChannel에 해당하는 채널의 로그인 세션만 유지하고 나머지는 채널의 로그인 세션을 종료한다.
	 */
	public static void ResetSessionForNewConnection(NFreeChannel eChannel) {
		// Same as ResetSession except that eChannel's social login stays connected, so its live
		// channel ID is still there for the new player.
		PlayerPrefs.SetInt("nfree_firstExecute", 1);

		//
		// 세션 클리어
		//
		PlayerPrefs.SetString("nfree_uuid", "");

		for (NFreeChannelInfo kInfo : GetInstance().mChannelList) {
			if (kInfo.GetChannel() != eChannel) {
				NFreeSocial kSocial = GetInstance().GetSocialInstance(kInfo.channel);
				if (kSocial != null) {
					kSocial.DoDisconnect();
				}
			}
		}
		GetInstance().mChannelList.clear();
	}

	public void LoginSession(final DelegateLoginSession callback) {

		// The app token from GCM is sent by SignInSession, so GCM failure ends the login with a
		// null list. On success, sign-in runs with auto-login on.
		NFreeGCM.GetInstance().CreateGCM(
			new NFreeGCM.DeligateCreateGCM() {
				@Override
				public void onCallbackCreateGCM(NFreeResult eResult, String szAppToken) {
					if (NFreeResult.SUCCESS != eResult) {
						callback.onCallbackLoginSession(eResult, null);
					} else {
						NFreeSession.GetInstance().SignInSession(true, callback);
					}
				}
			}
		);
	}

	// 계정을 생성/로그인
	public void SignInSession(final boolean bAutoLogin, final DelegateLoginSession callback) {
		// Defaults to 1, so a fresh install signs in as a first run; it becomes 0 only after a
		// reply parses.
		int nIsFirst = PlayerPrefs.GetInt("nfree_firstExecute", 1);
		final String szPID = MakePlayerID();
		String szAppToken = NFreeGCM.GetInstance().GetAppToken();
		NFreeLog.d("NFreeSDK", "ReqLogin => PlayerID[" + szPID + "]");

		// The list is cleared before the request, so a failed or unparsable sign-in leaves it
		// empty.
		ClearChannelInfo();
		// Parameters are the URL followed by "name&value" entries; OSType is always 0 here.
		String[] params = {
			NFreeConfig.GetAPIServer() + "session/signIn",
			"PlayerID&" + szPID,
			"IsFirstCreated&" + nIsFirst,
			"AppToken&" + szAppToken,
			"OSType&0"
		};

		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				JSONArray jArray;
				NFreeLog.d("NFreeSDK", "ReqSignIn => Result[" + eResult + "]");
				if (eResult != NFreeResult.SUCCESS) {
					if (callback != null) {
						callback.onCallbackLoginSession(eResult, null);
					}
				} else {
					try {
						JSONObject jObject = new JSONObject(szBuffer);
						String szRetPID = jObject.getString("PlayerID");
						// When the server answers with another player ID, that ID replaces the
						// stored one; szPID keeps the ID that was sent.
						if (szPID.compareTo(szRetPID) != 0) {
							PlayerPrefs.SetString("nfree_uuid", szRetPID);
						}
						mGameToken = jObject.getString("GameToken");

						// 채널 정보
						String szChannelInfo = jObject.getString("ChannelInfo");
						jArray = new JSONArray(szChannelInfo);

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jChannel = jArray.getJSONObject(i);
							// Entries without ChannelNum are skipped; UpdateChannelID then drops
							// AppleGameCenter entries, and new entries with an empty ID.
							if (jChannel.has("ChannelNum")) {
								int nChannelNum = jChannel.getInt("ChannelNum");
								String szChannelID = jChannel.getString("ChannelID");

								UpdateChannelID(NFreeChannel.FromInteger(nChannelNum), szChannelID);
							}
						}
						PlayerPrefs.SetInt("nfree_firstExecute", 0);

						//Callback에서 서버연결 정보 전달
						if (bAutoLogin) {
							// Restarts the walk at channel number 0 on each sign-in, because the
							// index is instance state shared with earlier logins.
							mAutoLoginCurChannelIndex = 0;
							DoChannelAutoLogin(callback);
						} else {
							if (callback != null) {
								callback.onCallbackLoginSession(eResult, mChannelList);
							}
						}
					} catch (Exception e) {
						// Any parse error, a missing key included, becomes JSON_PARSING_FAIL, even
						// if the stored player ID was already replaced above.
						if (callback != null) {
							callback.onCallbackLoginSession(NFreeResult.JSON_PARSING_FAIL, null);
						}
					}
				}
			}
		});
	}

	//채널연결 시작
	public void ConnectChannel(NFreeChannel eChannel, NFreeSession.DelegateConnectChannel callback) {
		// Without an Activity the request fails at once with NOT_INITIALIZED and no options.
		if (!IsCreated()) {
			if (callback != null) {
				callback.onCallbackConnectChannel(NFreeResult.NOT_INITIALIZED, null);
			}
			return;
		}

		// 채널 로그인
		switch (eChannel) {
			case Facebook:
				FacebookChannelLogin(callback);
				break;
			case GooglePlus:
				GooglePlusChannelLogin(callback);
				break;
			default:
				callback.onCallbackConnectChannel(NFreeResult.UNKNOWN, null);
				break;
		}
	}

	// 페이스북 채널 로그인을 시도하고 페이스북 채널유저정보를 가져와서 서버로 보냄
	void FacebookChannelLogin(final NFreeSession.DelegateConnectChannel callback) {
		// A failed login is passed on with no options; on success the helper's live channel ID
		// goes to InquiryChannelUser, which answers the callback.
		NFreeFacebook.GetInstance().ConnectToChannel( false, new NFreeSocial.DelegateConnect() {
			@Override
			public void onCallbackConnect(NFreeResult eResult) {
				if (eResult != NFreeResult.SUCCESS) {
					if (callback != null) {
						callback.onCallbackConnectChannel(eResult, null);
					}
				} else {
					InquiryChannelUser(NFreeChannel.Facebook, NFreeFacebook.GetInstance().GetChannelID(), callback);
				}
			}
		});
	}
	void FacebookChannelLogout(NFreeSession.DelegateSelectChannel callback) {
		// Only the local social logout runs, with no server request; its result is passed on as
		// the select result, which is how Cancel ends.
		NFreeFacebook.GetInstance().DisconnectFromChannel(new NFreeSocial.DelegateDisconnect(){
			@Override
			public void onCallbackDisconnect(NFreeResult eResult) {
				if (callback != null) {
					callback.onCallbackSelectChannel(eResult);
				}
			}
		});
	}

	// 구글플러스 채널 로그인을 시도하고 구글플러스 채널유저정보를 가져와서 서버로 보냄
	void GooglePlusChannelLogin(final NFreeSession.DelegateConnectChannel callback) {
		NFreeGooglePlus.GetInstance().ConnectToChannel( false, new NFreeSocial.DelegateConnect() {
			@Override
			public void onCallbackConnect(NFreeResult eResult) {
				if (eResult != NFreeResult.SUCCESS) {
					if (callback != null) {
						callback.onCallbackConnectChannel(eResult, null);
					}
				} else {
					InquiryChannelUser(NFreeChannel.GooglePlus, NFreeGooglePlus.GetInstance().GetChannelID(), callback);
				}
			}
		});
	}
	void GooglePlusChannelLogout(NFreeSession.DelegateSelectChannel callback) {
		NFreeGooglePlus.GetInstance().DisconnectFromChannel(new NFreeSocial.DelegateDisconnect(){
			@Override
			public void onCallbackDisconnect(NFreeResult eResult) {
				if (callback != null) {
					callback.onCallbackSelectChannel(eResult);
				}
			}
		});
	}

	/**
	 * Only Facebook and GooglePlus have helpers; callers treat the null returned for other
	 * channels as an unsupported channel.
	 */
	private NFreeSocial GetSocialInstance(NFreeChannel kChannel) {
		if (kChannel == NFreeChannel.Facebook) {
			return NFreeFacebook.GetInstance();
		} else if (kChannel == NFreeChannel.GooglePlus) {
			return NFreeGooglePlus.GetInstance();
		}
		return null;
	}

	/**
	 * 자동로그인할 채널 인덱스
	 */
	private int mAutoLoginCurChannelIndex = 0;

	/**
	 * 채널 정보
	 */
	private String mGameToken;
	/**
	 * UpdateChannelID edits entries in place, so there is at most one entry per channel, and an
	 * entry can remain with an empty ID. Callbacks receive this same list object.
	 */
	private List<NFreeChannelInfo> mChannelList = new ArrayList<NFreeChannelInfo>();

	/**
	 * Linear scan that returns the first entry for eChannel, or null when there is none.
	 */
	private NFreeChannelInfo GetChannelInfo(NFreeChannel eChannel) {
		// 채널 정보 Get
		NFreeChannelInfo info = null;
		for (NFreeChannelInfo kInfo : mChannelList) {
			if (kInfo.GetChannel() == eChannel) {
				info = kInfo;
				break;
			}
		}
		return info;
	}

	/**
	 * 자동로그인
	 * @param callback	로그인 세션에 대한 요청 결과를 받아올 델리게이트
	 */
	private void DoChannelAutoLogin(DelegateLoginSession callback) {
		// Handles one channel number per call and recurses; every branch adds 1 to the index
		// first. With a MaxChannel number of N, it visits 0 to N-1 and then reports SUCCESS with
		// mChannelList.
		NFreeLog.d("NFreeSDK", "DoChannelAutoLogin => " + mAutoLoginCurChannelIndex);

		// 자동 로그인 완료
		if (mAutoLoginCurChannelIndex >= NFreeChannel.MaxChannel.GetChannelNumber()) {
			if (null != callback) {
				callback.onCallbackLoginSession(NFreeResult.SUCCESS, mChannelList);
			}
			return;
		}

		final NFreeChannel eCurChannel = NFreeChannel.FromInteger(mAutoLoginCurChannelIndex);
		final NFreeChannelInfo kChannelInfo = GetChannelInfo(eCurChannel);
		final NFreeSocial kSocial = GetSocialInstance(eCurChannel);

		// 채널 처리 클래스가 없는 경우
		if (kSocial == null) {
			// A channel with no helper has any existing entry set to ""; no entry is added,
			// because the ID is empty.
			UpdateChannelID(eCurChannel, "");
			mAutoLoginCurChannelIndex++;	// 다음 채널 처리로
			DoChannelAutoLogin(callback);
		}
		else if (kChannelInfo != null) {
			// 연결확인
			kSocial.ConnectToChannel(true, new NFreeSocial.DelegateConnect() {
				@Override
				public void onCallbackConnect(NFreeResult eResult) {
					// For a saved channel, the social SDK reconnects. A matching live ID keeps the
					// login, while a mismatch or a failed connect logs out of the social SDK and
					// leaves the saved entry unchanged. The walk goes on from inside this async
					// callback in all three cases.
					if (eResult == NFreeResult.SUCCESS) {
						// 유효한 채널이면
						if (CheckValidChannelID(kChannelInfo.channel, kChannelInfo.channelID)) {
							NFreeLog.d("NFreeSDK", "Connected Completed => " + kChannelInfo.channel.toString());
							mAutoLoginCurChannelIndex++;		// 다음 채널 처리로
							DoChannelAutoLogin(callback);
						} else {
							kSocial.DoDisconnect();
							NFreeLog.d("NFreeSDK", "Connected Completed => " + kChannelInfo.channel.toString());
							mAutoLoginCurChannelIndex++;		// 다음 채널 처리로
							DoChannelAutoLogin(callback);
						}
					} else {
						kSocial.DoDisconnect();
						NFreeLog.d("NFreeSDK", "Connected Completed => " + kChannelInfo.channel.toString());
						mAutoLoginCurChannelIndex++;		// 다음 채널 처리로
						DoChannelAutoLogin(callback);
					}
				}
			});
		} else {
			//따로 처리할 것이 없다면 로그아웃
			kSocial.DoDisconnect();
			//로그인 계정이 없으면 처리할 정보 없음.
			mAutoLoginCurChannelIndex++;		// 다음 채널 처리로
			// A channel that has a helper but no saved entry is logged out of its social SDK
			// before the walk moves on.
			DoChannelAutoLogin(callback);
		}
	}

	// eChannel 외의 다른 채널들은 로그아웃한다.
	void DoChannelsLogoutExceptThis(NFreeChannel eChannel) {
		// Each channel number except eChannel's that has a helper is logged out and has its saved
		// ID set to "".
		for (int i = 0; i < NFreeChannel.MaxChannel.GetChannelNumber(); i++) {
			if (eChannel.GetChannelNumber() == i)
				continue;

			NFreeSocial kSocial = GetSocialInstance(NFreeChannel.FromInteger(i));
			if (kSocial != null) {
				kSocial.DoDisconnect();
				UpdateChannelID(NFreeChannel.FromInteger(i), "");
			}
		}
	}

	void InquiryChannelUser(final NFreeChannel eChannel, String szChannelID, final DelegateConnectChannel callback) {
		NFreeLog.d("NFreeSDK", "ReqInquiryChannelUser => ChannelType[" + eChannel + "] ChannelID[" + szChannelID + "]");
		// Sends the live channel ID from the social SDK; the reply says whether a player is
		// already linked to it.
		String[] params = {
			NFreeConfig.GetAPIServer() + "channel/inquiry",
			"ChannelType&" + eChannel.GetChannelNumber(),
			"ChannelID&" + szChannelID
		};
		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				NFreeLog.d("NFreeSDK", "ReqInquiryChannelUser Result => Result["+eResult+"]");
				// API_FAILED_INQUIRY_CHANNEL counts as an answer meaning no player is linked. The
				// body must still parse and hold PlayerID, even though that branch does not use
				// the value.
				if (eResult != NFreeResult.SUCCESS &&
						eResult != NFreeResult.API_FAILED_INQUIRY_CHANNEL) {
					if (callback != null) {
						callback.onCallbackConnectChannel(eResult, null);
					}
				} else {
					try {
						JSONObject jObject = new JSONObject(szBuffer);
						String szPlayerID = jObject.getString("PlayerID");

						if (eResult == NFreeResult.API_FAILED_INQUIRY_CHANNEL) {
							List<NFreeChannelOption> kList = new ArrayList<NFreeChannelOption>();
							NFreeResult eReturnResult = NFreeResult.CONNECT_CHANNEL_NEW_CHANNELID;
							String szMyPID = NFreeSession.GetInstance().GetPlayerID();
							String szSavedChannelID = NFreeSession.GetInstance().GetSavedChannelID(eChannel);

							// The default is NEW_CHANNELID; a different non-empty saved ID changes
							// it. For example, saved "X" with live "Y" gives INFORMATION_MODIFIED,
							// while an empty saved ID stays NEW.
							if (szSavedChannelID.length() > 0 && !szSavedChannelID.equals(szChannelID)) {		// 기존의 ChannelID가 변경되었으면
								eReturnResult = NFreeResult.CONNECT_CHANNEL_INFORMATION_MODIFIED;
							}

							// 기존 계정 연결
							NFreeChannelOption kOption = new NFreeChannelOption();
							// Three options are offered here: link to the current player, create a
							// new player, or cancel.
							kOption.Set(eChannel, NFreeChannelOptionType.UpdateChannelConnection, szChannelID, szMyPID);
							kList.add(kOption);

							// 계정 새로 생성
							NFreeChannelOption kNew = new NFreeChannelOption();
							kNew.Set(eChannel, NFreeChannelOptionType.NewChannelConnection, szChannelID, "");
							kList.add(kNew);

							// 취소
							NFreeChannelOption kCancel = new NFreeChannelOption();
							kCancel.Set(eChannel, NFreeChannelOptionType.Cancel, szChannelID, szMyPID);
							kList.add(kCancel);

							if (callback != null) {
								callback.onCallbackConnectChannel(eReturnResult, kList);
							}
						} else {
							String szMyPID = NFreeSession.GetInstance().GetPlayerID();
							String szSavedChannelID = NFreeSession.GetInstance().GetSavedChannelID(eChannel);
							List<NFreeChannelOption> kList = new ArrayList<NFreeChannelOption>();
							// USED_CHANNELID is the default. A changed saved ID gives
							// INFORMATION_MODIFIED; otherwise, if the linked player is the current
							// one, the result is SUCCESS and the ID is recorded. All four options
							// are returned, even on SUCCESS.
							NFreeResult eReturnResult = NFreeResult.CONNECT_CHANNEL_USED_CHANNELID;

							if (szSavedChannelID.length() > 0 && !szSavedChannelID.equals(szChannelID)) {		// 기존의 ChannelID가 변경되었으면
								eReturnResult = NFreeResult.CONNECT_CHANNEL_INFORMATION_MODIFIED;
							}
							else if (szMyPID.compareTo(szPlayerID) == 0) {	// 지금 게임 계정과 채널 정보의 계정이 같으면
								eReturnResult = NFreeResult.SUCCESS;
								UpdateChannelID(eChannel, szChannelID);
							}

							// 채널 계정 연결
							// 채널 아이디로 생성된 기존 계정을 불러오는 경우.
							NFreeChannelOption kOption = new NFreeChannelOption();
							// Load carries the player the server linked to this channel, not the
							// current player.
							kOption.Set(eChannel, NFreeChannelOptionType.LoadChannelConnection, szChannelID, szPlayerID);
							kList.add(kOption);

							// 기존 계정 연결
							NFreeChannelOption kUpdate = new NFreeChannelOption();
							kUpdate.Set(eChannel, NFreeChannelOptionType.UpdateChannelConnection, szChannelID, szMyPID);
							kList.add(kUpdate);

							// 채널의 계정을 새로 생성
							NFreeChannelOption kNew = new NFreeChannelOption();
							kNew.Set(eChannel, NFreeChannelOptionType.NewChannelConnection, szChannelID, "");
							kList.add(kNew);

							// 취소
							NFreeChannelOption kCancel = new NFreeChannelOption();
							kCancel.Set(eChannel, NFreeChannelOptionType.Cancel, szChannelID, szMyPID);
							kList.add(kCancel);

							if (callback != null) {
								callback.onCallbackConnectChannel(eReturnResult, kList);
							}
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onCallbackConnectChannel(NFreeResult.JSON_PARSING_FAIL, null);
						}
						// Logged after the callback has already received the failure.
						NFreeLog.d("NFreeSDK", "ReqInquiryChannelUser Failed => Result[" + NFreeResult.JSON_PARSING_FAIL + "]");
					}
				}
			}
		});
	}

	public void SelectChannel(final NFreeChannelOption kOption, final DelegateSelectChannel callback) {
		String szURL = "";
		// A new connection resets the session, signs in again without auto-login, then reruns this
		// method as an UpdateChannelConnection for the same channel under the new player ID. A failed
		// sign-in is reported as is.
		if (kOption.GetType() == NFreeChannelOptionType.NewChannelConnection) {
			// Emptying the stored ID makes SignInSession create a new player, while this channel's
			// social login is kept so that kOption's channel ID still applies.
			ResetSessionForNewConnection(kOption.GetChannel());
			SignInSession(false, new NFreeSession.DelegateLoginSession() {
				@Override
				public void onCallbackLoginSession(NFreeResult eResult, List<NFreeChannelInfo> kChannelList) {
					if (eResult != NFreeResult.SUCCESS) {
						if (callback != null) {
							callback.onCallbackSelectChannel(eResult);
						}
						return;
					}
					String szChannelID = kOption.GetChannelID();
					NFreeChannelOption kNewOption = new NFreeChannelOption(
						kOption.GetChannel(), NFreeChannelOptionType.UpdateChannelConnection, szChannelID, GetPlayerID());
					SelectChannel(kNewOption, callback);
				}
			});
			return;
		} else if (kOption.GetType() == NFreeChannelOptionType.LoadChannelConnection) {
			szURL = NFreeConfig.GetAPIServer() + "channel/load";
		} else if (kOption.GetType() == NFreeChannelOptionType.UpdateChannelConnection) {
			szURL = NFreeConfig.GetAPIServer() + "channel/connect";
		} else if (kOption.GetType() == NFreeChannelOptionType.Cancel) {
			// Cancel makes no server request; it only logs out of the chosen channel's social SDK.
			switch (kOption.GetChannel()) {
				case Facebook:
					FacebookChannelLogout(callback);
					break;
				case GooglePlus:
					GooglePlusChannelLogout(callback);
					break;
				default:
					callback.onCallbackSelectChannel(NFreeResult.UNKNOWN);
					break;
			}
			return;
		}

		// Email is sent as "" when the channel has no helper or the helper returns null.
		String szEmail = "";
		NFreeSocial kSocial = GetSocialInstance(kOption.GetChannel());
		if (null != kSocial) {
			szEmail = kSocial.GetEmail();
		}
		if (null == szEmail) szEmail = "";

		NFreeLog.d("NFreeSDK", "ReqSelectChannel => Channel[" + kOption.GetChannel() + "] Type[" + kOption.GetType() + "] ChannelID[" + kOption.GetChannelID() + "]");
		// PlayerID is the current stored ID; for Load, the server answers with the player it
		// switches to.
		String[] params = {
				szURL,
				"ChannelType&" + kOption.GetChannel().GetChannelNumber(),
				"ChannelID&" + kOption.GetChannelID(),
				"PlayerID&" + GetPlayerID(),
				"Email&" + szEmail
		};

		HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
			@Override
			public void onHttpResult(NFreeResult eResult, String szBuffer) {
				if (eResult != NFreeResult.SUCCESS) {
					callback.onCallbackSelectChannel(eResult);
				} else {
					try {
						JSONObject jObject = new JSONObject(szBuffer);
						// The reply's player ID is stored before the channel ID is recorded, so
						// after a Load the session belongs to the channel's linked player.
						PlayerPrefs.SetString("nfree_uuid", jObject.getString("PlayerID"));		// 현재 ID가 변경되서 동기화.
						UpdateChannelID(kOption.GetChannel(), kOption.GetChannelID());

						// LoadChannel 경우에는 다른 채널정보를 모두 클리어해서 재로그인하도록 해야함.
						if (kOption.GetType() == NFreeChannelOptionType.LoadChannelConnection) {
							// Runs after UpdateChannelID and skips the loaded channel, so only the
							// other channels are logged out and blanked.
							DoChannelsLogoutExceptThis(kOption.GetChannel());
						}

						if (callback != null) {
							callback.onCallbackSelectChannel(eResult);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onCallbackSelectChannel(NFreeResult.JSON_PARSING_FAIL);
						}
					}
				}
			}
		});
	}

	public void DisconnectChannel(final NFreeChannel eChannel, final DelegateSelectChannel callback) {
		// A channel without a helper fails at once with UNKNOWN.
		final NFreeSocial kSocial = GetSocialInstance(eChannel);
		if (kSocial == null) {
			if (callback != null) {
				callback.onCallbackSelectChannel(NFreeResult.UNKNOWN);
			}
			return;
		}

		// Read before the social logout; this saved value is what the server request sends as
		// ChannelID.
		final String szPrevChannelID = kSocial.GetChannelID();
		kSocial.DisconnectFromChannel(new NFreeSocial.DelegateDisconnect() {
			@Override
			public void onCallbackDisconnect(NFreeResult eResult) {
				if (eResult != NFreeResult.SUCCESS) {
					if (callback != null) {
						callback.onCallbackSelectChannel(eResult);
					}
				} else {
					NFreeLog.d("NFreeSDK", "DisconnectChannel => Channel[" + eChannel + "]");
					String[] params = {
						NFreeConfig.GetAPIServer() + "channel/disconnect",
						"ChannelType&" + eChannel.GetChannelNumber(),
						"ChannelID&" + szPrevChannelID,
						"PlayerID&" + GetPlayerID()
					};
					HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {
						@Override
						public void onHttpResult(NFreeResult eResult, String szBuffer) {
							if (eResult == NFreeResult.SUCCESS) {
								// The saved ID is blanked only if the server succeeds; a server
								// failure after the social logout leaves the saved entry in place.
								UpdateChannelID(eChannel, "");
							}
							if (callback != null) {
								callback.onCallbackSelectChannel(eResult);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Channels other than Facebook and GooglePlus are always invalid; otherwise the saved ID must
	 * match the helper's live ID exactly.
	 */
	private boolean CheckValidChannelID(NFreeChannel eChannel, String szChannelID) {
		boolean bValid = false;
		if (eChannel == NFreeChannel.Facebook) {
			bValid = szChannelID.compareTo(NFreeFacebook.GetInstance().GetChannelID()) == 0;
		}
		else if (eChannel == NFreeChannel.GooglePlus) {
			bValid = szChannelID.compareTo(NFreeGooglePlus.GetInstance().GetChannelID()) == 0;
		}

		return bValid;
	}

	private void ClearChannelInfo() {
		mChannelList.clear();
	}

	private void UpdateChannelID(NFreeChannel eChannel, String szChannelID) {
		// AppleGameCenter is never stored, whatever ID is passed.
		if (eChannel == NFreeChannel.AppleGameCenter) return;

		// An existing entry takes the new ID even when it is "". A new entry is added only for a
		// non-empty ID: blanking an absent channel adds nothing.
		for (NFreeChannelInfo kChannelInfo : mChannelList) {
			if (kChannelInfo.GetChannel() == eChannel) {
				kChannelInfo.channelID = szChannelID;
				return;
			}
		}

		if (szChannelID.isEmpty() == false) {
			NFreeChannelInfo kChannelInfo = new NFreeChannelInfo(eChannel, szChannelID);
			mChannelList.add(kChannelInfo);
		}
	}

	String MakePlayerID() {
		// Reuses the stored ID, or else stores a random UUID with its hyphens removed, uppercased
		// to 32 characters.
		String uuid = PlayerPrefs.GetString("nfree_uuid", "");
		if (uuid == null || uuid.isEmpty()) {
			UUID uid = UUID.randomUUID();
			uuid = uid.toString().replaceAll("-", "").toUpperCase();

			PlayerPrefs.SetString("nfree_uuid", uuid);
		}

		// Stored IDs are also normalized on return, so "ab-cd" comes back as "ABCD", but the
		// normalized form is not written back.
		uuid = uuid.replaceAll("-", "").toUpperCase();

		return uuid;
	}

	/**
	 * Pairs a channel with its account ID; the outer class writes channelID directly when an ID
	 * changes.
	 */
	public static class NFreeChannelInfo {
		private NFreeChannel channel;
		private String channelID;

		public NFreeChannelInfo(NFreeChannel channel, String channelID) {
			this.channel = channel;
			this.channelID = channelID;
		}

		public NFreeChannel GetChannel() {
			return channel;
		}
		public int GetChannelNumber() {
			// Uses the static NFreeChannel.GetChannelNumber rather than an instance method on the
			// channel.
			return NFreeChannel.GetChannelNumber(channel);
		}
		public String GetChannelID() {
			return channelID;
		}
	}

	/**
	 * The list is null on failure; on success it is the session's own mChannelList.
	 */
	public interface DelegateLoginSession {
		void onCallbackLoginSession(NFreeResult eResult, List<NFreeChannelInfo> kChannelList);
	}
	/**
	 * The option list is null on failure and is filled only by InquiryChannelUser.
	 */
	public interface DelegateConnectChannel {
		void onCallbackConnectChannel(NFreeResult eResult, List<NFreeChannelOption> kOptionList);
	}
	public interface DelegateSelectChannel {
		void onCallbackSelectChannel(NFreeResult eResult);
	}

	//------------------------------------------------------------------------------------
	// Single-ton...
	//------------------------------------------------------------------------------------
	private static class NFreeSessionHolder { static final NFreeSession Instance = new NFreeSession(); }

	// 문맥
	public static Activity GetActivity()
	{
		// Returns null and logs an error until CreateSession has stored an Activity.
		if (null != NFreeSessionHolder.Instance && null != NFreeSession.GetInstance().mActivity) {
			return NFreeSessionHolder.Instance.mActivity;
		} else {
			NFreeLog.e("NFreeSDK", "Activity is null. GetActivity fail");
			return null;
		}
	}

	public static Context GetApplicationContext()
	{
		if (null != NFreeSessionHolder.Instance && null != NFreeSession.GetInstance().mActivity) {
			// Application context of the stored Activity, or null before CreateSession.
			return NFreeSessionHolder.Instance.mActivity.getApplicationContext();
		} else {
			NFreeLog.e("NFreeSDK", "Activity is null. GetApplicationContext fail");
			return null;
		}
	}

	public static Context GetContext()
	{
		if (null != NFreeSessionHolder.Instance && null != NFreeSession.GetInstance().mActivity) {
			// Base context of the stored Activity, or null before CreateSession.
			return NFreeSessionHolder.Instance.mActivity.getBaseContext();
		} else {
			NFreeLog.e("NFreeSDK", "Activity is null. GetApplicationContext fail");
			return null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NFreeLog.i("NFreeSDK", "NFreeSession.onActivityResult");
		// Passes the same arguments to both helpers on every call, Facebook first.
		NFreeFacebook.GetInstance().onActivityResult(requestCode, resultCode, data);
		NFreeGooglePlus.GetInstance().onActivityResult(requestCode, resultCode, data);
	}

	// Single-ton.
	public static NFreeSession GetInstance() { return NFreeSessionHolder.Instance; }


}
