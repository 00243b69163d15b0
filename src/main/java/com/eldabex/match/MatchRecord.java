package com.eldabex.match;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote record of one match, read by {@link MatchSync}. The server creates it; clients only send
 * the event log through {@link #payloadFor(String, long)}.
 */
public class MatchRecord extends TimestampKeys {

  /**
   * Server time of the latest update; older records than the last accepted one are dropped
   */
  private Date lastUpdated;
  /**
   * Number of the latest move sent; the next send carries the following number
   */
  private long sequence;
  /**
   * Protocol version of the record; only <code>2</code> is accepted
   */
  private long protocol;
  /**
   * Client version the match is played with
   */
  private long subprotocol;
  /**
   * Event log as a JSON <code>int[][]</code>, one saved action per entry
   */
  private String events;
  /**
   * Id of the user who plays as participant <code>0</code>
   */
  private String userId1;
  /**
   * Id of the user who plays as participant <code>1</code>
   */
  private String userId2;
  private long rating1;
  private long rating2;
  /**
   * Seconds left for the next move
   */
  private long timeLimit;

  public MatchRecord() {
  }

  public Date getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(Date lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public long getSequence() {
    return sequence;
  }

  public void setSequence(long sequence) {
    this.sequence = sequence;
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

  public String getEvents() {
    return events;
  }

  public void setEvents(String events) {
    this.events = events;
  }

  public String getUserId1() {
    return userId1;
  }

  public void setUserId1(String userId1) {
    this.userId1 = userId1;
  }

  public String getUserId2() {
    return userId2;
  }

  public void setUserId2(String userId2) {
    this.userId2 = userId2;
  }

  public long getRating1() {
    return rating1;
  }

  public void setRating1(long rating1) {
    this.rating1 = rating1;
  }

  public long getRating2() {
    return rating2;
  }

  public void setRating2(long rating2) {
    this.rating2 = rating2;
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * @param eventsJson the whole event log as a JSON <code>int[][]</code>
   * @param sequence   number of the move being sent
   * @return a new map with the events and sequence; the server stamps lastUpdated
   */
  public static Map<String, Object> payloadFor(String eventsJson, long sequence) {
    Map<String, Object> m = new HashMap<>();
    m.put("events", eventsJson);
    m.put("sequence", sequence);
    m.put("lastUpdated", TimestampKeys.TimestampKey.SERVER_TIMESTAMP);
    return m;
  }

}
