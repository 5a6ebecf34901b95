/*
 * Receives the local path of a downloaded nomination animation and stores it as the Nomination's
 * animatedImageFilePath in Realm. It then reads the file, parses it as JSON and, if that works,
 * shows and loops it in the card's Lottie view. ProfileAdapter passes one to
 * BaseRealm.loadAnimation for nominations whose picture URL ends in .json.
 */
package co.pridalor.irl.view_objects.adapters;

import android.view.View;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.Nomination;

import io.realm.Realm;

import org.json.JSONObject;

class NominationAnimationBlock implements CodeBlock {
    final ProfileAdapter adapter;
    final Nomination nomination;
    final ProfileAdapter.NominationViewHolder nominationViewHolder;

    NominationAnimationBlock(
            ProfileAdapter adapter,
            Nomination nomination,
            ProfileAdapter.NominationViewHolder nominationViewHolder
    ) {
        this.adapter = adapter;
        this.nomination = nomination;
        this.nominationViewHolder = nominationViewHolder;
    }

    public void run(Object object) {

        Realm realm = Realm.getDefaultInstance();
        // Realm only accepts edits to a managed object inside a write transaction, so the path is
        // set between begin and commit, before the file is opened.
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        nomination.realmSet$animatedImageFilePath((String)object);
        RealmHelper.commitWriteTransaction(realm);
        IrlFile file = new IrlFile(adapter.activity, nomination.realmGet$animatedImageFilePath());
        JSONObject jsonObject = Helper.convertStringToJsonObject(file.read());
        // A null parse result leaves the Lottie view untouched.
        if (jsonObject != null) {
            nominationViewHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            nominationViewHolder.lottieAnimationView.setAnimation(jsonObject);
            nominationViewHolder.lottieAnimationView.loop(true);
            nominationViewHolder.lottieAnimationView.playAnimation();
        }
    }
}
