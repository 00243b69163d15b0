package com.eldabex.match;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The getters and setters mirror the keys written by the static update maps.
 */
public class UserRecord extends TimestampKeys {

  /**
   * Initial values of a new user record
   */
  private static final Map<String, Object> defaultRecord;
  /**
   * Sets the state back to <code>0</code> and clears the invitation
   */
  private static final Map<String, Object> resetUpdate;
  /**
   * Sets the state to <code>3</code>
   */
  private static final Map<String, Object> matchmakingUpdate;
  /**
   * Sets the state to <code>5</code> along with the match id
   */
  private static final Map<String, Object> matchOverUpdate;
  /**
   * Sets the state to <code>1</code> along with the invitation
   */
  private static final Map<String, Object> inviteSentUpdate;
  /**
   * Sets the state to <code>2</code> along with the invitation
   */
  private static final Map<String, Object> acceptUpdate;
  /**
   * New records start at 1500.
   */
  private long rating;
  private String invitation;
  /**
   * The update maps use 0 for reset, 1 for invite sent, 2 for accepted, 3 for matchmaking and 5 for
   * match over.
   */
  private long state;
  /**
   * Id of the user's current match
   */
  private String matchId;
  private long matchCount;
  private long winCount;
  /**
   * Server time of the latest update
   */
  private Date lastUpdated;
  /**
   * Protocol version of the record
   */
  private long protocol;
  /**
   * Client version that wrote the record
   */
  private long subprotocol;

  public UserRecord() {
  }

  public long getRating() {
    return rating;
  }

  public void setRating(long rating) {
    this.rating = rating;
  }

  public long getMatchCount() {
    return matchCount;
  }

  public void setMatchCount(long matchCount) {
    this.matchCount = matchCount;
  }

  public long getWinCount() {
    return winCount;
  }

  public void setWinCount(long winCount) {
    this.winCount = winCount;
  }

  public long getState() {
    return state;
  }

  public void setState(long state) {
    this.state = state;
  }

  public long getProtocol() {
    return protocol;
  }

  public void setProtocol(long protocol) {
    this.protocol = protocol;
  }

  public long getSubprotocol() {
    return subprotocol;
  }

  public void setSubprotocol(long subprotocol) {
    this.subprotocol = subprotocol;
  }

  public String getMatchId() {
    return matchId;
  }

  public void setMatchId(String matchId) {
    this.matchId = matchId;
  }

  public String getInvitation() {
    return invitation;
  }

  public void setInvitation(String invitation) {
    this.invitation = invitation;
  }

  public Date getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(Date lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  /**
   * String.valueOf turns a null id into "users/null".
   */
  public static String userPath(String userId) {
    return "users/".concat(String.valueOf(userId));
  }

  static {
    // Every map sets lastUpdated to the server timestamp, so the server stamps each write. A null
    // matchId and invitation in the default and reset maps clear those fields.
    Map<String, Object> m = new HashMap<>();
    m.put("rating", 1500L);
    m.put("winCount", 0L);
    m.put("matchCount", 0L);
    m.put("matchId", null);
    m.put("state", 0L);
    m.put("invitation", null);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    defaultRecord = m;
    m = new HashMap<>();
    m.put("state", 0L);
    m.put("invitation", null);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    resetUpdate = m;
    m = new HashMap<>();
    m.put("state", 3L);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    matchmakingUpdate = m;
    m = new HashMap<>();
    m.put("state", 5L);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    matchOverUpdate = m;
    m = new HashMap<>();
    m.put("state", 1L);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    inviteSentUpdate = m;
    m = new HashMap<>();
    m.put("state", 2L);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    acceptUpdate = m;
  }

  /**
   * @param subprotocol client version to store in the record
   * @return the shared map of initial values of a user record
   */
  public static Map<String, Object> initialRecord(long subprotocol) {
    // The same static map is returned on every call. Each call overwrites protocol and
    // subprotocol, so a map held from an earlier call shows the new values. Protocol 2 is the only
    // one MatchSync accepts.
    defaultRecord.put("protocol", 2L);
    defaultRecord.put("subprotocol", subprotocol);
    return defaultRecord;
  }

  /**
   * Same as {@link #initialRecord(long)}, for the reset update
   */
  public static Map<String, Object> resetUpdateFor(long subprotocol) {
    resetUpdate.put("protocol", 2L);
    resetUpdate.put("subprotocol", subprotocol);
    return resetUpdate;
  }

  public static Map<String, Object> matchmakingUpdateFor(long subprotocol) {
    matchmakingUpdate.put("protocol", 2L);
    matchmakingUpdate.put("subprotocol", subprotocol);
    return matchmakingUpdate;
  }

  public static Map<String, Object> matchOverUpdateFor(String matchId, long subprotocol) {
    // The matchId stays in the shared map until the next call overwrites it.
    matchOverUpdate.put("matchId", matchId);
    matchOverUpdate.put("protocol", 2L);
    matchOverUpdate.put("subprotocol", subprotocol);
    return matchOverUpdate;
  }

  public static Map<String, Object> inviteSentUpdateFor(String code, long subprotocol) {
    // invitation holds the code of the invitation.
    inviteSentUpdate.put("invitation", code);
    inviteSentUpdate.put("protocol", 2L);
    inviteSentUpdate.put("subprotocol", subprotocol);
    return inviteSentUpdate;
  }

  public static Map<String, Object> acceptUpdateFor(String code, long subprotocol) {
    acceptUpdate.put("invitation", code);
    acceptUpdate.put("protocol", 2L);
    acceptUpdate.put("subprotocol", subprotocol);
    return acceptUpdate;
  }

}
