// Stand-in of the Agora signalling SDK's client and of the signalling server behind it. One client
// a process; it answers each request through the callback, as the server would, from the state it
// keeps. This client is the only user it knows, so what it sends to its own account or to a
// channel it is in comes back to it.
package io.agora;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AgoraAPIOnlySignal implements IAgoraAPI {
  public static final int ECODE_INVALID_ACCOUNT = 1;
  public static final int ECODE_NOT_LOGGED_IN = 2;
  public static final int ECODE_NOT_IN_CHANNEL = 3;
  public static final int ECODE_NO_SUCH_INVITATION = 4;
  public static final int ECODE_NO_SUCH_FUNCTION = 5;

  private static AgoraAPIOnlySignal sInstance;

  private ICallBack mCallBack;
  private String mAccount;
  private int mUid;
  private int mFd;
  private boolean mStarted;
  private boolean mNetworkLost;
  private final Set<String> mChannels = new HashSet<>();
  private final Set<String> mInvitations = new HashSet<>();
  private final Map<String, Map<String, String>> mChannelAttrs = new HashMap<>();
  private final Map<String, Map<String, String>> mUserAttrs = new HashMap<>();

  /**
   * The context and app key are ignored here, unlike the SDK, which registers the client with
   * Agora's service under that app key.
   */
  public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appKey) {
    if (sInstance == null) {
      sInstance = new AgoraAPIOnlySignal();
    }
    return sInstance;
  }

  public void callbackSet(ICallBack callBack) {
    mCallBack = callBack;
  }

  private boolean online(String name) {
    if (mAccount == null) {
      mCallBack.onError(name, ECODE_NOT_LOGGED_IN, "not logged in");
    }
    return mAccount != null;
  }

  /**
   * Answers at once on the calling thread, with the app ID, token and device ID ignored, whereas
   * the SDK sends the login to Agora's server and reports the outcome later through the callback.
   */
  public void login(String appId, String account, String token, int uid, String deviceID) {
    if (account == null || account.isEmpty()) {
      mCallBack.onLoginFailed(ECODE_INVALID_ACCOUNT);
      return;
    }
    mAccount = account;
    mUid = uid != 0 ? uid : new Random().nextInt(Integer.MAX_VALUE) + 1;
    mCallBack.onLoginSuccess(mUid, ++mFd);
  }

  /**
   * The retry time and count are ignored here, whereas the SDK uses them to retry a failed login.
   */
  public void login2(String appId, String account, String token, int uid, String deviceID, int retryTimeInS, int retryCount) {
    login(appId, account, token, uid, deviceID);
  }

  public void logout() {
    if (online("logout")) {
      mAccount = null;
      mChannels.clear();
      mInvitations.clear();
      mCallBack.onLogout(0);
    }
  }

  public int isOnline() {
    return mAccount != null ? 1 : 0;
  }

  public void channelJoin(String channelID) {
    if (mAccount == null) {
      mCallBack.onChannelJoinFailed(channelID, ECODE_NOT_LOGGED_IN);
      return;
    }
    mChannels.add(channelID);
    mCallBack.onChannelJoined(channelID);
    mCallBack.onChannelUserList(new String[] {mAccount}, new int[] {mUid});
  }

  public void channelLeave(String channelID) {
    mCallBack.onChannelLeaved(channelID, mChannels.remove(channelID) ? 0 : ECODE_NOT_IN_CHANNEL);
  }

  public void channelQueryUserNum(String channelID) {
    if (online("channelQueryUserNum")) {
      mCallBack.onChannelQueryUserNumResult(channelID, 0, mChannels.contains(channelID) ? 1 : 0);
    }
  }

  private Map<String, String> attrs(Map<String, Map<String, String>> all, String key) {
    Map<String, String> attrs = all.get(key);
    if (attrs == null) {
      attrs = new HashMap<>();
      all.put(key, attrs);
    }
    return attrs;
  }

  public void channelSetAttr(String channelID, String name, String value) {
    if (online("channelSetAttr")) {
      attrs(mChannelAttrs, channelID).put(name, value);
      mCallBack.onChannelAttrUpdated(channelID, name, value, "update");
    }
  }

  public void channelDelAttr(String channelID, String name) {
    if (online("channelDelAttr")) {
      mCallBack.onChannelAttrUpdated(channelID, name, attrs(mChannelAttrs, channelID).remove(name), "del");
    }
  }

  public void channelClearAttr(String channelID) {
    if (online("channelClearAttr")) {
      attrs(mChannelAttrs, channelID).clear();
      mCallBack.onChannelAttrUpdated(channelID, null, null, "clear");
    }
  }

  public void channelInviteUser(String channelID, String account, int uid) {
    if (mAccount == null) {
      mCallBack.onInviteFailed(channelID, account, uid, ECODE_NOT_LOGGED_IN);
      return;
    }
    mInvitations.add(channelID + "/" + account);
    mCallBack.onInviteReceivedByPeer(channelID, account, uid);
    if (account.equals(mAccount)) {
      mCallBack.onInviteReceived(channelID, mAccount, mUid);
    }
  }

  public void channelInviteUser2(String channelID, String account, String extra) {
    channelInviteUser(channelID, account, 0);
  }

  public void channelInviteDTMF(String channelID, String account, String dtmf) {
    if (!mInvitations.contains(channelID + "/" + account)) {
      mCallBack.onInviteFailed(channelID, account, 0, ECODE_NO_SUCH_INVITATION);
    }
  }

  /** Takes an invitation this client received; the only ones it receives are its own. */
  private boolean answer(String channelID, String account, int uid) {
    if (account != null && account.equals(mAccount) && mInvitations.remove(channelID + "/" + account)) {
      return true;
    }
    mCallBack.onInviteFailed(channelID, account, uid, ECODE_NO_SUCH_INVITATION);
    return false;
  }

  public void channelInviteAccept(String channelID, String account, int uid) {
    if (answer(channelID, account, uid)) {
      mCallBack.onInviteAcceptedByPeer(channelID, mAccount, mUid);
    }
  }

  public void channelInviteRefuse(String channelID, String account, int uid) {
    if (answer(channelID, account, uid)) {
      mCallBack.onInviteRefusedByPeer(channelID, mAccount, mUid);
    }
  }

  public void channelInviteEnd(String channelID, String account, int uid) {
    if (!mInvitations.remove(channelID + "/" + account)) {
      mCallBack.onInviteFailed(channelID, account, uid, ECODE_NO_SUCH_INVITATION);
      return;
    }
    mCallBack.onInviteEndByMyself(channelID, account, uid);
    if (account.equals(mAccount)) {
      mCallBack.onInviteEndByPeer(channelID, mAccount, mUid);
    }
  }

  private boolean sending(String messageID) {
    if (mAccount == null) {
      mCallBack.onMessageSendError(messageID, ECODE_NOT_LOGGED_IN);
    }
    return mAccount != null;
  }

  /**
   * A message reaches a receiver here only when it targets this client's own account; a message to
   * any other account is reported sent and then goes nowhere, whereas the SDK delivers it to that
   * peer.
   */
  public void messageInstantSend(String account, int uid, String msg, String msgID) {
    if (sending(msgID)) {
      mCallBack.onMessageSendSuccess(msgID);
      if (account.equals(mAccount)) {
        mCallBack.onMessageInstantReceive(mAccount, mUid, msg);
      }
    }
  }

  public void messagePushSend(String account, int uid, String msg, String msgID) {
    messageInstantSend(account, uid, msg, msgID);
  }

  public void messageChatSend(String account, int uid, String msg, String msgID) {
    messageInstantSend(account, uid, msg, msgID);
  }

  public void messageChannelSend(String channelID, String msg, String msgID) {
    if (!sending(msgID)) {
      return;
    }
    if (!mChannels.contains(channelID)) {
      mCallBack.onMessageSendError(msgID, ECODE_NOT_IN_CHANNEL);
      return;
    }
    mCallBack.onMessageSendSuccess(msgID);
    mCallBack.onMessageChannelReceive(channelID, mAccount, mUid, msg);
  }

  public void messageChannelSendFast(String channelID, String msg, String msgID) {
    messageChannelSend(channelID, msg, msgID);
  }

  public void messageAppSend(String msg, String msgID) {
    if (sending(msgID)) {
      mCallBack.onMessageSendSuccess(msgID);
    }
  }

  public void setAttr(String name, String value) {
    if (online("setAttr")) {
      attrs(mUserAttrs, mAccount).put(name, value);
      mCallBack.onUserAttrResult(mAccount, name, value);
    }
  }

  public void getAttr(String name) {
    getUserAttr(mAccount, name);
  }

  public void getAttrAll() {
    getUserAttrAll(mAccount);
  }

  public void getUserAttr(String account, String name) {
    if (online("getUserAttr")) {
      mCallBack.onUserAttrResult(account, name, attrs(mUserAttrs, account).get(name));
    }
  }

  public void getUserAttrAll(String account) {
    if (online("getUserAttrAll")) {
      mCallBack.onUserAttrAllResult(account, new JSONObject(attrs(mUserAttrs, account)).toString());
    }
  }

  /** The stand-in server has no functions to invoke. */
  public void invoke(String name, String req) {
    if (online(name)) {
      mCallBack.onInvokeRet(name, ECODE_NO_SUCH_FUNCTION, "no such function", null);
    }
  }

  public void start() {
    mStarted = true;
  }

  public void stop() {
    mStarted = false;
  }

  /** 0 while stopped, 1 while started and logged out, 2 while logged in. */
  public int getStatus() {
    return !mStarted ? 0 : mAccount == null ? 1 : 2;
  }

  public void dbg(String key, String value) {
    mCallBack.onLog("dbg " + key + "=" + value);
  }

  public void setBackground(int background) {
    mCallBack.onLog("background " + background);
  }

  /** A network that goes away while logged in makes the client reconnect once it is back. */
  public void setNetworkStatus(int status) {
    if (mAccount != null && status == 0 && !mNetworkLost) {
      mNetworkLost = true;
      mCallBack.onReconnecting(1);
    } else if (status != 0 && mNetworkLost) {
      mNetworkLost = false;
      mCallBack.onReconnected(++mFd);
    }
  }

  public void ping() {
    mCallBack.onLog("ping status " + getStatus());
  }
}
