/*
 * Shows one image URL full screen with zoom through PhotoViewAttacher, and loads it with Glide as
 * a GIF when Helper.isUrlGif says so. newInstance puts the URL in the arguments, and
 * fragmentOnAttach reads it, which has to happen before the view is built. When the URL is the
 * current user's own picture inside MainActivity, the bottom navigation bar is hidden on view
 * creation and shown again in onDestroy. Non-GIF images get a popup menu whose items save the
 * picture.
 */
package co.pridalor.irl.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.ImageHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.models.realm.CurrentUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewDetailsFragment extends BaseFragment {

    /**
     * Read on attach from the arguments that newInstance sets, so a recreated fragment has it too.
     */
    String mImageUrl;

    public static ImageViewDetailsFragment newInstance(String imageUrl) {
        ImageViewDetailsFragment fragment = new ImageViewDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("imageUrl", imageUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same condition as onDestroy, so the bar is restored only when this fragment
        // could have hidden it.
        if (getActivity() instanceof MainActivity && mImageUrl.equals(CurrentUser.get().realmGet$pictureUrl())) {
            getActivity().findViewById(R.id.componentIrlBottomNavigationBar).setVisibility(View.INVISIBLE);
        }
        return inflater.inflate(R.layout.fragment_imageview_details, container, false);
    }

    @Override
    public void onDestroy() {
        if (getActivity() instanceof MainActivity && mImageUrl.equals(CurrentUser.get().realmGet$pictureUrl())) {
            getActivity().findViewById(R.id.componentIrlBottomNavigationBar).setVisibility(View.VISIBLE);
        }
        super.onDestroy();
    }

    @Override
    public void fragmentOnAttach(Object data) {
        // The arguments must hold imageUrl from newInstance; without it, mImageUrl is null.
        mImageUrl = getArguments().getString("imageUrl");
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    @Override
    public void initializeViews(View mView) {
        initializeImage(mView);

        setKabobView(mView.findViewById(R.id.settings));

        mView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's back handling rather than removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
    }

    private void initializeImage(View mView) {
        ImageView imageView = (ImageView)mView.findViewById(R.id.image);
        // The attacher adds zoom and pan gestures to the ImageView.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();

        // Only GIFs get a placeholder, the chat background, while they load.
        if (Helper.isUrlGif(mImageUrl)) {
            Glide.with(getActivity())
                    .asGif()
                    .load(mImageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.chat_background))
                    .into(imageView);
        }
        else {
            Glide.with(getActivity())
                    .load(mImageUrl)
                    .into(imageView);
        }
    }

    private void setKabobView(final View kabob) {
        if (Helper.isUrlGif(mImageUrl)) {
            // GIFs get no menu, so they cannot be saved from this screen.
            kabob.setVisibility(View.GONE);
        }
        else {
            kabob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The popup is rebuilt on every tap, from R.menu.popup plus a Save Photo item.
                    PopupMenu popupMenu = new PopupMenu(getActivity(), kabob);
                    popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
                    setKabobItems(popupMenu);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every item saves the picture, whichever was chosen, because the
                            // listener ignores item.
                            ImageHelper.savePictureFromURL(getActivity(), mImageUrl);
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        }
    }

    private void setKabobItems(PopupMenu popupMenu) {
        popupMenu.getMenu().add("Save Photo");
    }
}
