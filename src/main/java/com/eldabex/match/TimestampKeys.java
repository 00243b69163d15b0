/*
 * Holds an enum whose one key names a server timestamp.
 */
package com.eldabex.match;

public class TimestampKeys
{
    public enum TimestampKey
    {
        SERVER_TIMESTAMP,
    }
}
