/*
 * Lists suggested invites as tiles, and tapping one opens CreateInviteActivity to start a new
 * invite from that suggestion with a random gradient. Each tile shows the title and the gradient's
 * tile background. Its featured media is either a Lottie animation, when the image URL ends in
 * .json, or a plain image loaded by Glide. An animation whose file is not yet cached is fetched
 * through BaseRealm.loadAnimation, and its local path is saved on the SuggestedInvite in a Realm
 * write. The animation is then shown only if the holder still displays that same suggestion.
 */
package co.pridalor.irl.view_objects.adapters;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import co.pridalor.irl.view_objects.BaseTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;

public class SuggestedInvitesAdapter extends BaseRecyclerViewAdapter {
    /**
     * The only view type; every row is a suggestion tile.
     */
    private static int SUGGESTED_INVITE_FLAG = 0;

    /**
     * Time of the last accepted tap, stored from each Helper.disableDoubleClicking return and
     * shared by all tiles.
     */
    private long mLastClickTime = 0;

    public SuggestedInvitesAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces all tiles with the given suggestions in their order; an empty list leaves no tiles.
     */
    public void setData(RealmList<SuggestedInvite> suggestedInvites) {
        clearData();
        for (SuggestedInvite suggestedInvite : suggestedInvites) {
            addItemAndViewType(suggestedInvite, SUGGESTED_INVITE_FLAG);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.cell_suggested_invite, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SuggestedInvite suggestedInvite = (SuggestedInvite)getItem(position);

        final ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.baseTextViewSuggestedInvite.setText(suggestedInvite.getTitle());

        // The suggestion's gradient must be non-null here, since its tile image URL is read
        // directly.
        Glide.with(activity).load(suggestedInvite.getGradient().getTileBackgroundImageUrl()).into(viewHolder.imageViewSuggestedInvite);
        // Made visible first; the media branch below then decides which of the two media views
        // stays shown.
        viewHolder.animationViewSuggestedInvite.setVisibility(View.VISIBLE);

        viewHolder.constraintLayoutSuggestedInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Intent intent = new Intent(activity, CreateInviteActivity.class);
                        // These extras mark a new invite: the editing and adding-people ids are
                        // both 0, and the suggestion's id goes along with it.
                        intent.putExtra("isCreatingInvite", true);
                        intent.putExtra("editingInviteId", 0);
                        intent.putExtra("addingPeopleToInviteId", 0);

                        intent.putExtra("suggestedInviteId", suggestedInvite.getId());

                        // A random gradient id of 0 ends the tap quietly, and no screen opens.
                        int gradientId = Gradient.randomGradientId();
                        if (gradientId == 0) { return; }

                        intent.putExtra("gradientId", gradientId);

                        activity.startActivity(intent);
                    }
                });
            }
        });

        // A .json image is a Lottie animation; anything else is shown as a plain image
        if (suggestedInvite.getImageURL() != null && Helper.getFileExtension(suggestedInvite.getImageURL()).equals(".json")) {
            viewHolder.animationViewSuggestedInvite.setVisibility(View.VISIBLE);
            viewHolder.imageViewFeaturedInvite.setVisibility(View.INVISIBLE);

            // Used by both the cached and the freshly downloaded paths; when the file's text does
            // not yield a JSON object, the animation view is left as it was.
            final CodeBlock animationReadyCodeBlock = new CodeBlock() {
                @Override
                public void run(Object object) {
                    // Read the cached Lottie json from its local file
                    JSONObject lottieJson = Helper.convertStringToJsonObject(new IrlFile(activity, suggestedInvite.getAnimatedImageFilePath()).read());
                    if (lottieJson != null) {
                        viewHolder.animationViewSuggestedInvite.setVisibility(View.VISIBLE);
                        viewHolder.animationViewSuggestedInvite.setAnimation(lottieJson);
                        viewHolder.animationViewSuggestedInvite.loop(true);
                    }
                }
            };

            // With no cached path, the animation is downloaded first; the callback's object is
            // cast to String and saved as the new local path under the field named
            // "animatedImageFilePath".
            if (Helper.isEmpty(suggestedInvite.getAnimatedImageFilePath())) {
                BaseRealm.loadAnimation(activity, suggestedInvite.getId(), suggestedInvite.getAnimatedImageFilePath(), suggestedInvite.getImageURL(), "animatedImageFilePath", new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // The write uses its own default Realm instance, which is closed once the
                        // path is committed.
                        Realm realm = Realm.getDefaultInstance();
                        RealmHelper.beginWriteTransactionIfNeeded(realm);
                        suggestedInvite.setAnimatedImageFilePath((String) object);
                        RealmHelper.commitWriteTransaction(realm);
                        realm.close();

                        // The cell may have been reused for another suggestion while the file
                        // downloaded; that one's bind shows its own media.
                        if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION
                                && getItem(viewHolder.getAdapterPosition()) == suggestedInvite) {
                            animationReadyCodeBlock.run("");
                        }
                    }
                });
            } else {
                // The file is already cached, so the animation is read and shown during this bind.
                animationReadyCodeBlock.run("");
            }
        } else {
            // When the URL is missing or not .json, the Lottie view is hidden and Glide loads the
            // URL into the featured image view.
            viewHolder.animationViewSuggestedInvite.setVisibility(View.INVISIBLE);
            viewHolder.imageViewFeaturedInvite.setVisibility(View.VISIBLE);
            Glide.with(activity).load(suggestedInvite.getImageURL()).into(viewHolder.imageViewFeaturedInvite);
        }
    }

    @Override
    public void closePressed() {

    }

    /**
     * Holds the tile's views, looked up once when the holder is created; the private constructor
     * means only this adapter creates holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        BaseTextView baseTextViewSuggestedInvite;
        ImageView imageViewSuggestedInvite;
        LottieAnimationView animationViewSuggestedInvite;
        ConstraintLayout constraintLayoutSuggestedInvite;
        ImageView imageViewFeaturedInvite;

        private ViewHolder(View view) {
            super(view);

            baseTextViewSuggestedInvite = (BaseTextView)view.findViewById(R.id.baseTextViewSuggestedInvite);
            imageViewSuggestedInvite = (ImageView)view.findViewById(R.id.imageViewSuggestedInvite);
            animationViewSuggestedInvite = (LottieAnimationView)view.findViewById(R.id.animationViewSuggestedInvite);
            constraintLayoutSuggestedInvite = (ConstraintLayout)view.findViewById(R.id.constraintLayoutSuggestedInvite);
            imageViewFeaturedInvite = (ImageView)view.findViewById(R.id.imageViewFeaturedInvite);
        }
    }
}
