/*
 * Dialog form that creates or edits one user's profile: name, age, gender, female state, pregnancy
 * stage and activity level. onViewCreated finds the views, fills them from any UserInfo given by
 * setUserInfo, then attaches the text watchers and click listeners. The female state and stage
 * parts are shown only for a female aged 16 to 59. Confirm checks the age and then the name,
 * builds the UserInfo, and hands it to the callback with isRemove false. Both buttons hide the
 * keyboard and dismiss 200 ms later. setCallback and setUserInfo must be called before the dialog
 * is shown, because onViewCreated reads mInfo.
 */
package cyrevex.food.nutrition.fragment.user.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.Constants;
import cyrevex.food.nutrition.view.ChoiceView;

public class DialogUserEdit extends DialogFragment
{

    private final String TAG = "DialogUserEdit";

    /**
     * Positions in mGenderGroup, fixed by the order of the labels given in initViews.
     */
    private final int MALE   = 0;
    private final int FEMALE = 1;

    /**
     * Positions in mFemaleStates, fixed by the order of its labels in initViews.
     */
    private final int PREGNANT  = 0;
    private final int LACTATION = 1;

    private TextInputEditText mUserName;
    private TextInputEditText mUserAge;

    private ChoiceView mGenderGroup;
    private ChoiceView mFemaleStates;
    private ChoiceView mPregnantStageGroup;
    private ChoiceView mLevelGroup;

    /**
     * Container for the pregnancy stage choices; it is visible only while "pregnant" is the
     * checked female state.
     */
    private View mStagePart;

    private AppCompatButton mConfirm;
    private AppCompatButton mCancel;

    private View mRootView;

    private UserInfoCallback mCallback;
    /**
     * Profile being edited; null means a new user. constructUserInfo fills this object in place,
     * so a UserInfo passed in through setUserInfo is itself changed.
     */
    private UserInfo         mInfo;
    /**
     * Set by either button just before the delayed dismiss; onPause reads it.
     */
    private boolean          mClosing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The callback cannot be kept, so a form the system re-creates closes instead of taking
        // input that goes nowhere.
        if(savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A button was tapped just before the screen is left: the dismiss is done now, before the
        // state is saved, and the delayed one then does nothing.
        if(mClosing) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // Drops the dialog's title bar so the inflated layout fills the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.user_dialog, container, false);

        return root;
    }

    public void setCallback(UserInfoCallback callback)
    {
        mCallback = callback;
    }

    public void setUserInfo(UserInfo info)
    {
        mInfo = info;
    }

    /**
     * A new user gets the next number from USER_COUNTER, which reads as -1 when absent, so the
     * first key is 0. A stored 2 gives key 3, which is written back with a synchronous commit
     * before the key is set. Callers must have passed validateAge first, because the age text is
     * parsed directly.
     */
    private UserInfo constructUserInfo()
    {
        if(mInfo == null) {
            mInfo = new UserInfo();
            // 获取已有用户数量
            SharedPreferences mSharedPreferences =
                    getContext()
                            .getSharedPreferences(
                                    "USER_PREFERENCES",
                                    Context.MODE_PRIVATE);
            int counter = mSharedPreferences.getInt("USER_COUNTER", -1) + 1;

            SharedPreferences.Editor counterEditor = mSharedPreferences.edit();
            counterEditor.putInt("USER_COUNTER", counter);
            counterEditor.commit();

            mInfo.setKey(counter);
        }
        String name   = mUserName.getText().toString();
        int    age    = Integer.parseInt(mUserAge.getText().toString());
        // FEMALE is position 1, so any other checked gender position counts as male.
        boolean isFemale = mGenderGroup.getCheckedPos() == FEMALE;

        // The avatar depends on both age and sex, so it is recomputed on every save.
        int resId = Constants.getAvatarRes(age, isFemale);
        int level = mLevelGroup.getCheckedPos();

        mInfo.setName(name).setAge(age).setSex(isFemale).setIconRes(resId).setALevel(level);

        // Both bounds are strict, so only ages 16 to 59 enter. At age 15 or 60 the pregnancy and
        // lactation fields are left untouched.
        if(isFemale && (age > 15 && age < 60)) {
            // 怀孕
            boolean isPregnant = mFemaleStates.getCheckedPos() == PREGNANT;
            mInfo.setPregnant(isPregnant);
            // The stage is stored from its group's checked position even when lactation, not
            // pregnancy, is chosen.
            mInfo.setPregnantStage(mPregnantStageGroup.getCheckedPos());
            // 哺乳
            boolean isLactation = mFemaleStates.getCheckedPos() == LACTATION;
            mInfo.setLactation(isLactation);
        }

        return mInfo;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Kept for closeKeyboard, which needs the window token.
        mRootView = view;
        // Back presses and outside touches no longer close the dialog, so only the two buttons end
        // it.
        getDialog().setCancelable(false);

        initViews(view);

        // Filled before validateEditText adds the watchers, so the prefilled text does not trigger
        // validation or error messages.
        fillInContents();

        validateEditText();

        setupGender();

        setupButtons();
    }

