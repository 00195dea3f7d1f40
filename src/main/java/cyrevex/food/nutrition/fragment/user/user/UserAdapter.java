/*
 * Shows the saved users in a RecyclerView, where each user has a brief row that can be expanded
 * into a details row listing daily nutrient requirements. Rows live in a SparseArray. A user's
 * brief row has the key (mKey + 1) * MASK and its details row has that key plus one, so the
 * details row sorts directly after its brief row. One blank row always follows the last entry.
 * Clicking a brief row inserts or removes the details key, sends animated notifications and then a
 * full refresh. The details row offers edit, delete and share; share stacks screenshots of the
 * brief row and the details contents into one bitmap for ShareCallback.
 */
package cyrevex.food.nutrition.fragment.user.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.Constants;
import cyrevex.food.nutrition.requirement.AminoAcidData;
import cyrevex.food.nutrition.requirement.ChoReq;
import cyrevex.food.nutrition.requirement.Container;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.Energy;
import cyrevex.food.nutrition.requirement.LipidReq;
import cyrevex.food.nutrition.requirement.ProteinReq;
import cyrevex.food.nutrition.requirement.VitaminReq;
import cyrevex.food.nutrition.view.UserRequirementView;

/**
 * The adapter is also the edit dialog's UserInfoCallback, so edits reach the outer callback
 * through receiveUserInfo.
 */
public class UserAdapter extends RecyclerView.Adapter implements UserInfoCallback {
    /**
     * Adapter position equals index in this array, and index == size is the blank row; keys that
     * are multiples of MASK are brief rows, others are details rows.
     */
    private SparseArray<UserInfo> displayData;
    private Context mContext;
    private UserInfoCallback mCallback;
    private ShareCallback mShareCallback;
    /**
     * Created in the constructor, so its posts run on the looper of the thread that builds the
     * adapter; every delayed toggle, edit and share step goes through it.
     */
    private Handler mHandler;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int TYPE_BRIEF = 200;
    private final int TYPE_DETAILS = 300;
    private final int TYPE_BLANK = 400;
    private final String TAG = "UserAdapter";
    /**
     * Brief row view that becomes the top part of a shared image; it is set by a brief-row click,
     * by a details row's share button and by rebinding in setupBrief.
     */
    private View mSelectedView;
    private FragmentManager mManager;
    /**
     * Adapter position of that brief row; -1 until a row is selected, which matches no position.
     */
    private int mSelectedPos = -1;


    public UserAdapter(SparseArray<UserInfo> displayData, UserInfoCallback callback, ShareCallback shareCallback, FragmentManager manager) {
        this.displayData = displayData;
        this.mCallback = callback;
        this.mShareCallback = shareCallback;
        this.mHandler = new Handler();
        this.mManager = manager;
    }

