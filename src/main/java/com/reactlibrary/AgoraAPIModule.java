/*
 * Exposes a signalling client to React Native JavaScript as the native module AgoraSig, in both
 * directions. Except for initWithApiKey, each @ReactMethod forwards its arguments unchanged to one
 * client obtained through getApi. The first time any method needs it, getApi creates that client
 * lazily and registers this module as its callback receiver. The client reports outcomes and
 * incoming traffic by calling the ICallBack methods. Most of these pack their arguments into a new
 * map and pass it to sendEvent, which emits it to JavaScript under the same name as the callback.
 * Only isOnline returns a value straight to JavaScript, through its promise.
 */
package com.reactlibrary;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

/**
 * Holds one client reference and acts as that client's callback target. JavaScript callers use the
 * name from getName and subscribe to the strings held in the EVENT_ constants.
 */
public class AgoraAPIModule extends ReactContextBaseJavaModule implements IAgoraAPI.ICallBack {

  /**
   * Null until the first getApi call. Afterwards every forwarded call goes to this same object,
   * and the callback registration done at creation is not repeated.
   */
  private AgoraAPIOnlySignal mAgoraAPI = null;

  public AgoraAPIModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "AgoraSig";
  }

  /**
   * Lazy accessor used by all forwarding methods except initWithApiKey. On the first call it
   * obtains the client with a null context and key, sets this module as its callback and caches
   * it; later calls return the cached field. AgoraAPIOnlySignal alone decides which object
   * getInstance(null, null) yields, including whether it is the one set up by initWithApiKey.
   */
  private AgoraAPIOnlySignal getApi(){
      if(mAgoraAPI == null) {
          mAgoraAPI = AgoraAPIOnlySignal.getInstance(null, null);
          // Registration happens before the first request is forwarded, so callbacks for that very
          // request already target this module.
          mAgoraAPI.callbackSet(this);
      }
      return mAgoraAPI;
  }
  /**
   * Passes the application context and key to getInstance but keeps neither the returned object
   * nor a callback registration. Because mAgoraAPI is untouched, the next forwarded call still
   * goes through getApi's own creation path while the field is null.
   */
  @ReactMethod
  public void initWithApiKey(String apikey){
      AgoraAPIOnlySignal.getInstance(getReactApplicationContext(), apikey);
  }

  /**
   * Like the other void forwarders, this hands no value back to JavaScript. JS learns the outcome
   * only from the onLoginSuccess or onLoginFailed events, if the client calls those callbacks.
   */
  @ReactMethod
  public void login(String appId, String account, String token, int uid, String deviceID) {
      getApi().login(appId, account, token, uid, deviceID);
  }

  /**
   * Same as login, with the retry interval in seconds and the retry count passed through
   * unchanged; this module does no range checking on them.
   */
  @ReactMethod
  public void login2(String appId, String account, String token, int uid, String deviceID, int retry_time_in_s, int retry_count) {
      getApi().login2(appId, account, token, uid, deviceID, retry_time_in_s, retry_count);
  }

  @ReactMethod
  public void logout() {
      getApi().logout();
  }

  @ReactMethod
  public void channelJoin(String channelID) {
      getApi().channelJoin(channelID);
  }

  @ReactMethod
  public void channelLeave(String channelID) {
      getApi().channelLeave(channelID);
  }

  /**
   * The user count is not returned here. It arrives later as the onChannelQueryUserNumResult
   * event, whose channelID lets JS relate the reply to this request.
   */
  @ReactMethod
  public void channelQueryUserNum(String channelID) {
      getApi().channelQueryUserNum(channelID);
  }

  @ReactMethod
  public void channelSetAttr(String channelID, String name,String value) {
      getApi().channelSetAttr(channelID, name, value);
  }

  @ReactMethod
  public void channelDelAttr(String channelID, String name){
      getApi().channelDelAttr(channelID, name);
  }

  @ReactMethod
  public void channelClearAttr(String channelID){
      getApi().channelClearAttr(channelID);
  }

  @ReactMethod
  public void channelInviteUser(String channelID,String account, int uid) {
      getApi().channelInviteUser(channelID, account, uid);
  }

  /**
   * Differs from channelInviteUser by sending a free-form extra string in place of a uid.
   */
  @ReactMethod
  public void channelInviteUser2(String channelID, String account, String extra) {
      getApi().channelInviteUser2(channelID, account, extra);
  }

  @ReactMethod
  public void channelInviteDTMF(String channelID, String account, String extra) {
      getApi().channelInviteDTMF(channelID, account, extra);
  }

  @ReactMethod
  public void channelInviteAccept(String channelID, String account, int uid)
  {
      getApi().channelInviteAccept(channelID, account, uid);
  }

  @ReactMethod
  public void channelInviteRefuse(String channelID, String account, int uid) {
      getApi().channelInviteRefuse(channelID, account, uid);
  }

  @ReactMethod
  public void channelInviteEnd(String channelID, String account, int uid) {
      getApi().channelInviteEnd(channelID, account, uid);
  }

  @ReactMethod
  public void messageInstantSend(String account, int uid, String msg, String extra) {
      getApi().messageInstantSend(account, uid, msg, extra);
  }

  /**
   * The messageID passed here is forwarded as is, and only the ID reappears in the
   * onMessageSendSuccess and onMessageSendError payloads.
   */
  @ReactMethod
  public void messageChannelSend(String channelID, String msg, String messageID) {
      getApi().messageChannelSend(channelID, msg, messageID);
  }

  @ReactMethod
  public void setAttr(String name, String value) {
      getApi().setAttr(name, value);
  }

  @ReactMethod
  public void getAttr(String name) {
      getApi().getAttr(name);
  }

  @ReactMethod
  public void getAttrAll() {
      getApi().getAttrAll();
  }

  @ReactMethod
  public void getUserAttr(String account, String name) {
      getApi().getUserAttr(account, name);
  }

  @ReactMethod
  public void getUserAttrAll(String account) {
      getApi().getUserAttrAll(account);
  }

  /**
   * Resolves the promise with whatever isOnline returns, so JavaScript gets a direct value here
   * rather than waiting for an event; this method never rejects the promise.
   */
  @ReactMethod
  public void isOnline(Promise promise) {
      promise.resolve(getApi().isOnline());
  }

  /**
   * Any result of the command would come back through onInvokeRet, which emits nothing, so
   * JavaScript cannot observe it through this module.
   */
  @ReactMethod
  public void invoke(String cmd, String param) {
      getApi().invoke(cmd,param);
  }

  @ReactMethod
  public void start() {
      getApi().start();
  }

  @ReactMethod
  public void stop() {
      getApi().stop();
  }

  /**
   * Any value getStatus returns is discarded here and no event carries it.
   */
  @ReactMethod
  public void getStatus(){
      getApi().getStatus();
  }
  @ReactMethod
  public void dbg(String key, String value){
      getApi().dbg(key, value);
  }

  @ReactMethod
  public void messageAppSend(String msg, String messageID) {
      getApi().messageAppSend(msg, messageID);
  }
  @ReactMethod
  public void messageChannelSendFast(String channelID, String msg, String messageID){
      getApi().messageChannelSendFast(channelID, msg, messageID);
  }
  @ReactMethod
  public void messagePushSend(String account, int uid, String msg, String extra){
      getApi().messagePushSend(account, uid, msg, extra);
  }
  @ReactMethod
  public void messageChatSend(String account, int uid, String msg, String extra){
      getApi().messageChatSend(account, uid, msg, extra);
  }
  @ReactMethod
  public void setBackground(int background){
      getApi().setBackground(background);
  }

  @ReactMethod
  public void setNetworkStatus(int status) {
      getApi().setNetworkStatus(status);
  }

  @ReactMethod
  public void ping(){
      getApi().ping();
  }
  /**
   * Single exit for every event. The map passed in becomes the JavaScript event payload, delivered
   * to listeners registered for eventName on the device event emitter.
   */
  private void sendEvent(String eventName, Object data) {

    // When the context has no active bridge instance, the event is silently dropped rather than
    // queued, so callbacks arriving at such a time are lost to JavaScript.
    if (getReactApplicationContext().hasActiveCatalystInstance()) {
      getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, data);
    }
  }
  /**
   * Each EVENT_ constant equals the name of the callback that emits it, so JavaScript subscribes
   * using the callback's name. Renaming one constant breaks its listeners without any Java error.
   */
  private static final String EVENT_RECONNECTING = "onReconnecting";
  @Override
  public void onReconnecting(int nretry) {
    // Every callback builds a fresh map, so no payload is shared between events. Here the retry
    // number passes through as is, for example 2 gives {nretry: 2}.
    WritableMap params = Arguments.createMap();
    params.putInt("nretry", nretry);
    sendEvent(EVENT_RECONNECTING,params);
  }
  private static final String EVENT_RECONNECTED = "onReconnected";
  @Override
  public void onReconnected(int fd) {
    WritableMap params = Arguments.createMap();
    params.putInt("fd", fd);
    sendEvent(EVENT_RECONNECTED, params);
  }
  private static final String EVENT_LOGINSUCCESS = "onLoginSuccess";
  @Override
  public void onLoginSuccess(int uid, int fd) {
    // Both ids travel in one payload, for example uid 7 on fd 3 gives {fd: 3, uid: 7}; the order
    // of the put calls does not matter in a map.
    WritableMap params = Arguments.createMap();
    params.putInt("fd", fd);
    params.putInt("uid",uid);
    sendEvent(EVENT_LOGINSUCCESS, params);
  }
  private static final String EVENT_LOGOUT = "onLogout";
  @Override
  public void onLogout(int ecode) {
    // The same ecode-only payload shape is used by onLoginFailed below; only the event name tells
    // JS which case occurred.
    WritableMap params = Arguments.createMap();
    params.putInt("ecode", ecode);
    sendEvent(EVENT_LOGOUT, params);
  }
  private static final String EVENT_LOGINFAILED = "onLoginFailed";
  @Override
  public void onLoginFailed(int ecode) {
    WritableMap params = Arguments.createMap();
    params.putInt("ecode", ecode);
    sendEvent(EVENT_LOGINFAILED, params);
  }
  private static final String EVENT_CHANNEL_JOINED = "onChannelJoined";
  @Override
  public void onChannelJoined(String channelID) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    sendEvent(EVENT_CHANNEL_JOINED, params);
  }
  private static final String EVENT_CHANNEL_JOINFAILED = "onChannelJoinFailed";
  @Override
  public void onChannelJoinFailed(String channelID, int ecode) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putInt("ecode",ecode);
    sendEvent(EVENT_CHANNEL_JOINFAILED, params);
  }
  private static final String EVENT_CHANNEL_LEAVE = "onChannelLeaved";
  @Override
  public void onChannelLeaved(String channelID, int ecode) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putInt("ecode",ecode);
    sendEvent(EVENT_CHANNEL_LEAVE, params);
  }
  private static final String EVENT_CHANNEL_USERJOIN = "onChannelUserJoined";
  @Override
  public void onChannelUserJoined(String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("account", account);
    params.putInt("uid",uid);
    sendEvent(EVENT_CHANNEL_USERJOIN, params);
  }
  private static final String EVENT_CHANNEL_USERLEAVED = "onChannelUserLeaved";
  @Override
  public void onChannelUserLeaved(String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("account", account);
    params.putInt("uid",uid);
    sendEvent(EVENT_CHANNEL_USERLEAVED, params);
  }
  private static final String EVENT_CHANNEL_USERLIST = "onChannelUserList";
  @Override
  public void onChannelUserList(String[] accounts, int[] uids) {
    WritableMap params = Arguments.createMap();
    WritableArray acs = Arguments.createArray();
    // One counter serves both loops, and each loop resets it to 0.
    int i;
    for (i = 0; i < accounts.length; i++) {
        acs.pushString(accounts[i]);
    }
    WritableArray uis = Arguments.createArray();
    for (i = 0; i < uids.length; i++) {
        uis.pushInt(uids[i]);
    }
    params.putArray("account", acs);
    params.putArray("uid",uis);
    sendEvent(EVENT_CHANNEL_USERLIST, params);
  }
  private static final String EVENT_CHANNEL_QUERYUSERNUMRESULT = "onChannelQueryUserNumResult";
  @Override
  public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putInt("ecode",ecode);
    params.putInt("num",num);
    sendEvent(EVENT_CHANNEL_QUERYUSERNUMRESULT, params);
  }
  private static final String EVENT_CHANNEL_ATTR_UPDATED = "onChannelAttrUpdated";
  @Override
  public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("name",name);
    params.putString("value",value);
    params.putString("type",type);
    sendEvent(EVENT_CHANNEL_ATTR_UPDATED, params);
  }
  private static final String EVENT_INVITE_RECEIVED = "onInviteReceived";
  @Override
  public void onInviteReceived(String channelID, String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    sendEvent(EVENT_INVITE_RECEIVED, params);
  }
  private static final String EVENT_INVITE_RECEIVEDBYPEER = "onInviteReceivedByPeer";
  @Override
  public void onInviteReceivedByPeer(String channelID, String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    sendEvent(EVENT_INVITE_RECEIVEDBYPEER, params);
  }
  private static final String EVENT_INVITE_ACCEPTEDBYPEER = "onInviteAcceptedByPeer";
  @Override
  public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    sendEvent(EVENT_INVITE_ACCEPTEDBYPEER, params);
  }
  private static final String EVENT_INVITE_REFUSEDBYPEER = "onInviteRefusedByPeer";
  @Override
  public void onInviteRefusedByPeer(String channelID, String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    sendEvent(EVENT_INVITE_REFUSEDBYPEER, params);
  }
  private static final String EVENT_INVITE_FAILED = "onInviteFailed";
  @Override
  public void onInviteFailed(String channelID, String account, int uid, int ecode) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    params.putInt("ecode",ecode);
    sendEvent(EVENT_INVITE_FAILED, params);
  }
  private static final String EVENT_INVITE_ENDBYPEER = "onInviteEndByPeer";
  @Override
  public void onInviteEndByPeer(String channelID, String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    sendEvent(EVENT_INVITE_ENDBYPEER, params);
  }
  private static final String EVENT_INVITE_ENDBYMYSELF = "onInviteEndByMyself";
  @Override
  public void onInviteEndByMyself(String channelID, String account, int uid) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID",channelID);
    params.putString("account",account);
    params.putInt("uid",uid);
    sendEvent(EVENT_INVITE_ENDBYMYSELF, params);
  }
  private static final String EVENT_MESSAGE_SENDERROR = "onMessageSendError";
  @Override
  public void onMessageSendError(String messageID, int ecode) {
    WritableMap params = Arguments.createMap();
    params.putString("messageID",messageID);
    params.putInt("ecode",ecode);
    sendEvent(EVENT_MESSAGE_SENDERROR, params);
  }
  private static final String EVENT_MESSAGE_SENDSUCCESS = "onMessageSendSuccess";
  @Override
  public void onMessageSendSuccess(String messageID) {
    WritableMap params = Arguments.createMap();
    params.putString("messageID",messageID);
    sendEvent(EVENT_MESSAGE_SENDSUCCESS, params);
  }
  private static final String EVENT_MESSAGE_INSTANTRECEIVE = "onMessageInstantReceive";
  @Override
  public void onMessageInstantReceive(String account, int uid, String msg) {
    WritableMap params = Arguments.createMap();
    params.putString("msg", msg);
    params.putInt("uid",uid);
    params.putString("account", account);
    sendEvent(EVENT_MESSAGE_INSTANTRECEIVE, params);
  }
  private static final String EVENT_MESSAGE_CHANNELRECEIVE = "onMessageChannelReceive";
  @Override
  public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
    WritableMap params = Arguments.createMap();
    params.putString("channelID", channelID);
    params.putString("msg", msg);
    params.putInt("uid",uid);
    params.putString("account", account);
    sendEvent(EVENT_MESSAGE_CHANNELRECEIVE, params);
  }
  private static final String EVENT_MESSAGE_APPRECEIVED = "onMessageAppReceived";
  @Override
  public void onMessageAppReceived(String msg) {
    WritableMap params = Arguments.createMap();
    params.putString("msg",msg);
    sendEvent(EVENT_MESSAGE_APPRECEIVED, params);
  }

  /**
   * Empty body: client log text is neither emitted nor printed.
   */
  @Override
  public void onLog(String txt) {

  }
  private static final String EVENT_ATTR_RESULT = "onUserAttrResult";
  @Override
  public void onUserAttrResult(String account, String name, String value) {
    WritableMap params = Arguments.createMap();
    params.putString("name",name);
    params.putString("value",value);
    params.putString("account",account);
    sendEvent(EVENT_ATTR_RESULT, params);
  }
  private static final String EVENT_ATTR_ALLRESULT = "onUserAttrAllResult";
  @Override
  public void onUserAttrAllResult(String account, String value) {
    WritableMap params = Arguments.createMap();
    params.putString("value",value);
    params.putString("account",account);
    sendEvent(EVENT_ATTR_ALLRESULT, params);
  }
  private static final String EVENT_ERROR = "onError";
  @Override
  public void onError(String name, int ecode, String desc) {
    WritableMap params = Arguments.createMap();
    params.putString("name", name);
    params.putInt("ecode",ecode);
    params.putString("desc",desc);
    sendEvent(EVENT_ERROR, params);
  }

  /**
   * Empty body: nothing is emitted, so return values of invoke never reach JavaScript.
   */
  @Override
  public void onInvokeRet(String name, int ecode, String desc, String returnValue) {

  }
  private static final String EVENT_MSG = "onMsg";
  /**
   * from, type and msg are all forwarded as strings, and no key is added or renamed.
   */
  @Override
  public void onMsg(String from, String type, String msg) {
    WritableMap params = Arguments.createMap();
    params.putString("from", from);
    params.putString("type", type);
    params.putString("msg",msg);
    sendEvent(EVENT_MSG, params);
  }
  private static final String EVENT_INVITE_MSG = "onInviteMsg";
  @Override
  public void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra){
    WritableMap params = Arguments.createMap();
    params.putString("channelID", channelID);
    params.putString("account", account);
    params.putString("msgType", msgType);
    params.putString("msgData", msgData);
    params.putString("extra", extra);
    params.putInt("uid", uid);
    sendEvent(EVENT_INVITE_MSG, params);
  }
}
