/*
 * Builds the explore screen as a vertical sequence. An optional featured-invite row comes first;
 * then each SuggestedInviteGroup contributes a header row with the group's name, followed by a row
 * holding that group's invites. The featured row shows the first featured invite over its gradient
 * background, with either a JSON animation loaded through BaseRealm.loadAnimation or a plain image
 * loaded by Glide. Tapping the featured row opens CreateInviteActivity for that suggestion. Each
 * group row gets its own nested SuggestedInvitesAdapter, and no search is wired up.
 */
package co.pridalor.irl.view_objects.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.BaseRealm;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.models.realm.SuggestedInviteGroup;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ViewHolders;

import com.bumptech.glide.Glide;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExploreAdapter extends BaseRecyclerViewAdapter {
    /**
     * Time of the last featured-invite tap. It is handed to Helper.disableDoubleClicking on each
     * tap and replaced by that method's return value.
     */
    private long mLastClickTime = 0;

    private static final int HEADER_FLAG = 0;
    private static final int FEATURED_INVITES_FLAG = 1;
    private static final int SUGGESTED_INVITE_GROUP_FLAG = 2;

    public ExploreAdapter(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    public void setData(ArrayList<SuggestedInviteGroup> groups, ArrayList<SuggestedInvite> featuredSuggestedInvites) {
        clearData();
        // The whole featured list becomes a single row at position 0, and only when it is
        // non-empty; otherwise the first group header takes position 0.
        if (featuredSuggestedInvites.size() > 0) {
            addItemAndViewType(featuredSuggestedInvites, FEATURED_INVITES_FLAG);
        }
        for (int i = 0; i < groups.size(); i++) {
            SuggestedInviteGroup suggestedInviteGroup = groups.get(i);
            // Each group adds two rows, header then content. With featured invites and two groups,
            // the types run FEATURED, HEADER, GROUP, HEADER, GROUP.
            addItemAndViewType(suggestedInviteGroup.realmGet$name(), HEADER_FLAG);
            addItemAndViewType(suggestedInviteGroup, SUGGESTED_INVITE_GROUP_FLAG);
        }
        notifyDataSetChanged();
    }

    @Override
    public void closePressed() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_FLAG:
                View headerView = activity.getLayoutInflater().
                        inflate(R.layout.cell_explore_header, parent, false);
                return new HeaderViewHolder(headerView);
            case FEATURED_INVITES_FLAG:
                View featuredInviteView = activity.getLayoutInflater().
                        inflate(R.layout.cell_explore_featured_invite, parent, false);
                return new ViewHolders.FeaturedInvitesViewHolder(featuredInviteView);
            default:
                // Every other type, which setData only produces as SUGGESTED_INVITE_GROUP_FLAG,
                // gets the group cell. This cell inflates from the parent's context rather than
                // through the activity's inflater.
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.cell_suggested_invite_group, parent, false);
                return new ViewHolders.SuggestedInvitesViewHolder(activity, view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Object object = getItem(position);
        switch (viewType) {
            case HEADER_FLAG:
                String headerText = (String)object;
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.baseTextViewSuggestedInvite.setText(headerText);
                break;
            case FEATURED_INVITES_FLAG:
                ArrayList<SuggestedInvite> suggestedInvites = (ArrayList<SuggestedInvite>)object;
                // Only the first featured invite is displayed. setData adds this row only for a
                // non-empty list, so index 0 exists.
                final SuggestedInvite suggestedInvite = suggestedInvites.get(0);
                final ViewHolders.FeaturedInvitesViewHolder featuredInvitesViewHolder =
                        (ViewHolders.FeaturedInvitesViewHolder) holder;
                // The background comes from the invite's gradient and is loaded by Glide
                // independently of the foreground branch below.
                Glide.with(activity).
                        load(suggestedInvite.realmGet$gradient().realmGet$featuredInviteBackground()).
                        into(featuredInvitesViewHolder.imageViewSuggestedInvite);
                featuredInvitesViewHolder.baseTextViewSuggestedInvite.setText(suggestedInvite.realmGet$title());
                // A non-null image URL whose extension Helper.getFileExtension reports as ".json"
                // is treated as an animation. Anything else, including a null URL, takes the
                // plain-image branch.
                if (suggestedInvite.realmGet$imageURL() != null &&
                        Helper.getFileExtension(suggestedInvite.realmGet$imageURL()).equals(".json")) {
                    featuredInvitesViewHolder.animationViewFeaturedInvite.setVisibility(View.VISIBLE);
                    featuredInvitesViewHolder.imageViewFeaturedInvite.setVisibility(View.INVISIBLE);
                    // The callback receives a String that it stores as the invite's
                    // animatedImageFilePath inside a Realm write. It then reads that file back and
                    // plays it in a loop only if the content parses as a JSON object.
                    BaseRealm.loadAnimation(
                            this.activity,
                            suggestedInvite.realmGet$id(),
                            suggestedInvite.realmGet$animatedImageFilePath(),
                            suggestedInvite.realmGet$imageURL(),
                            "animatedImageFilePath",
                            new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    Realm realm = Realm.getDefaultInstance();
                                    // The update runs on a fresh default Realm instance, wrapped
                                    // through RealmHelper, and that instance is closed before the
                                    // file is read.
                                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                                    suggestedInvite.realmSet$animatedImageFilePath((String) object);
                                    RealmHelper.commitWriteTransaction(realm);
                                    realm.close();
                                    // The file is read through the stored field rather than the
                                    // callback argument, so this line depends on the write above
                                    // having taken effect.
                                    String animationString = new IrlFile(activity, suggestedInvite.realmGet$animatedImageFilePath()).read();
                                    JSONObject animationJSON = Helper.convertStringToJsonObject(animationString);
                                    if (animationJSON != null) {
                                        featuredInvitesViewHolder.animationViewFeaturedInvite.setVisibility(View.VISIBLE);
                                        featuredInvitesViewHolder.animationViewFeaturedInvite.setAnimation(animationJSON);
                                        featuredInvitesViewHolder.animationViewFeaturedInvite.loop(true);
                                        featuredInvitesViewHolder.animationViewFeaturedInvite.playAnimation();
                                    }
                                }
                            }
                    );
                } else {
                    // Both visibilities are set in each branch because a holder can be recycled
                    // between animated and static invites.
                    featuredInvitesViewHolder.animationViewFeaturedInvite.setVisibility(View.INVISIBLE);
                    featuredInvitesViewHolder.imageViewFeaturedInvite.setVisibility(View.VISIBLE);
                    Glide.with(activity).
                            load(suggestedInvite.realmGet$imageURL()).
                            into(featuredInvitesViewHolder.imageViewFeaturedInvite);
                }
                featuredInvitesViewHolder.constraintLayoutSuggestedInvite.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap goes through Helper.disableDoubleClicking with the previous
                            // click time, and its returned time becomes mLastClickTime for the
                            // next tap.
                            mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    Intent intent = new Intent(activity, CreateInviteActivity.class);
                                    intent.putExtra("isCreatingInvite", true);
                                    intent.putExtra("editingInviteId", 0);
                                    intent.putExtra("addingPeopleToInviteId", 0);
                                    intent.putExtra("suggestedInviteId", suggestedInvite.realmGet$id());
                                    // When Gradient.randomGradientId returns 0, the activity is
                                    // not started, so the tap does nothing.
                                    int randomGradient = Gradient.randomGradientId();
                                    if (randomGradient == 0) {
                                        return;
                                    }
                                    intent.putExtra("gradientId", randomGradient);
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    }
                );
                break;
            default:
                SuggestedInviteGroup suggestedInviteGroup = (SuggestedInviteGroup)object;
                ViewHolders.SuggestedInvitesViewHolder suggestedInvitesViewHolder =
                        (ViewHolders.SuggestedInvitesViewHolder) holder;
                // A new nested adapter is created on every bind, so a recycled group row never
                // keeps another group's invites.
                SuggestedInvitesAdapter suggestedInvitesAdapter =
                        new SuggestedInvitesAdapter(activity);
                suggestedInvitesViewHolder.recyclerView.setAdapter(suggestedInvitesAdapter);
                suggestedInvitesAdapter.setData(suggestedInviteGroup.realmGet$suggestedInvites());
                break;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        BaseTextView baseTextViewSuggestedInvite;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            // The header's text comes from the SuggestedInviteGroup name that setData put at this
            // position.
            this.baseTextViewSuggestedInvite = itemView.findViewById(R.id.baseTextViewExploreHeader);
        }
    }

}
