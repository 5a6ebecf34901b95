/*
 * Builds the screen for starting a new invite from a suggested invite or a gradient, or for
 * editing an existing invite. The three Realm objects are looked up by id in newInstance, and
 * initializeViews then fills the views from whichever one is set. Each user choice is forwarded at
 * once to the hosting activity through mListener: dates, recurrence, the
 * friends-can-invite-friends switch, and finally the title. mListener also stores the chosen
 * dates, which the fragment reads back to decide what to show. The date buttons, recurring row,
 * friends row and CTA button start hidden. They appear step by step as a title is typed and a date
 * is picked.
 */
package co.pridalor.irl.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.imported_frameworks.CalendarPickerView.CalendarPickerView;
import co.pridalor.irl.interfaces.CalendarPickerViewInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.CreateInviteInteractionListener;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.BaseRealm;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.modules.AnimationModule;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseEditText;
import co.pridalor.irl.view_objects.ComponentInviteSelectDateButtons;
import co.pridalor.irl.view_objects.ComponentInviteSetDate;
import co.pridalor.irl.view_objects.ComponentInviteSetRecurring;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import io.realm.Realm;

import org.json.JSONObject;

public class CreateInviteFragment extends BaseFragment {

	/**
	 * Expanded height of the recurring row, taken from DeviceHelper.getDp(100, ...) and used as
	 * the target or start of its height animations.
	 */
	private int mComponentInviteSetRecurringHeight;

	/**
	 * At most one of these three drives the screen, and initializeViews checks them in this order:
	 * suggestedInvite, then gradient, then editingInvite.
	 */
	public SuggestedInvite suggestedInvite = null;
	public Gradient gradient = null;
	public Invite editingInvite = null;
	/**
	 * True while the recurring row is collapsed, so mDidSelectDates animates it only when its
	 * state actually has to change.
	 */
	Boolean mRecurringIsShrunken = true;

	/**
	 * Set in fragmentOnAttach; nearly every user action reads from it or reports through it.
	 */
	private CreateInviteInteractionListener mListener;

	ImageView imageViewBackButton;
	BaseButton buttonInviteFriends;
	BaseEditText editTextInviteTitle;
	RelativeLayout relativeLayoutFriendsCanInviteFriends;
	ComponentInviteSelectDateButtons componentInviteSelectDateButtons;
	ComponentInviteSetRecurring componentInviteSetRecurring;
	ImageView imageViewBackground;
	Switch switchFriendsCanInviteFriends;
	LottieAnimationView lottieAnimationView;

	public CreateInviteFragment() {

	}

	/**
	 * Any id of zero or less leaves the matching field null, so callers pass 0 for the sources
	 * they don't use.
	 */
	public static CreateInviteFragment newInstance(int suggestedInviteId, int gradientId, int editingInviteId) {
		CreateInviteFragment instance = new CreateInviteFragment();

		if (suggestedInviteId > 0) {
			instance.suggestedInvite = Realm.getDefaultInstance()
			  .where(SuggestedInvite.class)
			  .equalTo("id", suggestedInviteId)
			  .findFirst();
		}
		if (gradientId > 0) {
			instance.gradient = Realm.getDefaultInstance()
			  .where(Gradient.class)
			  .equalTo("gradientId", gradientId)
			  .findFirst();
		}
		if (editingInviteId > 0) {
			instance.editingInvite = Realm.getDefaultInstance()
			  .where(Invite.class)
			  .equalTo("id", editingInviteId)
			  .findFirst();
		}

		return instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void fragmentOnCreate() {

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void fragmentOnResume() {
	}

	@Override
	public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_create_invite, container, false);
	}

