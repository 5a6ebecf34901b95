/*
 * Supplies the two pages of an invite screen: chat at index 0 and people at index 1. Both
 * fragments are created once in the constructor, and getItem returns those same instances each
 * time. unjoinTapped and emojisAdded are passed straight on to the chat fragment.
 */
package co.pridalor.irl.view_objects.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.PeopleFragment;
import co.pridalor.irl.models.realm.Invite;

public class InviteViewPagerAdapter extends FragmentPagerAdapter {
  public static int CHAT_POSITION = 0;
  public static int PEOPLE_POSITION = 1;

  private ChatFragment mChatFragment;
  private PeopleFragment mPeopleFragment;
  private Invite mInvite;

  public InviteViewPagerAdapter(FragmentManager supportFragmentManager, Context mainActivity,
                                Invite invite, String unreadMessages, boolean shouldSlideBack) {
    super(supportFragmentManager);
    mInvite = invite;

    mChatFragment = ChatFragment.newInstance(shouldSlideBack, unreadMessages);
    mPeopleFragment = PeopleFragment.newInstance();
  }

  public void unjoinTapped() {
    mChatFragment.unjoinTapped();
  }

  public void emojisAdded() {
    mChatFragment.emojisAdded();
  }

  @Override
  public Fragment getItem(int position) {

    switch (position) {
      case 0:
        return mChatFragment;
      case 1:
        return mPeopleFragment;
    }

    // Any position other than 0 or 1 gives null; getCount keeps the pager inside those two.
    return null;
  }

  @Override
  public int getCount() {
    return 2;
  }
}
