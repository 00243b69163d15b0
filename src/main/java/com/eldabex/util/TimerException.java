/*
 * Unchecked error thrown by TimerScheduler.schedule when the timer is already attached to a
 * scheduler.
 */
package com.eldabex.util;

public class TimerException extends RuntimeException 
{
  public TimerException() {}
  public TimerException(String message) { super(message); }
  public TimerException(String message, Throwable cause) { super(message, cause); }
}
