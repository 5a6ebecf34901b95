/*
 * Callbacks from a chat list to its host: context menu, image zoom, emoji and GIF pickers, time,
 * date and location pills, polls, and hiding or trying to show the no-chats view with a visibility
 * int.
 */
package co.pridalor.irl.interfaces;

import android.view.View;

import co.pridalor.irl.models.realm.Chat;

public interface ChatFragmentInteractionListener {

    void hideNoChatsView();
    void setContextMenuChat(Chat chat, View view);
    void zoomChatImage(Chat chat);
    void openSelectEmoji(Chat chat);
    void openViewEmojiReactions(Chat chat);
    void openSelectGiphy();
    void openTimePill();
    void openDatePill();
    void openLocationPill();
    void tryToShowNoChatsView(int visibility);
    void showPolls();
    void addPoll();
}
