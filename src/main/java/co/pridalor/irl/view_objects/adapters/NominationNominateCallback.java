/*
 * Handles the server's reply to an upvote. On success it switches the card to the voted look, then
 * in one Realm write sets currentUserHasVoted and raises voteCount by one, showing the new count
 * (4 becomes "5"). onError does nothing, so after a failure the card stays votable and the count
 * stays unchanged.
 */
package co.pridalor.irl.view_objects.adapters;

import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;

import io.realm.Realm;

import org.json.JSONObject;

class NominationNominateCallback implements AsyncHttpInterface {
    final NominationNominateBlock parent;

    NominationNominateCallback(NominationNominateBlock parent) {
        this.parent = parent;
    }

    public void onSuccess(JSONObject jsonObject) {
        parent.adapter.mSetNominationVotedOn(parent.nominationViewHolder);

        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        parent.nomination.realmSet$currentUserHasVoted(true);
        parent.nomination.realmSet$voteCount(parent.nomination.realmGet$voteCount() + 1);
        parent.nominationViewHolder.buttonNominationVoteCount.setText(Integer.toString(parent.nomination.realmGet$voteCount()));
        RealmHelper.commitWriteTransaction(realm);
    }

    public void onError(String error) {}
}
