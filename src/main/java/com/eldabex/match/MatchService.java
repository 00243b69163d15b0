package com.eldabex.match;

import java.util.Map;

/**
 * Backend operations a {@link MatchSession} relies on. Results are delivered
 * through the given callbacks.
 */
public interface MatchService {

    /** Code to start a session from, or null. */
    String getInvitationCode();

    void openStorePage();

    long currentTime();

    void shareInvitation(String title, String code, Runnable onShared);

    void showInterstitial();

    interface MessageCallback {
        void onError(String message);

        void onSuccess();
    }

    interface ResultCallback<T> {
        /**
         * @param result The fetched object, or null if it does not exist.
         */
        void onResult(T result, boolean cached);

        void onFailure();
    }

    interface PairCallback {

        /**
         * MatchSession takes displayName as the player's name and userId as the id that roomId is
         * derived from.
         */
        void onSuccess(String displayName, String userId);

        void onFailure();
    }

    /**
     * MatchSession signs in with its callback in begin; connection results arrive only through it.
     */
    void signIn(PairCallback callback);

    void deleteRoom(String roomId, MatchService.MessageCallback callback);

    <T> void fetchData(String path, Class<T> type, ResultCallback<T> callback, boolean includeMetadata);

    void createRoom(String roomId, Map<String, Object> initialState, MessageCallback callback);

    /**
     * Reports no outcome.
     */
    void closeRoom(String roomId);

    void updateRoom(String roomId, Map<String, Object> updates, MessageCallback callback);
}