    /**
     * Hides the soft keyboard for the root view's window. Any exception, for example with no
     * activity attached, is only logged.
     */
    private void closeKeyboard()
    {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Revalidates each field after every edit; the age watcher also decides whether the female
     * parts are shown.
     */
    private void validateEditText()
    {
        mUserName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The result is ignored here; only the error shown on the field matters.
                validateUserName(s);
            }
        });

        mUserAge.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The error is set, but the visibility logic below still runs.
                validateAge(s);

                String  ageStr   = s.toString();
                boolean isFemale = mGenderGroup.getCheckedPos() == FEMALE;

                if(ageStr.length() > 0) {
                    // For a female, typing "3" and then "35" first hides the states at 3 and then
                    // shows them at 35.
                    int age = Integer.parseInt(ageStr);
                    if(age > 15 && age < 60) {
                        if(isFemale) {
                            mFemaleStates.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }

                // Reached for a male, an empty age, or an age outside 16 to 59. INVISIBLE keeps
                // the states' space in the layout, while the stage part is removed with GONE.
                mFemaleStates.setVisibility(View.INVISIBLE);
                mStagePart.setVisibility(View.GONE);
            }
        });
    }

    /**
     * An empty name sets an error and returns false. A non-empty name returns true without
     * touching any shown error.
     */
    private boolean validateUserName(Editable s)
    {
        String err = getString(R.string.user_dialog_error_null);

        if(s.length() == 0) {
            mUserName.setError(err);
            return false;
        }
        return true;
    }

    /**
     * age starts at Integer.MAX_VALUE, so text that fails to parse falls into the >= 150 branch.
     * For example, "abc" gets the age error. An empty field is checked first, so it gets the
     * "empty" error instead.
     */
    private boolean validateAge(Editable s)
    {
        int age = Integer.MAX_VALUE;
        try {
            age = Integer.parseInt(s.toString());
        } catch(Exception ignored) { }

        String err = getString(R.string.user_dialog_error_null);
        if(s.length() == 0) {
            mUserAge.setError(err);
            return false;
        }
        // Zero gets its own message, separate from the upper-limit one.
        if(age == 0) {
            err = getString(R.string.user_dialog_error_age_zero);
            mUserAge.setError(err);
            return false;
        }
        if(age >= 150) {
            err = getString(R.string.user_dialog_error_age);
            mUserAge.setError(err);
            return false;
        }
        return true;
    }

    private void initViews(@NonNull View view)
    {
        mUserName = view.findViewById(R.id.user_dialog_username);
        mUserAge = view.findViewById(R.id.user_dialog_age);

        mGenderGroup = view.findViewById(R.id.user_dialog_gender_group);
        // Index 0 is male and index 1 is female, matching MALE and FEMALE.
        mGenderGroup.setParams(new String[]{" 男 ", " 女 "}, true, MALE, ChoiceView.Style.LINE);
        mGenderGroup.setCornerRadius(15);

        mFemaleStates = view.findViewById(R.id.user_dialog_female_state);
        // Index 0 is "pregnant" and index 1 is "lactating", matching PREGNANT and LACTATION.
        // Unlike the other groups, no initial position is passed here.
        mFemaleStates.setParams(new String[]{"怀孕", "哺乳"}, false, ChoiceView.Style.LINE);

        mPregnantStageGroup = view.findViewById(R.id.user_dialog_stage_group);
        // The three stage positions, 0 to 2, are what setPregnantStage stores.
        mPregnantStageGroup.setParams(new String[]{" 初期 ", " 中期 ", " 后期 "}, true, 0, ChoiceView.Style.LINE);
        mPregnantStageGroup.setCornerRadius(15);
        mPregnantStageGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        mLevelGroup = view.findViewById(R.id.user_dialog_level_group);
        // The checked position here is the value stored by setALevel and restored by
        // fillInContents.
        mLevelGroup.setParams(new String[]{" 轻度 ", " 中度 ", " 重度 "}, true, 0, ChoiceView.Style.LINE);
        mLevelGroup.setCornerRadius(15);
        mLevelGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        mStagePart = view.findViewById(R.id.user_dialog_stage_part);

        mConfirm = view.findViewById(R.id.user_dialog_confirm);
        mCancel = view.findViewById(R.id.user_dialog_cancel);

        // The name field takes focus and the keyboard is forced up; closeKeyboard hides it again
        // on exit.
        mUserName.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void fillInContents()
    {
        // With no mInfo, a new user keeps the defaults set in initViews.
        if(mInfo != null) {
            mUserName.setText(mInfo.mUserName);
            mUserAge.setText(String.valueOf(mInfo.mAge));

            if(mInfo.mIsFemale) {
                mGenderGroup.check(FEMALE);
                if(mInfo.mAge > 15 && mInfo.mAge < 60) {
                    mFemaleStates.setVisibility(View.VISIBLE);
                    // The stage part and stage choice are restored only for a saved pregnancy.
                    if(mInfo.mIsPregnant) {
                        mFemaleStates.check(PREGNANT);
                        mStagePart.setVisibility(View.VISIBLE);
                        mPregnantStageGroup.check(mInfo.mPregnantStage);
                    }
                    if(mInfo.mIsLactation) {
                        mFemaleStates.check(LACTATION);
                    }
                }
            } else {
                mGenderGroup.check(MALE);
                hideFemaleInfo();
            }
            // The level is restored for either sex.
            mLevelGroup.check(mInfo.mLevel);
        }
    }

    /**
     * Same pair of changes as the fallback at the end of the age watcher.
     */
    private void hideFemaleInfo()
    {
        mFemaleStates.setVisibility(View.INVISIBLE);
        mStagePart.setVisibility(View.GONE);
    }

    private void setupGender()
    {
        mGenderGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching to male hides both female parts. Switching to female shows the states
                // only when the current age is 16 to 59.
                if(mGenderGroup.getCheckedPos() == MALE) {
                    hideFemaleInfo();
                } else {
                    String ageStr = mUserAge.getText().toString();
                    int age;
                    if(ageStr.length() > 0) {
                        age = Integer.parseInt(ageStr);
                    } else {
                        // An empty age counts as 0, which is outside 16 to 59, so the states stay
                        // hidden.
                        age = 0;
                    }
                    if(age > 15 && age < 60) {
                        mFemaleStates.setVisibility(View.VISIBLE);
                        // Checks position -1 so the earlier female state choice is cleared when
                        // the states reappear.
                        mFemaleStates.check(-1);
                    }
                }
            }
        });

        mFemaleStates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Choosing "lactating" hides the stage part, but the stage choice inside it is
                // kept.
                if(mFemaleStates.getCheckedPos() == PREGNANT) {
                    mStagePart.setVisibility(View.VISIBLE);
                    // Choosing pregnant resets the stage to the first choice.
                    mPregnantStageGroup.check(0);
                } else {
                    mStagePart.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupButtons()
    {
        // One Handler serves both buttons. It is created here on the main thread, so the dismiss
        // runnables run there.
        Handler handler = new Handler();
        mConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-setting an empty field fires its text watcher, so for an empty age the
                // watcher also hides the female parts.
                if(mUserAge.getText().length() == 0) {
                    mUserAge.setText("");
                }
                if(mUserName.getText().length() == 0) {
                    mUserName.setText("");
                }
                // The age is checked before the name and the method returns early, so one tap
                // shows at most one of the two errors.
                if(!validateAge(mUserAge.getText())) {
                    return;
                }
                if(!validateUserName(mUserName.getText())) {
                    return;
                }
                // Without a callback nothing is saved, but the dialog still closes.
                if(mCallback != null) {
                    // false asks the receiver to save or update, not to remove.
                    mCallback.receiveUserInfo(constructUserInfo(), false);
                }
                closeKeyboard();
                // Set before the delay so onPause can dismiss at once if the screen is left within
                // the 200 ms.
                mClosing = true;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismiss();
                    }
                }, 200);
            }
        });

        // Cancel never calls constructUserInfo, so no counter number is used and nothing reaches
        // the callback.
        mCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeKeyboard();
                mClosing = true;
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismiss();
                    }
                }, 200);
            }
        });
    }
}
