/*
 * Supplies the current time; TimedEffect subtracts the time stored at reset from it to get
 * elapsed.
 */
package com.eldabex.effects;

public interface TimeSource {
    float getTime();
}
