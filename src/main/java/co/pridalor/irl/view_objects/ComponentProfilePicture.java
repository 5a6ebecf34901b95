/*
 * Shows a person's profile picture with a loading spinner. setPerson picks an image source from a
 * User or a Contact and loads it with Glide, showing the spinner until the load succeeds or fails.
 * With no source it loads a bundled placeholder instead. The image view and spinner are exposed
 * for callers that style them directly.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.User;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.realm.RealmObject;

public class ComponentProfilePicture extends RelativeLayout
{
    ImageView imageViewProfile;
    ProgressBar progressBar;
    View rootView;

    public ComponentProfilePicture(Context context)
    {
        super(context);
        init();
    }

    public ComponentProfilePicture(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ComponentProfilePicture(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets width and height to the same value, so the picture is square. rootView is the component
     * itself, because inflate with a parent returns that parent, so its layout params must already
     * exist when this is called.
     */
    public void setHeight(int height)
    {
        rootView.getLayoutParams().width = height;
        rootView.getLayoutParams().height = height;
    }

    public ImageView getImageView()
    {
        return imageViewProfile;
    }

    public ProgressBar getProgressBar()
    {
        return progressBar;
    }

    /**
     * person must be a User or a Contact; any other type fails the cast. For a User, pictureUrl is
     * used unless Helper.isEmpty reports it empty, in which case defaultPictureUrl is used.
     */
    public void setPerson(RealmObject person)
    {
        Object imageSource;

        if (person instanceof User)
        {
            User user = (User)person;

            if (Helper.isEmpty(user.realmGet$pictureUrl()))
            {
                imageSource = user.realmGet$defaultPictureUrl();
            }
            else
            {
                imageSource = user.realmGet$pictureUrl();
            }
        }
        else
        {
            imageSource = ((Contact)person).realmGet$defaultImage();
        }

        if (!Helper.isEmpty(imageSource))
        {
            // Clears any tint left on the image view before the new picture arrives.
            imageViewProfile.setColorFilter(null);
            progressBar.setVisibility(VISIBLE);

            // Cancels any earlier request on this view, so a slower, older load cannot overwrite
            // the new picture.
            Glide.with(getContext()).clear(imageViewProfile);

            Glide.with(getContext()).load(imageSource).listener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource)
                {
                    // Returning false lets Glide handle the failure itself.
                    progressBar.setVisibility(GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource dataSource,
                                               boolean isFirstResource)
                {
                    // Hides the spinner on success. Returning false lets Glide put the drawable
                    // into the image view.
                    progressBar.setVisibility(GONE);
                    return false;
                }

            }).into(imageViewProfile);
        }
        else
        {
            // With no image source a bundled placeholder is shown, and the spinner of a load
            // cleared here is hidden.
            progressBar.setVisibility(GONE);
            Glide.with(getContext()).clear(imageViewProfile);
            Glide.with(getContext()).load(R.mipmap.ic_user_placeholder1).into(imageViewProfile);
        }
    }

    private void init()
    {
        rootView = inflate(getContext(), R.layout.component_profile_image_view, this);
        imageViewProfile = findViewById(R.id.imageViewProfile);
        progressBar = findViewById(R.id.progressBar);
    }
}