	@Override
	public void initializeViews(final View rootView) {
		// Computed first because mSetViewFor… below calls mDidSelectDates, which animates using
		// this height.
		mComponentInviteSetRecurringHeight = DeviceHelper.getDp(100, this.getActivity());


		componentInviteSelectDateButtons = (ComponentInviteSelectDateButtons) rootView.findViewById(R.id.componentInviteSelectDateButtons);
		// Handles the three date buttons. Soon shows the friends row and CTA but not the recurring
		// row. Today also shows the recurring row. Any other mode opens the range calendar
		// overlay, seeded from the dates and start-time flag already held by mListener.
		CodeBlock clickBlock = new CodeBlock() {
			@Override
			public void run(Object object) {
				Integer mode = (Integer) object;
				if (mode == ComponentInviteSelectDateButtons.SELECTED_DATE_BUTTON.SOON) {
					Helper.setVisibility(View.VISIBLE,
					  relativeLayoutFriendsCanInviteFriends, buttonInviteFriends);
					// A soon invite is stored with SOON_DB_DATE as both start and end.
					mDidSelectDates(DateHelper.SOON_DB_DATE, DateHelper.SOON_DB_DATE);
				} else if (mode == ComponentInviteSelectDateButtons.SELECTED_DATE_BUTTON.TODAY) {
					Helper.setVisibility(View.VISIBLE,
					  componentInviteSetRecurring,
					  relativeLayoutFriendsCanInviteFriends, buttonInviteFriends);
					mDidSelectDates(DateHelper.getTodaysStringAtMidnightInUTC(),
					  DateHelper.getTodaysStringAtMidnightInUTC());
				} else {
					// The keyboard is hidden first so it does not cover the calendar overlay.
					DeviceHelper.hideKeyboard(getActivity());
					final ComponentInviteSetDate componentInviteSetDate = (ComponentInviteSetDate) rootView.findViewById(R.id.componentInviteSetDate);
					componentInviteSetDate.componentTopInviteTool.closeButtonTappedBlock =
					  new CodeBlock() {
						  @Override
						  public void run(Object object) {
							  // cancel was tapped
							  componentInviteSetDate.setVisibility(View.INVISIBLE);
						  }
					  };

					componentInviteSetDate.openSetDate(componentInviteSetDate,
					  CalendarPickerView.SelectionMode.RANGE,
					  getActivity(),
					  mListener.getStartDate(),
					  mListener.getEndDate(),
					  mListener.getStartTimeSet(),
					  new CalendarPickerViewInterface() {
						  @Override
						  public void didSelectDates(String startDate, String endDate) {
							  Helper.setVisibility(View.VISIBLE,
								componentInviteSetRecurring,
								relativeLayoutFriendsCanInviteFriends, buttonInviteFriends);
							  mDidSelectDates(startDate, endDate);
						  }
					  });
				}
			}
		};
		componentInviteSelectDateButtons.setInviteAndActivityAndClickBlock(editingInvite, getActivity(), clickBlock);

		componentInviteSetRecurring = (ComponentInviteSetRecurring) rootView.findViewById(R.id.componentInviteSetRecurring);
		clickBlock = new CodeBlock() {
			@Override
			public void run(Object object) {
				Integer recurrenceInteger = (Integer) object;
				mDidSelectRecurringType(recurrenceInteger);
			}
		};
		// A new invite starts with recurrence type 0.
		Integer editingRecurrenceType = editingInvite == null ? 0 : editingInvite.realmGet$recurringType();
		componentInviteSetRecurring.setInviteAndActivityAndClickBlock(editingRecurrenceType,
		  getActivity(), false, clickBlock);

		relativeLayoutFriendsCanInviteFriends = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFriendsCanInviteFriends);
		switchFriendsCanInviteFriends = (Switch) relativeLayoutFriendsCanInviteFriends.findViewById(R.id.switchFriendsCanInviteFriends);

		imageViewBackButton = (ImageView) rootView.findViewById(R.id.imageViewBackButton);
		buttonInviteFriends = (BaseButton) rootView.findViewById(R.id.buttonInviteFriends);

		editTextInviteTitle = (BaseEditText) rootView.findViewById(R.id.editTextInviteTitle);
		editTextInviteTitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextInviteTitle.setRawInputType(InputType.TYPE_CLASS_TEXT);

		imageViewBackground = (ImageView) rootView.findViewById(R.id.imageViewBackground);
		lottieAnimationView = (LottieAnimationView) rootView.findViewById(R.id.lottieAnimationView);

		// Everything after the title stays hidden until mAfterTitleChanged or a date choice
		// reveals it.
		Helper.setVisibility(View.INVISIBLE,
		  componentInviteSelectDateButtons, componentInviteSetRecurring, relativeLayoutFriendsCanInviteFriends, buttonInviteFriends);

		imageViewBackButton.setImageResource(R.mipmap.ic_close_white);

		// Must run after every view above is found, because the listeners capture these fields.
		mSetListeners(rootView);

