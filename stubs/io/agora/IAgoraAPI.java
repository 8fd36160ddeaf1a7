// Stand-in of the Agora signalling SDK's IAgoraAPI: the callbacks of the signalling client.
package io.agora;

/**
 * Declares only the callback interface here, while the SDK's IAgoraAPI also declares the client
 * calls that AgoraAPIOnlySignal implements, so code typed as IAgoraAPI can call none of them.
 */
public interface IAgoraAPI {
  interface ICallBack {
    void onReconnecting(int nretry);

    void onReconnected(int fd);

    void onLoginSuccess(int uid, int fd);

    void onLogout(int ecode);

    void onLoginFailed(int ecode);

    void onChannelJoined(String channelID);

    void onChannelJoinFailed(String channelID, int ecode);

    void onChannelLeaved(String channelID, int ecode);

    void onChannelUserJoined(String account, int uid);

    void onChannelUserLeaved(String account, int uid);

    void onChannelUserList(String[] accounts, int[] uids);

    void onChannelQueryUserNumResult(String channelID, int ecode, int num);

    void onChannelAttrUpdated(String channelID, String name, String value, String type);

    void onInviteReceived(String channelID, String account, int uid);

    void onInviteReceivedByPeer(String channelID, String account, int uid);

    void onInviteAcceptedByPeer(String channelID, String account, int uid);

    void onInviteRefusedByPeer(String channelID, String account, int uid);

    void onInviteFailed(String channelID, String account, int uid, int ecode);

    void onInviteEndByPeer(String channelID, String account, int uid);

    void onInviteEndByMyself(String channelID, String account, int uid);

    void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra);

    void onMessageSendError(String messageID, int ecode);

    void onMessageSendSuccess(String messageID);

    void onMessageInstantReceive(String account, int uid, String msg);

    void onMessageChannelReceive(String channelID, String account, int uid, String msg);

    void onMessageAppReceived(String msg);

    void onLog(String txt);

    void onUserAttrResult(String account, String name, String value);

    void onUserAttrAllResult(String account, String value);

    void onError(String name, int ecode, String desc);

    void onInvokeRet(String name, int ecode, String desc, String returnValue);

    void onMsg(String from, String type, String msg);
  }
}
