/*
 * Receives the local path of a downloaded invite animation and saves it on the Invite in Realm. It
 * then reads that file, parses it as JSON and, when parsing succeeds, shows the holder's Lottie
 * view and plays it in a loop. ProfileAdapter hands an instance to BaseRealm.loadAnimation for
 * invites whose image URL ends in .json.
 */
package co.pridalor.irl.view_objects.adapters;

import android.view.View;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.Invite;

import io.realm.Realm;

import org.json.JSONObject;

class InviteAnimationBlock implements CodeBlock {
    final ProfileAdapter adapter;
    final Invite invite;
    final ProfileAdapter.InviteViewHolder inviteViewHolder;

    InviteAnimationBlock(
            ProfileAdapter adapter,
            Invite invite,
            ProfileAdapter.InviteViewHolder inviteViewHolder
    ) {
        this.adapter = adapter;
        this.invite = invite;
        this.inviteViewHolder = inviteViewHolder;
    }

    public void run(Object object) {

        Realm realm = Realm.getDefaultInstance();
        // The path is set inside a write transaction because Realm rejects changes to a managed
        // object outside one. It is committed before the file is read back.
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        invite.realmSet$animatedImageFilePath((String)object);
        RealmHelper.commitWriteTransaction(realm);
        IrlFile file = new IrlFile(adapter.activity, invite.realmGet$animatedImageFilePath());
        JSONObject jsonObject = Helper.convertStringToJsonObject(file.read());
        // When the contents do not parse to JSON, nothing is set or played here.
        if (jsonObject != null) {
            inviteViewHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            inviteViewHolder.lottieAnimationView.setAnimation(jsonObject);
            inviteViewHolder.lottieAnimationView.loop(true);
            inviteViewHolder.lottieAnimationView.playAnimation();
        }
    }
}