		// Editing gets no tooltip. The other cases show "CreateSpecifiedInvite" or
		// "CreateCustomInvite", and those same names prefix the ...Dismissed preference keys read
		// in mSetListeners.
		String tooltipName = null;
		if (suggestedInvite != null) {
			tooltipName = "Specified";
			mSetViewForSuggestedInvite();
		} else if (gradient != null) {
			tooltipName = "Custom";
			mSetViewForGradient();
		} else {
			mSetViewForEditingInvite();
		}

		if (!Helper.isEmpty(tooltipName)) {
			Helper.showTooltip(this.getActivity(), "Create" + tooltipName + "Invite");
		}
	}

	@Override
	public void fragmentOnAttach(Object context) {
		// The host must implement the listener; attaching to anything else fails fast.
		if (context instanceof CreateInviteInteractionListener) {
			initializeStatusBarColor();
			mListener = (CreateInviteInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
			  + " must implement CreateInviteInteractionListener");
		}
	}

	@Override
	public void initializeStatusBarColor() {
		StatusBarHelper.setStatusBarColor(this.getActivity(), R.color.white, "light");
	}

	/**
	 * Fills the screen from the suggested invite: background image, its fixed or soon date, and
	 * its title. When the image URL ends in ".json", it also loads a Lottie animation.
	 */
	private void mSetViewForSuggestedInvite() {
		switchFriendsCanInviteFriends.setChecked(true);

		String url = suggestedInvite.realmGet$gradient().realmGet$fullScreenImageUrl();
		Glide.with(this.getActivity()).load(url).into(imageViewBackground);

		// A suggested invite with a concrete date uses it as both start and end, formatted with
		// DB_DATE_FORMAT.
		if (suggestedInvite.hasSoonDate()) {
			mDidSelectDates(DateHelper.SOON_DB_DATE, DateHelper.SOON_DB_DATE);
		} else {
			mDidSelectDates(
			  DateHelper.getStringFromDateWithFormat(suggestedInvite.realmGet$date(), DateHelper.DB_DATE_FORMAT()),
			  DateHelper.getStringFromDateWithFormat(suggestedInvite.realmGet$date(), DateHelper.DB_DATE_FORMAT()));
		}

		editTextInviteTitle.setText(suggestedInvite.realmGet$title());

		if (suggestedInvite.realmGet$imageURL() != null &&
		  Helper.getFileExtension(suggestedInvite.realmGet$imageURL()).equals(".json")) {

			// Runs after BaseRealm.loadAnimation delivers a local file path. It saves that path on
			// the suggested invite inside a write transaction, reads the file, and plays it
			// looping only if it parses as JSON. Otherwise the Lottie view keeps its current
			// state.
			CodeBlock animationLoadedBlock = new CodeBlock() {
				@Override
				public void run(Object object) {
					String animatedImageFilePath = (String) object;
					Realm realm = Realm.getDefaultInstance();
					RealmHelper.beginWriteTransactionIfNeeded(realm);
					suggestedInvite.realmSet$animatedImageFilePath(animatedImageFilePath);
					RealmHelper.commitWriteTransaction(realm);
					realm.close();
					IrlFile animationFile = new IrlFile(CreateInviteFragment.this.getActivity(), suggestedInvite.realmGet$animatedImageFilePath());
					String animationString = animationFile.read();
					JSONObject animationJsonObject = Helper.convertStringToJsonObject(animationString);
					if (animationJsonObject != null) {
						lottieAnimationView.setVisibility(View.VISIBLE);
						lottieAnimationView.setAnimation(animationJsonObject);
						lottieAnimationView.loop(true);
						lottieAnimationView.playAnimation();
					}
				}
			};

			BaseRealm.loadAnimation(this.getActivity(),
			  suggestedInvite.realmGet$id(),
			  suggestedInvite.realmGet$animatedImageFilePath(),
			  suggestedInvite.realmGet$imageURL(),
			  "animatedImageFilePath",
			  animationLoadedBlock);
		}
	}

	private void mSetViewForGradient() {
		switchFriendsCanInviteFriends.setChecked(true);

		String url = gradient.realmGet$fullScreenImageUrl();
		Glide.with(this.getActivity()).load(url).into(imageViewBackground);
	}

	/**
	 * Restores every saved choice of the invite into both the views and mListener, so that saving
	 * without changes sends the same values back.
	 */
	private void mSetViewForEditingInvite() {
		buttonInviteFriends.setText(getString(R.string.save));

		String url = editingInvite.realmGet$gradient().realmGet$fullScreenImageUrl();
		Glide.with(this.getActivity()).load(url).into(imageViewBackground);

		// The saved start and end strings pick the Soon, Today or custom-range state just as a
		// fresh selection would.
		mDidSelectDates(editingInvite.realmGet$serverDateString(), editingInvite.realmGet$serverEndDateString());

		editTextInviteTitle.setText(editingInvite.realmGet$title());
		mListener.setStartTimeSet(editingInvite.realmGet$startTimeSet());

		mDidSelectRecurringType(editingInvite.realmGet$recurringType());

		// A closed invite may be reopened to friends later. Once friends can invite friends, the
		// switch is locked on and its row hidden, so the setting can no longer be turned off.
		if (editingInvite.realmGet$type() == Invite.TYPE.CLOSED) {
			switchFriendsCanInviteFriends.setChecked(false);
			// Reported explicitly because setChecked fires the change listener only when the state
			// actually changes.
			mListener.didSelectFriendsCanInviteFriends(false);
		} else {
			// editing friends can invite friends
			switchFriendsCanInviteFriends.setChecked(true);
			switchFriendsCanInviteFriends.setClickable(false);
			switchFriendsCanInviteFriends.setEnabled(false);
			relativeLayoutFriendsCanInviteFriends.setVisibility(View.INVISIBLE);
		}
	}

	private void mSetListeners(View rootView) {
		rootView.findViewById(R.id.componentBackButton).
		  setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
				  DeviceHelper.hideKeyboard(getActivity());
				  getActivity().onBackPressed();
			  }
		  });

		SharedPreferences sharedPref = this.getActivity().getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE);
		// The title keyboard opens immediately only when the matching tooltip was dismissed
		// before. Editing never opens it here.
		Boolean hasSeenCreateCustomInviteTooltip = sharedPref.getBoolean("CreateCustomInviteDismissed", false);
		Boolean hasSeenCreateSpecifiedInviteTooltip = sharedPref.getBoolean("CreateSpecifiedInviteDismissed", false);
		if (suggestedInvite != null) {
			if (hasSeenCreateSpecifiedInviteTooltip) {
				editTextInviteTitle.showKeyboard(getActivity());
			}
		} else if (gradient != null) {
			if (hasSeenCreateCustomInviteTooltip) {
				editTextInviteTitle.showKeyboard(getActivity());
			}
		}

		editTextInviteTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// For an invite that is already friends-can-invite-friends, the friends row is
				// left out of the views to reveal, so it stays hidden.
				if (editingInvite != null &&
				  editingInvite.realmGet$type() == Invite.TYPE.FRIENDS_CAN_INVITE_FRIENDS) {
					mAfterTitleChanged(componentInviteSelectDateButtons, editable.toString(),
					  componentInviteSelectDateButtons,
					  componentInviteSetRecurring,
					  buttonInviteFriends);
				} else {
					mAfterTitleChanged(componentInviteSelectDateButtons, editable.toString(),
					  componentInviteSelectDateButtons,
					  componentInviteSetRecurring,
					  relativeLayoutFriendsCanInviteFriends,
					  buttonInviteFriends);
				}

				// don't allow more than 3 lines of text
				if (editTextInviteTitle.getLayout() != null &&
				  editTextInviteTitle.getLayout().getLineCount() > 3) {
					// Each pass removes only the final character; removing it changes the text
					// again and so triggers this watcher again.
					int start = editTextInviteTitle.getText().length() - 1;
					editTextInviteTitle.getText().delete(start, editTextInviteTitle.getText().length());
				}
			}
		});


		// The close icon finishes the whole activity, while componentBackButton above only goes
		// back one step.
		imageViewBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		buttonInviteFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submitting needs both a non-blank title and a start date. If the title is blank
				// the user is asked for it first; otherwise the date is what's missing.
				if (editTextInviteTitle.getText().toString().trim().length() > 0 && mListener.getStartDate() != null) {
					// The title is sent trimmed, immediately before the CTA callback, so the
					// listener has it when creating or saving.
					mListener.didSelectTitle(editTextInviteTitle.getText().toString().trim());
					mListener.didTapCTAForCreateInvite();
				} else if (editTextInviteTitle.getText().toString().trim().length() == 0) {
					Helper.toast(getActivity(), "Please set a title fot the invite", Toast.LENGTH_SHORT);
					editTextInviteTitle.showKeyboard(getActivity());
				} else {
					Helper.toast(getActivity(), "Please select a date for the invite", Toast.LENGTH_SHORT);
				}
			}
		});

		switchFriendsCanInviteFriends.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
				mListener.didSelectFriendsCanInviteFriends(isOn);
			}
		});
	}

	/**
	 * A non-blank title always shows parentView. The remaining views appear only if mListener
	 * already has a start date. A blank title hides all of them, including parentView when it is
	 * also passed among views, as both callers do.
	 */
	private void mAfterTitleChanged(View parentView, String editableString, View... views) {
		if (editableString.trim().length() > 0) {
			parentView.setVisibility(View.VISIBLE);

			if (mListener.getStartDate() != null) {
				Helper.setVisibility(View.VISIBLE, views);
			}
		} else {
			Helper.setVisibility(View.INVISIBLE, views);
		}
	}

	/**
	 * Records the dates in mListener and then syncs the date buttons and recurring row. Null or
	 * soon selects Soon and collapses recurrence. Today for both ends selects Today. Anything else
	 * selects Pick a date, labelled with one short date or "start - end".
	 */
	private void mDidSelectDates(String startDate, String endDate) {
		mListener.didSelectDates(startDate, endDate);

		// set button text
		if (startDate == null || startDate.equals(DateHelper.SOON_DB_DATE)) {
			componentInviteSelectDateButtons.setSelectedDate(ComponentInviteSelectDateButtons.SELECTED_DATE_BUTTON.SOON);
			if (!mRecurringIsShrunken) {
				AnimationModule animationModule = new AnimationModule(componentInviteSetRecurring, this.getActivity());
				// Collapses the row from its expanded height to zero over 200 ms.
				animationModule.heightAnimator(mComponentInviteSetRecurringHeight, 0,
				  200);
			} else {
				AnimationModule animationModule = new AnimationModule(componentInviteSetRecurring, this.getActivity());
				animationModule.heightAnimator(0, 0,
				  200);
			}
			mRecurringIsShrunken = true;
		} else if ((DateHelper.getTodaysStringAtMidnightInUTC().equals(startDate))
		  && (DateHelper.getTodaysStringAtMidnightInUTC().equals(endDate))) {
			componentInviteSelectDateButtons.setSelectedDate(ComponentInviteSelectDateButtons.SELECTED_DATE_BUTTON.TODAY);

			if (mRecurringIsShrunken) {
				AnimationModule animationModule = new AnimationModule(componentInviteSetRecurring, this.getActivity());
				animationModule.heightAnimator(0, mComponentInviteSetRecurringHeight,
				  200);
				mRecurringIsShrunken = false;
			}
		} else {
			componentInviteSelectDateButtons.setSelectedDate(ComponentInviteSelectDateButtons.SELECTED_DATE_BUTTON.PICK_A_DATE);

			TextView textView = componentInviteSelectDateButtons.textViewPickADate;

			String startDateString = DateHelper.DB_DATE_FORMAT().format(DateHelper.getLocalDateFromString(startDate));
			String endDateString = DateHelper.DB_DATE_FORMAT().format(DateHelper.getLocalDateFromString(endDate));
			String newStartDate = DateHelper.getShortStringFromString(startDateString);
			String newEndDate = DateHelper.getShortStringFromString(endDateString);

			// A one-day range, such as a start and end on the same day, shows a single date
			// instead of a range.
			if (startDateString.equals(endDateString)) {
				textView.setText(newStartDate);
			} else {
				textView.setText(newStartDate + " - " + newEndDate);
			}

			if (mRecurringIsShrunken) {
				AnimationModule animationModule = new AnimationModule(componentInviteSetRecurring, this.getActivity());
				animationModule.heightAnimator(0, mComponentInviteSetRecurringHeight,
				  200);
				mRecurringIsShrunken = false;
			}
		}
	}

	/**
	 * Recurrence is passed straight to the listener; the recurring component keeps its own
	 * selection state.
	 */
	private void mDidSelectRecurringType(int recurringType) {
		mListener.didSelectRecurringType(recurringType);
	}

}
