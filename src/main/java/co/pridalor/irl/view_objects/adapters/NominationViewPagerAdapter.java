/*
 * Builds one swipeable page for each UserNomination in a Realm result. instantiateItem looks up
 * the matching Nomination by id, inflates the page, then fills in the text, wires the buttons and
 * loads the artwork. The last page's button runs the done callback, while the other pages advance
 * the pager. The reveal-request button posts to the API; on success it restyles itself and saves
 * the requested flag, so pages built later start out already requested. Pages are plain views, so
 * isViewFromObject compares identity and destroyItem simply removes the view.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.BaseRealm;
import co.pridalor.irl.models.realm.Nomination;
import co.pridalor.irl.models.realm.UserNomination;
import co.pridalor.irl.network.IrlApi;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class NominationViewPagerAdapter extends PagerAdapter {
  private BaseActivity mActivity;
  private RealmResults<UserNomination> mNominations;
  private CodeBlock mDoneCodeBlock;
  private ViewPager mViewPager;

  public NominationViewPagerAdapter(BaseActivity activity, ViewPager viewPager,
                                    RealmResults<UserNomination> nominations, CodeBlock doneCodeBlock) {
    mActivity = activity;
    mNominations = nominations;
    mDoneCodeBlock = doneCodeBlock;
    mViewPager = viewPager;
  }

  @Override
  public int getCount() {
    // The size is read from the results on every call rather than cached.
    return mNominations.size();
  }

  @Override
  public boolean isViewFromObject(final @NonNull View view, final @NonNull Object object) {
    return view == object;
  }

  @NonNull
  @Override
  public Object instantiateItem(final @NonNull ViewGroup container, final int position) {
    final UserNomination userNomination = mNominations.get(position);
    // The Nomination is queried by id on each instantiate, and the setup methods below dereference
    // it, so a matching row must exist for every UserNomination.
    final Nomination nomination = Realm.getDefaultInstance()
        .where(Nomination.class)
        .equalTo("id", userNomination.realmGet$nominationId())
        .findFirst();

    ViewGroup viewItem =
        (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.pager_item_nomination, null);

    container.addView(viewItem);
    mSetText(viewItem, userNomination, position);
    mSetOnClickListeners(viewItem, userNomination, nomination);
    mSetupImage(viewItem, nomination);

    return viewItem;
  }

  private void mSetupImage(ViewGroup viewItem, final Nomination nomination) {
    final LottieAnimationView animationViewNomination = (LottieAnimationView)
        viewItem.findViewById(R.id.animationViewNomination);
    ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageViewNomination);
    ImageView imageViewGradient = (ImageView) viewItem.findViewById(R.id.imageViewGradient);

    // A URL ending in .json is treated as Lottie animation data; any other URL goes to Glide as a
    // still image.
    if (nomination.realmGet$pictureUrl() != null &&
        Helper.getFileExtension(nomination.realmGet$pictureUrl()).equals(".json")) {
      //show animation
      animationViewNomination.setVisibility(View.VISIBLE);
      imageView.setVisibility(View.INVISIBLE);

      // loadAnimation receives the cached path, the URL and the field name, and calls back with a
      // local file path, which the callback saves on the Nomination before reading the file back.
      BaseRealm.loadAnimation(mActivity, nomination.realmGet$id(), nomination.realmGet$animatedImageFilePath(),
          nomination.realmGet$pictureUrl(), "animatedImageFilePath", new CodeBlock() {
              @Override
              public void run(Object param) {
                Realm realm = Realm.getDefaultInstance();

                realm.beginTransaction();
                // The path is written inside a transaction because Realm objects can only be
                // changed within one.
                nomination.realmSet$animatedImageFilePath((String) param);
                RealmHelper.commitWriteTransaction(realm);

                IrlFile irlFile = new IrlFile(mActivity, nomination.realmGet$animatedImageFilePath());
                String data = irlFile.read();
                JSONObject json = Helper.convertStringToJsonObject(data);

                // If the file contents do not parse into JSON, the animation view is left without
                // an animation.
                if (json != null) {
                  animationViewNomination.setVisibility(View.VISIBLE);
                  animationViewNomination.setAnimation(json);
                  animationViewNomination.loop(true);
                  animationViewNomination.playAnimation();
                }
              }
          });
    } else {
      //show image
      animationViewNomination.setVisibility(View.INVISIBLE);
      imageView.setVisibility(View.VISIBLE);

      Glide.
          with(mActivity).
          load(nomination.realmGet$pictureUrl()).
          into(imageView);
    }


    // When the nomination has no gradient, the bundled default background is shown instead.
    if (nomination.realmGet$gradient() != null) {
      Glide.with(mActivity).load(nomination.realmGet$gradient().realmGet$cardCircleImageUrl()).into(imageViewGradient);
    } else {
      Glide.with(mActivity).load(R.mipmap.ic_default_nom_bg).into(imageViewGradient);
    }
  }

  private void mSetOnClickListeners(final ViewGroup viewItem, final UserNomination userNomination,
                                    final Nomination nomination) {
    TextView textViewShare = (TextView) viewItem.findViewById(R.id.textViewShare);
    final RelativeLayout relativeLayoutRequestReveal = (RelativeLayout) viewItem.findViewById(R.id.relativeLayoutRequestReveal);
    final TextView textViewRequestReveal = (TextView) viewItem.findViewById(R.id.textViewRequestReveal);
    final View viewArrow = viewItem.findViewById(R.id.imageViewNomArrow);

    textViewShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mActivity.shareImage(nomination.realmGet$shareUrl());
      }
    });

    // An already requested nomination gets the finished styling and no click listener, so the row
    // does nothing when tapped.
    if (userNomination.realmGet$requsted()) {
      setButtonRevealRequested(textViewRequestReveal, viewArrow, relativeLayoutRequestReveal);
    } else {
      relativeLayoutRequestReveal.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          IrlApi api = new IrlApi(mActivity);
          api.showDefaultLoader("Loading...");
          api.addSuccessMessage("Requested!");

          RequestParams requestParams = new RequestParams();
          // The request carries both the nomination id and the nominator id from the
          // UserNomination.
          requestParams.put("nomination_id", userNomination.realmGet$nominationId());
          requestParams.put("nominator_id", userNomination.realmGet$nominatorId());

          api.postNominationRevealRequest(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject json) {
              // The view is restyled right away. The saved flag then makes any later rebuild of
              // this page take the requested branch above.
              setButtonRevealRequested(textViewRequestReveal, viewArrow, relativeLayoutRequestReveal);

              Realm realm = Realm.getDefaultInstance();
              RealmHelper.beginWriteTransactionIfNeeded(realm);
              userNomination.realmSet$requsted(true);
              RealmHelper.commitWriteTransaction(realm);
            }

            @Override
            public void onError(String errorMessage) {

            }
          }, requestParams);
        }
      });
    }
  }

  private void mSetText(final ViewGroup viewItem, UserNomination userNomination,
                        final int position) {
    TextView textViewNumber = (TextView) viewItem.findViewById(R.id.textViewNumber);
    TextView textViewDone = (TextView) viewItem.findViewById(R.id.textViewDone);
    TextView textViewNominationTitle = (TextView) viewItem.findViewById(R.id.textViewNominationTitle);
    TextView textViewNominationTitleBolded = (TextView) viewItem.findViewById(R.id.textViewNominationTitleBolded);

    // The counter is one-based: position 0 of 3 pages shows 1/3.
    textViewNumber.setText(Integer.toString(position + 1) + "/" + Integer.toString(mNominations.size()));
    // The plain title is everything before the quoted bolded string. For example, the message Most
    // likely to 'Win' with bolded string Win gives "Most likely to ". The message must contain the
    // bolded string wrapped in single quotes; otherwise indexOf returns -1 and substring throws.
    textViewNominationTitle.setText(userNomination.realmGet$message().substring(0,
        userNomination.realmGet$message().indexOf("'" + userNomination.realmGet$boldedString() + "'")));
    textViewNominationTitleBolded.setText(userNomination.realmGet$boldedString());

    // Only the last page runs the done callback. Every other page moves the pager one step ahead,
    // and each listener captures its own position, so it targets the page right after it.
    if (position == mNominations.size() - 1) {
      textViewDone.setText("Done");
      textViewDone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The callback is given an empty string as its argument.
          mDoneCodeBlock.run("");
        }
      });
    } else {
      textViewDone.setText("Next");
      textViewDone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mViewPager.setCurrentItem(position + 1);
        }
      });
    }
  }

  private void setButtonRevealRequested(TextView textViewRequestReveal, View viewArrow,
                                        View relativeLayoutRequestReveal) {
    // Sets the requested look: a new label, the primary text color, a white background, and the
    // arrow set to GONE so it no longer takes up space.
    textViewRequestReveal.setText(R.string.reveal_requested);
    textViewRequestReveal.setTextColor(mActivity.getResources().getColor(R.color.primary));
    viewArrow.setVisibility(View.GONE);
    relativeLayoutRequestReveal.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The object here is the view that instantiateItem returned and added to the container.
    container.removeView((View) object);
  }
}
