/*
 * Tests the AgoraSig module through Host. Every test starts logged in as alice with uid 5, then
 * calls module methods by name and checks the device events those calls emit rather than their
 * promise results. host.event returns the latest event with a given name, so a later event of the
 * same name replaces an earlier one in the checks. Within a test the call order matters, because
 * each call depends on the login, channel or attribute state that earlier calls left.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.reactlibrary.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgoraAPIModuleTest {
  private Host host;

  /**
   * This runs before every test. initWithApiKey must come before login, and login's uid 5 is the
   * value later asserts expect back.
   */
  @Before
  public void login() throws Exception {
    host = new Host();
    call("initWithApiKey", "key");
    call("login", "app", "alice", "", 5, "device");
  }

  private Object call(String method, Object... args) throws Exception {
    return host.call("AgoraSig", method, args);
  }

  private ReadableMap event(String name) {
    return (ReadableMap) host.event(name);
  }

  @Test
  public void loginLogoutAndIsOnline() throws Exception {
    // isOnline answers 1 or 0 as an int, not as a boolean.
    assertEquals(5, event("onLoginSuccess").getInt("uid"));
    assertEquals(1, call("isOnline"));
    call("logout");
    assertEquals(0, event("onLogout").getInt("ecode"));
    assertEquals(0, call("isOnline"));
    call("login2", "app", "alice", "", 0, "device", 5, 3);
    // When login2 is given uid 0, the test requires onLoginSuccess to carry a nonzero uid.
    assertNotEquals(0, event("onLoginSuccess").getInt("uid"));
    // An empty account must fail with ecode 1.
    call("login", "app", "", "", 0, "device");
    assertEquals(1, event("onLoginFailed").getInt("ecode"));
  }

  @Test
  public void channelJoinLeaveCountAndAttributes() throws Exception {
    call("channelJoin", "lobby");
    assertEquals("lobby", event("onChannelJoined").getString("channelID"));
    // Because alice is the only member, the user list holds only her account and uid 5, and the
    // count query below answers 1.
    assertEquals("alice", event("onChannelUserList").getArray("account").getString(0));
    assertEquals(5, event("onChannelUserList").getArray("uid").getInt(0));
    call("channelQueryUserNum", "lobby");
    assertEquals(1, event("onChannelQueryUserNumResult").getInt("num"));
    call("channelSetAttr", "lobby", "topic", "news");
    assertEquals("news", event("onChannelAttrUpdated").getString("value"));
    call("channelDelAttr", "lobby", "topic");
    assertEquals("del", event("onChannelAttrUpdated").getString("type"));
    // After a delete, the event keeps the old value "news" and carries type "del".
    assertEquals("news", event("onChannelAttrUpdated").getString("value"));
    call("channelClearAttr", "lobby");
    assertEquals("clear", event("onChannelAttrUpdated").getString("type"));
    call("channelLeave", "lobby");
    assertEquals(0, event("onChannelLeaved").getInt("ecode"));
    call("channelLeave", "lobby");
    // Leaving a channel that was already left reports a nonzero ecode.
    assertNotEquals(0, event("onChannelLeaved").getInt("ecode"));
  }

  @Test
  public void invitationsAreSentAcceptedRefusedAndEnded() throws Exception {
    call("channelInviteUser", "room", "bob", 9);
    assertEquals("bob", event("onInviteReceivedByPeer").getString("account"));
    call("channelInviteDTMF", "room", "bob", "12");
    call("channelInviteEnd", "room", "bob", 9);
    assertEquals(9, event("onInviteEndByMyself").getInt("uid"));
    // Inviting alice, the logged-in account, makes the invite arrive back here as
    // onInviteReceived.
    call("channelInviteUser2", "room", "alice", "{}");
    assertEquals("alice", event("onInviteReceived").getString("account"));
    call("channelInviteAccept", "room", "alice", 5);
    assertEquals("room", event("onInviteAcceptedByPeer").getString("channelID"));
    // Accepting raises no onInviteFailed; refusing afterwards raises one with ecode 4.
    assertNull(event("onInviteFailed"));
    call("channelInviteRefuse", "room", "alice", 5);
    assertEquals("room", event("onInviteFailed").getString("channelID"));
    assertEquals(4, event("onInviteFailed").getInt("ecode"));
  }

  @Test
  public void messagesAreSentAndThoseToThisClientComeBack() throws Exception {
    // A message sent to alice herself produces both a send success and an onMessageInstantReceive
    // with the same text.
    call("messageInstantSend", "alice", 0, "hi me", "m1");
    assertEquals("m1", event("onMessageSendSuccess").getString("messageID"));
    assertEquals("hi me", event("onMessageInstantReceive").getString("msg"));
    call("messageChannelSend", "lobby", "hi all", "m2");
    // Sending to lobby before joining it fails; after channelJoin, the fast send comes back as
    // onMessageChannelReceive.
    assertEquals("m2", event("onMessageSendError").getString("messageID"));
    call("channelJoin", "lobby");
    call("messageChannelSendFast", "lobby", "hi all", "m3");
    assertEquals("hi all", event("onMessageChannelReceive").getString("msg"));
    assertEquals("lobby", event("onMessageChannelReceive").getString("channelID"));
    for (String method : new String[] {"messagePushSend", "messageChatSend"}) {
      // Each method's name is also used as its message id, so the assert shows which call
      // succeeded.
      call(method, "bob", 9, "hi bob", method);
      assertEquals(method, event("onMessageSendSuccess").getString("messageID"));
    }
    call("messageAppSend", "hi app", "m4");
    assertEquals("m4", event("onMessageSendSuccess").getString("messageID"));
  }

  @Test
  public void attributesAreSetAndReadBack() throws Exception {
    call("setAttr", "color", "red");
    call("getAttr", "color");
    assertEquals("red", event("onUserAttrResult").getString("value"));
    call("getAttrAll");
    // getAttrAll returns all of this user's attributes as one JSON object string.
    assertEquals("{\"color\":\"red\"}", event("onUserAttrAllResult").getString("value"));
    call("getUserAttr", "bob", "color");
    assertEquals("bob", event("onUserAttrResult").getString("account"));
    // bob has no attributes set, so the value is null here and getUserAttrAll returns an empty
    // JSON object.
    assertNull(event("onUserAttrResult").getString("value"));
    call("getUserAttrAll", "bob");
    assertEquals("{}", event("onUserAttrAllResult").getString("value"));
  }

  @Test
  public void serviceCallsAndNetworkStatus() throws Exception {
    // Clearing the login events makes the isEmpty check cover only the service calls that follow.
    host.events.clear();
    call("start");
    call("getStatus");
    call("dbg", "lbs", "on");
    call("setBackground", 1);
    call("ping");
    call("invoke", "io.agora.signal.user_query", "{}");
    call("stop");
    assertTrue(host.events.isEmpty());
    call("setNetworkStatus", 0);
    // Network status 0 yields onReconnecting with nretry 1, and status 1 yields onReconnected with
    // a positive fd.
    assertEquals(1, event("onReconnecting").getInt("nretry"));
    call("setNetworkStatus", 1);
    assertTrue(event("onReconnected").getInt("fd") > 0);
  }

  @Test
  public void requestsWhileLoggedOutFail() throws Exception {
    call("logout");
    // After logout, channel, invite and message requests each report failure through their own
    // failed event, with ecode 2 where one is given; setAttr reports through onError, named after
    // the call.
    call("channelJoin", "lobby");
    assertEquals(2, event("onChannelJoinFailed").getInt("ecode"));
    call("channelInviteUser", "room", "bob", 9);
    assertEquals("bob", event("onInviteFailed").getString("account"));
    call("messageInstantSend", "bob", 9, "hi", "m1");
    assertEquals(2, event("onMessageSendError").getInt("ecode"));
    call("setAttr", "color", "red");
    assertEquals("setAttr", event("onError").getString("name"));
  }
}
