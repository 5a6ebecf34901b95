/*
 * Sends an upvote for one nomination on the profile being viewed. It posts nomination_id, the
 * profile user's phone and upvote=true through IrlApi.postNominationNominate. ProfileAdapter uses
 * it as the card's tap action only when the profile is not the current user's and the nomination
 * has not been voted on. NominationNominateCallback updates the card when the request succeeds.
 */
package co.pridalor.irl.view_objects.adapters;

import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Nomination;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

class NominationNominateBlock implements CodeBlock {
    final ProfileAdapter adapter;
    final Nomination nomination;
    final ProfileAdapter.NominationViewHolder nominationViewHolder;

    NominationNominateBlock(
            ProfileAdapter adapter,
            Nomination nomination,
            ProfileAdapter.NominationViewHolder nominationViewHolder
    ) {
        this.adapter = adapter;
        this.nomination = nomination;
        this.nominationViewHolder = nominationViewHolder;
    }

    public void run(Object object) {
        IrlApi api = new IrlApi(adapter.activity);
        RequestParams params = new RequestParams();
        params.put("nomination_id", nomination.realmGet$id());
        params.put("phone", adapter.user.realmGet$phone());
        params.put("upvote", true);
        api.postNominationNominate(new NominationNominateCallback(this), params);
    }
}