    /**
     * Worked example: users with mKey 0 and 3 get keys 10000 and 40000, and a details row for the
     * first would take 10001, which sorts between them.
     */
    private void buildDataset(ArrayList<UserInfo> users) {
        displayData = new SparseArray<>();
        for (UserInfo user : users) {
            int key = (user.mKey + 1) * MASK;
            displayData.put(key, user);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the array size are the trailing blank row.
        if (position >= displayData.size())
            return TYPE_BLANK;
        int key = displayData.keyAt(position);
        if (position == displayData.size()) {
            return TYPE_BLANK;
        }
        // Example: 10000 % 10000 == 0 gives a brief row, while 10001 leaves 1 and gives a details
        // row.
        if (key % MASK == 0) {
            return TYPE_BRIEF;
        } else return TYPE_DETAILS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent's context is cached for the preference lookup in setIcon and for the
        // delete dialog, both of which need a holder to have been created first.
        if (mContext == null)
            mContext = parent.getContext();
        if (viewType == TYPE_BRIEF) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_brief, parent, false);
            return new UserBriefViewHolder(view);
        } else if (viewType == TYPE_DETAILS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_details, parent, false);
            return new UserDetailsViewHolder(view);
        } else {
            // The blank row gets a bare holder with no fields and is skipped in onBindViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position so that the cast matches the holder class built
        // for that type.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BRIEF) {
            setupBrief((UserBriefViewHolder) holder, position);
        } else if (viewType == TYPE_DETAILS) {
            setupDetails((UserDetailsViewHolder) holder, position);
        }
    }


    @Override
    public int getItemCount() {
        // One extra position for the trailing blank row, so the count is at least one even with no
        // users.
        return displayData.size() + 1;
    }

    class UserBriefViewHolder extends RecyclerView.ViewHolder {
        private TextView name, brief;
        private ImageView icon;
        private ImageButton more;

        UserBriefViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.user_name);
            icon = itemView.findViewById(R.id.user_icon);
            brief = itemView.findViewById(R.id.user_brief);
            more = itemView.findViewById(R.id.user_more);
            // The more button forwards its click to the row, which triggers the same expand toggle
            // set in setupBrief.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.performClick();
                }
            });
        }

        public void setName(String nameString) {
            name.setText(nameString);
        }

        /**
         * Normally shows iconRes. While the flag is absent or false, it first recomputes every
         * user's icon from age and sex, writes each user back under "USER_KEY_" plus its mKey and
         * sets the flag. It then shows the icon of the user at this holder's adapter position
         * instead of iconRes. Any exception is logged, and the icon is then not set by this call.
         */
        public void setIcon(int iconRes) {
            try {
                SharedPreferences preferences = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
                if (preferences.getBoolean("V_1_7_UPDATED", false)) {
                    icon.setImageResource(iconRes);
                } else {
                    // one-time migration: recompute avatars for all users and persist them
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("V_1_7_UPDATED", true);
                    for (int i = 0; i < displayData.size(); i++) {
                        int currKey = displayData.keyAt(i);
                        UserInfo info = displayData.get(currKey);
                        info.mIconRes = Constants.getAvatarRes(info.mAge, info.mIsFemale);
                        editor.putString("USER_KEY_" + info.mKey, info.parseToPreferenceString());
                    }
                    // apply writes in the background; the new icons are already in the UserInfo
                    // objects, so the icon set below does not wait for storage.
                    editor.apply();
                    int position = getAdapterPosition();
                    int key = displayData.keyAt(position);
                    UserInfo info = displayData.get(key);
                    icon.setImageResource(info.mIconRes);
                }
            } catch (Exception e) {
                Log.e("monkey cry",e.toString());
            }

        }

        public void setBrief(String s) {
            brief.setText(s);
        }

        private void rotateButton() {
        }


    }

    class UserDetailsViewHolder extends RecyclerView.ViewHolder {
        private ImageButton edit, delete, share;
        /**
         * One decimal place for every amount, for example 12.345 shows as 12.3.
         */
        private String format = "%.1f";
        private UserInfo mInfo;
        private View contents;

        UserDetailsViewHolder(View view) {
            super(view);
            edit = view.findViewById(R.id.user_edit_bt);
            delete = view.findViewById(R.id.user_delete_bt);
            share = view.findViewById(R.id.user_share_bt);
            contents = view.findViewById(R.id.user_contents);
        }


        /**
         * Every section is rebuilt from info on each bind, and each setup method clears its view
         * first, so a recycled holder does not keep a previous user's rows.
         */
        void setData(UserInfo info) {
            this.mInfo = info;

            setupEnergy();
            setupProtein();
            setupLipid();
            setupCho();
            setupVitamin(true);
            setupVitamin(false);
            setupElement(true);
            setupElement(false);


            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareCallback.showToast();
                    // The share carries this user's own brief row, which sits right above.
                    mSelectedPos = getAdapterPosition() - 1;
                    // findViewHolderForAdapterPosition returns null when that row is not laid out;
                    // then mSelectedView keeps its earlier value.
                    RecyclerView.ViewHolder brief = ((RecyclerView) itemView.getParent()).findViewHolderForAdapterPosition(mSelectedPos);
                    if (brief != null) mSelectedView = brief.itemView;
                    // The capture is deferred 150 ms through the handler; only the contents view,
                    // not the whole details row, becomes the lower image.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = getScreenshot(contents);
                            share(bitmap);
                        }
                    }, 150);
                }
            });
        }

        private void setupEnergy() {
            TextView tv_energy = itemView.findViewById(R.id.user_energy);
            // The int cast truncates the energy to whole kilocalories, for example 2249.8 shows as
            // 2249.
            tv_energy.setText("每日膳食能量参考摄入量：" + (int) Energy.getFoodEnergy(mInfo) + "kcal");
        }

        private void setupCho() {
            UserRequirementView view = itemView.findViewById(R.id.user_cho);
            view.clearData();

            // The title shows the range as lower ~ upper in grams.
            float uLimit = ChoReq.getUpperBound(mInfo);
            float lLimit = ChoReq.getLowerBound(mInfo);

            String title = "碳水化合物："
                    + String.format(format, lLimit) + "g ~ "
                    + String.format(format, uLimit) + "g";


            float fUpper = ChoReq.getUpperFiber(mInfo);
            float fLower = ChoReq.getLowerFiber(mInfo);
            String fiber;

            // Equal fiber bounds collapse to one amount, for example 25.0g instead of 25.0g ~
            // 25.0g.
            if (fLower == fUpper) {
                fiber = String.format(format, fLower) + "g";
            } else {
                fiber = String.format(format, fLower) + "g ~ " + String.format(format, fUpper) + "g";
            }

            // Glucose is given per kilogram of body weight per day and is looked up by age only,
            // as is the EAR below.
            float glucose = ChoReq.getGlucose(mInfo.mAge);

            // name and value are parallel arrays that setData pairs by index.
            String name[] = new String[]{"碳水化合物EAR", "脑中葡萄糖消耗", "膳食纤维"
            };

            String value[] = new String[]{String.format(format, ChoReq.getEAR(mInfo.mAge)) + "g",
                    String.format(format, glucose) + "g/kg·d",
                    fiber

            };

            view.setData(title, name, value);
        }

        private void setupLipid() {
            UserRequirementView view = itemView.findViewById(R.id.user_lipid);
            view.clearData();

            float uLimit = LipidReq.getLipidUpperBound(mInfo);
            float lLimit = LipidReq.getLipidLowerBound(mInfo);
            String title = "脂类："
                    + String.format(format, lLimit) + "g ~ "
                    + String.format(format, uLimit) + "g";
            // Equal bounds replace the range title with a single amount.
            if (uLimit == lLimit) {
                title = "脂类：" + String.format(format, lLimit) + "g";
            }


            float lal = LipidReq.getLaAI(mInfo);
            float ala = LipidReq.getAlaAI(mInfo);
            float epa_dha = LipidReq.getEpaDhaAI(mInfo.mAge);

            String[] name;
            String[] value;
            String laStr = String.format(format, lal) + "g";
            String alaStr = String.format(format, ala) + "g";
            // The EPA and DHA row, in milligrams, is added only when the age gives a positive
            // value; otherwise the section has just the two fatty acid rows.
            if (epa_dha > 0) {
                name = new String[]{"亚油酸", "α—亚麻酸", "DHA与EPA"};
                value = new String[]{laStr, alaStr, String.format(format, epa_dha) + "mg"};
            } else {
                name = new String[]{"亚油酸", "α—亚麻酸"};
                value = new String[]{laStr, alaStr
                };

            }

            view.setData(title, name, value);
        }

        private void setupProtein() {
            UserRequirementView view = itemView.findViewById(R.id.user_protein);
            view.clearData();

            int age = mInfo.mAge;
            // The title shows the RNI in grams for this user.
            float protein = ProteinReq.getRNI(mInfo);

            String title = "蛋白质：" + String.format(format, protein) + "g";

            // Nine amino acid codes; the loop bound 9 and the array sizes must match this list,
            // and each need is looked up by age and shown in milligrams.
            String[] aminoAcid = new String[]{"ile", "leu", "lys", "saa", "aaa", "thr", "trp", "val", "his"};
            String[] names = new String[9];
            String[] values = new String[9];
            for (int i = 0; i < 9; i++) {
                String aa = aminoAcid[i];
                String name = AminoAcidData.getAminoAcidName(aa);
                float v = AminoAcidData.getNeed(aa, age);
                names[i] = name;
                values[i] = String.format(format, v) + "mg";
            }

            view.setData(title, names, values);
        }

        private void setupVitamin(boolean isLiposoluble) {
            // One method serves both vitamin sections; the flag picks the view, the vitamin list
            // and the title.
            int pos = isLiposoluble ? R.id.user_lipid_vitamin : R.id.user_water_vitamin;

            UserRequirementView view = itemView.findViewById(pos);
            view.clearData();

            VitaminReq[] vit = isLiposoluble ? VitaminReq.getLiposolubleOnes() : VitaminReq.getWaterSolubleOnes();
            String type = isLiposoluble ? "脂溶性维生素" : "水溶性维生素";

            String[] name = new String[vit.length];
            String[] value = new String[vit.length];

            for (int i = 0; i < vit.length; i++) {
                Container data = vit[i].data;
                // fall back through RNI, AI, EAR and PI until a valid value is found
                float rni = data.getRNI(mInfo);
                // A negative result counts as no value for that measure; if all four are negative,
                // the negative PI result is shown as is.
                if (rni < 0) {
                    rni = data.getAI(mInfo);
                }
                if (rni < 0) {
                    rni = data.getEAR(mInfo);
                }
                if (rni < 0) {
                    rni = data.getPI(mInfo);
                }
                // The unit's display name is appended directly after the formatted number.
                String unit = data.unit.showName;
                String rniString = String.format(format, rni) + unit;
                name[i] = data.displayName;
                value[i] = rniString;
            }
            String nameString = "";
            String valueString = "";
            for (int i = 0; i < name.length; i++) {
                nameString += name[i];
            }

            for (int i = 0; i < value.length; i++) {
                valueString += value[i];
            }

            view.setData(type, name, value);
        }

        /**
         * Same as setupVitamin, but over the macro or micro element list, with the same order of
         * fallbacks.
         */
        private void setupElement(boolean isMacro) {
            int pos = isMacro ? R.id.user_macro_element : R.id.user_micro_element;

            UserRequirementView view = itemView.findViewById(pos);
            view.clearData();
            ElementReq[] elements = isMacro ? ElementReq.getMacroOnes() : ElementReq.getMicroOnes();
            String title = isMacro ? "宏量元素" : "微量元素";

            String[] name = new String[elements.length];
            String[] value = new String[elements.length];

            for (int i = 0; i < elements.length; i++) {
                Container data = elements[i].data;
                // Tries RNI, AI, EAR and PI in turn, keeping the first non-negative value; if none
                // is, the PI result is shown.
                float rni = data.getRNI(mInfo);
                if (rni < 0) {
                    rni = data.getAI(mInfo);
                }
                if (rni < 0) {
                    rni = data.getEAR(mInfo);
                }
                if (rni < 0) {
                    rni = data.getPI(mInfo);
                }
                String unit = data.unit.showName;
                String rniString = String.format(format, rni) + unit;
                name[i] = data.displayName;
                value[i] = rniString;
            }

            String nameString = "";
            String valueString = "";
            for (int i = 0; i < name.length; i++) {
                nameString += name[i];
            }

            for (int i = 0; i < value.length; i++) {
                valueString += value[i];
            }

            view.setData(title, name, value);
        }
    }


    /**
     * Binds name, brief text and icon, then sets a click handler that toggles this user's details
     * row.
     */
    private void setupBrief(UserBriefViewHolder holder, final int position) {
        final int key = displayData.keyAt(position);
        final UserInfo info = displayData.get(key);

        // After a refresh rebinds rows, this points mSelectedView at the view now showing the
        // selected position, so a later share captures the current view.
        if (mSelectedPos == holder.getAdapterPosition()) {
            mSelectedView = holder.itemView;
        }
        holder.setName(info.mUserName);
        String brief = constructBrief(info);
        holder.setBrief(brief);

        holder.setIcon(info.mIconRes);
        // position, key and info are captured at bind time; the full refresh after each toggle
        // rebinds rows so these stay in step with the array.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.rotateButton();
                mSelectedView = holder.itemView;
                mSelectedPos = holder.getAdapterPosition();
                // The toggle runs 100 ms after the click, through the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleExpandAction(position, key, info);
                    }
                }, 100);
            }
        });

    }

    /**
     * Decides by the entry after the brief row: if it is this user's details row, the details are
     * removed, otherwise they are inserted.
     */
    private void handleExpandAction(int position, int key, UserInfo info) {
        final int displaySize = displayData.size();
        // itemKey is the index and adapter position right after the brief row, not a SparseArray
        // key.
        final int itemKey = position + 1;

        // details are shown when the next entry belongs to the same user
        boolean showDetails = true;
        if (itemKey < displaySize) {
            int detailsKey = displayData.keyAt(itemKey);
            // Example: brief key 10000 at position 0. If entry 1 has key 10001, then 10001 < 20000
            // and the details are removed; if entry 1 is another user's brief key 20000, the
            // details are inserted. With no entry after the brief row, the details are inserted.
            if (detailsKey < key + MASK) {
                showDetails = false;
            }
        }
        if (showDetails) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list changes together with its notification, which drives the insert
                    // animation.
                    displayData.put(key + 1, info);
                    // key + 1 sorts right after key, so it lands at index itemKey, the position
                    // given to notifyItemInserted.
                    notifyItemInserted(itemKey);
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The full refresh 300 ms later rebinds every row, so the positions and keys
                    // captured in click handlers match the new order.
                    notifyDataSetChanged();
                }
            }, 300);

        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list changes together with its notification, which drives the removal
                    // animation. The delayed full refresh then rebinds positions for the rows that
                    // moved up.
                    displayData.remove(key + 1);
                    notifyItemRemoved(itemKey);

                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            }, 300); // waiting for the animation to be completed


        }


    }


    /**
     * Joins age, status and activity level with two tabs between parts. Example: a 30-year-old
     * male at level 1 gives "30岁\t\t男\t\t中度活动水平". Pregnancy is checked only for women and wins
     * over lactation; a stage or level outside 0 to 2 adds nothing.
     */
    private String constructBrief(UserInfo info) {


        String brief = info.mAge + "岁" + "\t\t";
        if (info.mIsFemale) {
            if (info.mIsPregnant) {
                switch (info.mPregnantStage) {
                    case 0:
                        brief += "怀孕初期\t\t";
                        break;
                    case 1:
                        brief += "怀孕中期\t\t";
                        break;
                    case 2:
                        brief += "怀孕后期\t\t";
                        break;
                    default:
                        break;
                }
            } else if (info.mIsLactation) {
                brief += "哺乳中\t\t";
            } else brief += "女\t\t";

        } else
            brief += "男\t\t";

        switch (info.mLevel) {
            case 0:
                brief += "轻度活动水平";
                break;
            case 1:
                brief += "中度活动水平";
                break;
            case 2:
                brief += "重度活动水平";
                break;
            default:
                break;

        }
        return brief;
    }

    /**
     * Binds the details sections and the edit and delete buttons for the user at position; the
     * share button is wired in setData.
     */
    private void setupDetails(UserDetailsViewHolder holder, final int position) {
        final int key = displayData.keyAt(position);
        final UserInfo info = displayData.get(key);
        holder.setData(info);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog opens 100 ms after the click, through the handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editUser(info);
                    }
                }, 100);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; deleteUser reads the key at that index
                // when tapped.
                deleteUser(position);
            }
        });


    }


    /**
     * The dialog reports back through this adapter's receiveUserInfo, and the transaction is added
     * to the back stack so Back pops the dialog.
     */
    private void editUser(UserInfo info) {
        DialogUserEdit dialog = new DialogUserEdit();
        dialog.setCallback(this);
        dialog.setUserInfo(info);
        FragmentTransaction ft = mManager.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "dialog");
    }


    private void deleteUser(final int position) {
        int key = displayData.keyAt(position);
        final UserInfo info = displayData.get(key);
        // The builder needs mContext, which is cached only once onCreateViewHolder has run.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setTitle(R.string.user_dialog_delete_title);
        String contents = mContext.getString(R.string.user_dialog_delete_contents);
        String username = info.mUserName;
        // The user's name is substituted into the string resource's format placeholder.
        contents = String.format(contents, username);

        builder.setMessage(contents);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the user with delete set to true straight to the outer
                // callback; unlike receiveUserInfo, this path does not call notifyDataSetChanged
                // itself.
                mCallback.receiveUserInfo(info, true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    public void receiveUserInfo(UserInfo info, boolean delete) {
        mCallback.receiveUserInfo(info, delete);
        notifyDataSetChanged();
    }


    /**
     * Places the brief row screenshot above the given contents bitmap.
     */
    private void share(Bitmap bitmap) {
        // Sharing needs the selected brief row, which a details row's share button sets to its
        // own user's row. Without one, nothing is shared.
        if (mSelectedView == null)
            return;
        Bitmap mainBit = getScreenshot(mSelectedView);
        Bitmap[] bitmaps = new Bitmap[]{mainBit, bitmap};
        Bitmap out = combineBitmaps(bitmaps);
        mShareCallback.shareBitmap(out);
    }


    /**
     * Draws the view at its current size into an ARGB_8888 bitmap; a view not yet laid out has
     * zero size, for which createBitmap throws.
     */
    private Bitmap getScreenshot(View v) {
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // The fill comes first, so transparent parts of the view show this colour in the bitmap
        // instead of staying transparent.
        c.drawColor(Color.parseColor("#ffe0f2f1")); // note the background
        v.draw(c);
        return screenshot;
    }


    /**
     * Stacks bitmaps from top to bottom at the first bitmap's width. Example: 1080x150 and
     * 1080x900 give 1080x1050, with the second drawn from y = 150. Parts of a wider later bitmap
     * fall outside and are cut off.
     */
    private Bitmap combineBitmaps(Bitmap[] bitmaps) {
        int heights = 0;
        for (Bitmap i : bitmaps) {
            heights += i.getHeight();
        }
        Bitmap target = Bitmap.createBitmap(bitmaps[0].getWidth(), heights, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(target);
        int currH = 0;
        for (Bitmap i : bitmaps) {
            c.drawBitmap(i, 0, currH, null);
            currH += i.getHeight();
        }
        c.save();
        c.restore();
        return target;
    }

    /**
     * Spacing between users' brief keys; it leaves room for the details key key + 1 below the next
     * user's key, and getItemViewType uses it to tell the row kinds apart.
     */
    public static final int MASK = 10000;
}
