package com.eldabex.piazze.error;

import com.eldabex.util.TimerException;

/**
 * Thrown by the board and the game on a bad cell, piece or match record. The message starts with
 * its code, 100 and up; being a TimerException, it is shown like the engine's own errors.
 */
public class GameException extends TimerException {
	public GameException(String message) {
		super(message);
	}
}
