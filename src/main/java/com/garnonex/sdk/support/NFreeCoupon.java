/*
 * Wraps the coupon endpoints of the API server. It lists a player's remaining coupons, verifies or
 * consumes a single coupon by key, and opens a coupon web view that re-reads the list when the
 * view calls back. Each request sends the session's player id through HttpUtil and parses the JSON
 * reply into NFreeCouponInfo objects. When consumption is requested, the list goes to
 * ConsumeCoupons. ConsumeCoupons consumes one coupon per reply through the shared static index
 * mCouponListCount and reports the whole list once every coupon has been tried.
 */
package com.garnonex.sdk.support;

import android.app.Activity;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFreeCoupon {

    /**
     * Receives a result and a coupon list. In this class every call passes a list: an empty one on
     * failure.
     */
    public interface DelegateShowCoupon {
        void onCallback(NFreeResult eResult, List<NFreeCouponInfo> kCouponList);
    }

    /**
     * Receives a result and an info that always carries the requested key; its other fields are
     * filled only after a successful, well-formed reply.
     */
    public interface DelegateCoupon {
        void onCallback(NFreeResult eResult, NFreeCouponInfo kInfo);
    }

    //재귀호출을 위한 카운트
    private static int mCouponListCount = 0;

    /**
     * 유저의 쿠폰 를 요청 한다.
     * @param bWithConsume - 유저보유 쿠폰리스트 재화소모 여부
     * @param callback - callback
     */
    public static void GetRemainTransaction(final boolean bWithConsume, final DelegateShowCoupon callback) {


        String requestURL = NFreeConfig.GetAPIServer()+"coupon/remain";

        String postParameter;

        // The params array holds the URL followed by entries in name&value form.
        postParameter = "PlayerID&"+NFreeSession.GetInstance().GetPlayerID();

        String[] params = { requestURL, postParameter };

        HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {

            @Override
            public void onHttpResult(NFreeResult eResult, String szBuffer) {

                // A non-success result reaches the callback unchanged, with an empty list, and no
                // consumption is attempted.
                if(eResult != NFreeResult.SUCCESS) {

                    if (callback != null)
                        callback.onCallback(eResult, new ArrayList<NFreeCouponInfo>());
                    return;
                }

                //JSON 파싱
                try {

                    JSONObject jObject = new JSONObject(szBuffer);
                    // CouponList is read as a string and parsed again as an array. getString also
                    // returns the text of a nested array, so either reply form parses.
                    String szCouponList = jObject.getString("CouponList");
                    JSONArray jArray = new JSONArray(szCouponList);

                    List<NFreeCouponInfo> kCouponList = new ArrayList<NFreeCouponInfo>();

                    for(int i=0; i<jArray.length(); ++i){

                        JSONObject jCoupon = jArray.getJSONObject(i);

                        // Entries without KEY are skipped, so the list can be shorter than the
                        // array.
                        if( jCoupon.has("KEY") ){

                            long nKey = jCoupon.getLong("KEY");

                            // Each coupon starts out holding only its key; a consume reply later
                            // fills it through SetInfoAfterConsume.
                            NFreeCouponInfo kInfo = new NFreeCouponInfo(nKey, 0, false, "");
                            kCouponList.add(kInfo);

                        }

                    }
                    if( bWithConsume == false ){

                        if(callback != null) callback.onCallback(NFreeResult.SUCCESS, kCouponList);

                    }else{
                        //재귀호출 카운트 초기화
                        mCouponListCount = 0;
                        // ConsumeCoupons reads and advances the static index, so the index must be
                        // reset before the chain starts.
                        ConsumeCoupons(kCouponList, callback);
                    }


                } catch (Exception e) {
                    // A missing field or malformed JSON anywhere in the reply fails the whole list
                    // with JSON_PARSING_FAIL.
                    if(callback != null) callback.onCallback(NFreeResult.JSON_PARSING_FAIL, new ArrayList<NFreeCouponInfo>());
                }

            }
        });


    }

    /**
     * 쿠폰 검증을 요청 한다.
     * @param nKey - couponKey
     * @param callback 쿠폰처리결과
     */
    public static void VerifyCoupon(final long nKey, final DelegateCoupon callback) {


        String requestURL = NFreeConfig.GetAPIServer()+"coupon/verify";

        String postParameter;

        postParameter = "PlayerID&"+NFreeSession.GetInstance().GetPlayerID();

        // The coupon key is sent as a third name&value entry after the player id.
        String[] params = { requestURL, postParameter, "Key&"+nKey };

        HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {

            @Override
            public void onHttpResult(NFreeResult eResult, String szBuffer) {

                // The info is built before the result check, so every callback path, failure
                // included, returns an info holding the requested key.
                NFreeCouponInfo kInfo = new NFreeCouponInfo(nKey, 0, false, "");

                if(eResult != NFreeResult.SUCCESS) {

                    if (callback != null)
                        callback.onCallback(eResult, kInfo);
                    return;
                }

                //JSON 파싱
                try {

                    JSONObject jObject = new JSONObject(szBuffer);
                    int nItemindex = jObject.getInt("MailBoxIndex");
                    String szItemMsg = jObject.getString("Message");

                    kInfo.SetInfoAfterVerify(nItemindex, szItemMsg);

                    // eResult can only be SUCCESS here, because failures returned above.
                    if(callback != null) callback.onCallback(eResult, kInfo);

                } catch (Exception e) {
                    if(callback != null) callback.onCallback(NFreeResult.JSON_PARSING_FAIL, kInfo);
                }

            }
        });


    }

    /**
     * 쿠폰 재화소모를 요청 한다.
     * @param nKey - couponKey
     * @param callback 쿠폰처리결과
     */
    public static void ConsumeCoupon(final long nKey, final DelegateCoupon callback) {

        String requestURL = NFreeConfig.GetAPIServer()+"coupon/consume";

        String postParameter;

        postParameter = "PlayerID&"+NFreeSession.GetInstance().GetPlayerID();

        String[] params = { requestURL, postParameter, "Key&"+nKey };

        HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {

            @Override
            public void onHttpResult(NFreeResult eResult, String szBuffer) {

                // Same flow as VerifyCoupon, but the request goes to coupon/consume and the reply
                // is applied with SetInfoAfterConsume.
                NFreeCouponInfo kInfo = new NFreeCouponInfo(nKey, 0, false, "");

                if(eResult != NFreeResult.SUCCESS) {

                    if(callback != null) callback.onCallback(eResult, kInfo);
                    return;
                }

                //JSON 파싱
                try {

                    JSONObject jObject = new JSONObject(szBuffer);
                    int nItemindex = jObject.getInt("MailBoxIndex");
                    String szItemMsg = jObject.getString("Message");

                    kInfo.SetInfoAfterConsume(nItemindex, szItemMsg);

                    if(callback != null) callback.onCallback(eResult, kInfo);

                } catch (Exception e) {
                    if(callback != null) callback.onCallback(NFreeResult.JSON_PARSING_FAIL, kInfo);
                }

            }
        });


    }

    /**
     * 쿠폰 웹 뷰 열기
     * @param szTitle 쿠폰리스트 팝업 타이틀
     * @param bWithConsume - 유저보유 쿠폰리스트 재화소모 여부
     * @param callback 유저가 보유한 쿠폰 리스트 callback
     */
    public static void ShowCouponView(final String szTitle, final boolean bWithConsume, final DelegateShowCoupon callback)
    {
        //쿠폰 뷰의 콜백에서 유저가 보유한 쿠폰 리스트를 다시 요청한다.
        NFreeCouponView.DelegateShowCouponView kListener = new NFreeCouponView.DelegateShowCouponView(){

            // When the coupon view invokes this listener, the remaining list is fetched again and
            // handled as in GetRemainTransaction, including the optional consume chain.
            @Override
            public void onCallback() {

                String requestURL = NFreeConfig.GetAPIServer() + "coupon/remain";

                String postParameter;

                postParameter = "PlayerID&" + NFreeSession.GetInstance().GetPlayerID();

                String[] params = {requestURL, postParameter};

                HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {

                    @Override
                    public void onHttpResult(NFreeResult eResult, String szBuffer) {

                        if (eResult != NFreeResult.SUCCESS) {

                            if (callback != null)
                                callback.onCallback(eResult, new ArrayList<NFreeCouponInfo>());
                            return;
                        }

                        //JSON 파싱
                        try {

                            JSONObject jObject = new JSONObject(szBuffer);
                            String szCouponList = jObject.getString("CouponList");
                            JSONArray jArray = new JSONArray(szCouponList);

                            List<NFreeCouponInfo> kCouponList = new ArrayList<NFreeCouponInfo>();

                            for (int i = 0; i < jArray.length(); ++i) {

                                JSONObject jCoupon = jArray.getJSONObject(i);

                                if (jCoupon.has("KEY")) {

                                    long nKey = jCoupon.getLong("KEY");

                                    NFreeCouponInfo kInfo = new NFreeCouponInfo(nKey, 0, false, "");
                                    kCouponList.add(kInfo);

                                }

                            }
                            if (bWithConsume == false) {

                                if (callback != null)
                                    callback.onCallback(NFreeResult.SUCCESS, kCouponList);

                            } else {
                                //재귀호출 카운트 초기화
                                mCouponListCount = 0;
                                ConsumeCoupons(kCouponList, callback);
                            }


                        } catch (Exception e) {
                            if (callback != null)
                                callback.onCallback(NFreeResult.JSON_PARSING_FAIL, new ArrayList<NFreeCouponInfo>());
                        }

                    }
                });
            }

        };

        // The view URL carries the player id as a query parameter rather than as a posted entry.
        final String szURL = NFreeConfig.GetAPIServer()+"webView/coupon?PlayerID="+NFreeSession.GetInstance().GetPlayerID();

        final Activity kActivity = NFreeSession.GetActivity();
        // The dialog is created and shown on the UI thread. Without an activity, the callback gets
        // NOT_INITIALIZED with an empty list, the view never opens and the listener never fires.
        if (kActivity != null) {
            kActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    NFreeCouponView kView = new NFreeCouponView(szURL, szTitle, kListener);
                    kView.show();
                }
            });
        } else
        if (callback != null)
            callback.onCallback(NFreeResult.NOT_INITIALIZED, new ArrayList<NFreeCouponInfo>());
    }

    /**
     * 쿠폰 리스트 순차 재화소모
     * @param kCouponList 유저가 보유한 쿠폰 리스트
     * @param callback 유저가 보유한 쿠폰 리스트 callback
     */
    private static void ConsumeCoupons(final List<NFreeCouponInfo> kCouponList, final DelegateShowCoupon callback){
        // Once the index reaches the list size, every coupon has been tried and the list goes back
        // with SUCCESS. An empty list returns at once.
        if(kCouponList.size() <= mCouponListCount){

            if(callback != null) callback.onCallback(NFreeResult.SUCCESS, kCouponList);

        }else{

            String requestURL = NFreeConfig.GetAPIServer()+"coupon/consume";

            String postParameter;

            postParameter = "PlayerID&"+NFreeSession.GetInstance().GetPlayerID();

            // mCouponListCount selects the coupon to consume. It only advances inside the reply
            // handler, so each request is sent only after the previous reply has arrived.
            String[] params = { requestURL, postParameter, "Key&"+kCouponList.get(mCouponListCount).GetKey() };

            HttpUtil.DoRequest(params, new HttpUtil.DelegateHttpResult() {

                @Override
                public void onHttpResult(NFreeResult eResult, String szBuffer) {

                    // A failed request skips that coupon, which keeps its starting info, and the
                    // chain moves on. Example with three coupons where the second fails: index 0
                    // is consumed, index 1 is skipped, index 2 is consumed, then index 3 equals
                    // the size and the callback runs with SUCCESS.
                    if(eResult != NFreeResult.SUCCESS) {

                        ++mCouponListCount;
                        ConsumeCoupons(kCouponList, callback);
                        return;
                    }

                    //JSON 파싱
                    try {

                        JSONObject jObject = new JSONObject(szBuffer);
                        int nItemindex = jObject.getInt("MailBoxIndex");
                        String szItemMsg = jObject.getString("Message");

                        // The index has not moved yet, so it still points at the coupon this reply
                        // belongs to.
                        NFreeCouponInfo kInfo = kCouponList.get(mCouponListCount);

                        if( kInfo != null ){
                            kInfo.SetInfoAfterConsume(nItemindex, szItemMsg);
                        }
                        ++mCouponListCount;
                        ConsumeCoupons(kCouponList, callback);

                    } catch (Exception e) {
                        // A parse error is handled like a failed request: the coupon is left
                        // unchanged and the chain continues.
                        ++mCouponListCount;
                        ConsumeCoupons(kCouponList, callback);
                    }

                }
            });

        }
    }
}
