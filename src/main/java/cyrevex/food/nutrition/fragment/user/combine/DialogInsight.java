/*
 * Shows a dialog that compares one recipe's nutrients with the needs of each chosen user. setData
 * supplies the recipe and users, possibly after the view exists, so waitData polls on the handler
 * until the recipe is present, then shows the content and builds a row of user chips. Tapping a
 * chip highlights it, clears the previous one and refills the energy, protein, lipid, vitamin and
 * mineral tables for that user; the first chip is clicked automatically. OK stops polling and
 * dismisses after 200 ms, and onPause and onDestroyView cover a screen change during that delay.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.fragment.user.user.UserInfo;
import cyrevex.food.nutrition.requirement.ChoReq;
import cyrevex.food.nutrition.requirement.Container;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.Energy;
import cyrevex.food.nutrition.requirement.LipidReq;
import cyrevex.food.nutrition.requirement.ProteinReq;
import cyrevex.food.nutrition.requirement.Unit;
import cyrevex.food.nutrition.requirement.VitaminReq;
import cyrevex.food.nutrition.view.UserRequirementView;

public class DialogInsight extends DialogFragment {
    private Handler mHandler;
    private Recipe mRecipe;
    private View mRootView;
    private View[] mUserViews;
    private ArrayList<UserInfo> mUsers;
    /**
     * Checks the recipe every 100 ms until it has been set, then builds the views once. Only
     * mRecipe is checked, which works because setData stores the users before the recipe.
     */
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            if (mRecipe == null) {
                mHandler.postDelayed(this, 100);
            } else {
                setupViews();
            }
        }
    };
    /**
     * One decimal place for every number the dialog prints.
     */
    private String format = "%.1f";
    /**
     * Index of the highlighted chip in both mUsers and mUserViews; -1 until the first selection.
     */
    private int mUserPos = -1;
    /**
     * Set when OK is tapped, so onPause can finish the dismiss before the delayed one runs.
     */
    private boolean mClosing = false;

    /**
     * The users are assigned before the recipe, so once waitData sees a non-null recipe the user
     * list is already there.
     */
    void setData(Recipe recipe, ArrayList<UserInfo> users) {
        mUsers = users;
        mRecipe = recipe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recipe cannot be kept, so a dialog the system re-creates closes instead of staying
        // blank.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A Handler made without a Looper uses the current thread's, so waitData and the delayed
        // dismiss run on the thread that builds the view.
        mHandler = new Handler();

        View rootView = inflater.inflate(R.layout.dialog_insight, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mRootView = rootView;

        // Posted rather than called directly, so the first check happens after this callback
        // returns; if the recipe is already set, the views are built on that first run.
        mHandler.post(waitData);

        AppCompatButton ok = rootView.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling stops here so a recipe that arrives during the 200 ms delay does not
                // rebuild the content of a closing dialog.
                mHandler.removeCallbacks(waitData);
                mClosing = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);


            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while the dialog is stopped; only onViewCreated posts it again.
        mHandler.removeCallbacks(waitData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // OK was tapped just before the screen is left: the dismiss is done now, before the state
        // is saved, and the delayed one then does nothing.
        if (mClosing) dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dismiss still pending from OK is dropped along with the view.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupViews() {
        View container = mRootView.findViewById(R.id.dialog_container);
        // The content stays hidden until a recipe exists to fill it.
        container.setVisibility(View.VISIBLE);

        TextView title = mRootView.findViewById(R.id.dialog_title);
        title.setText("「" + mRecipe.name + "」之于...");

        setupUsers();

    }

    /**
     * Every table reads the user at pos, so pos must be a valid index into mUsers.
     */
    private void setupTables(int pos) {
        UserInfo user = mUsers.get(pos);
        // energy
        setupEnergyTab(user);
        // desc energy
        setupDescEnergy(user);
        // lipid table
        setupLipidTab(user);
        // vitamin table
        setupVitaminTab(user);
        // element table
        setupElementTab(user);

    }

    private void setupElementTab(UserInfo user) {
        UserRequirementView elementUrv = mRootView.findViewById(R.id.element_table);
        // Mineral keys, each shown as the recipe's amount and its percentage of this user's
        // reference value.
        String[] attrs = new String[]{"ca", "p", "k","mg", "na", "fe", "se", "cu", "zn","mn"};

        String[] names = new String[attrs.length];
        String[] descs = new String[attrs.length];
        for (int in = 0; in < attrs.length; in++) {
            String attr = attrs[in];

            names[in] = getAttrName(attr);
            descs[in] = getValue(attr, user);
        }
        elementUrv.setData("矿物质信息", names, descs);

        TextView caPMg = mRootView.findViewById(R.id.ca_p);
        float calcium = mRecipe.getColValue("ca");
        float phosphorus = mRecipe.getColValue("p");
        float magnesium = mRecipe.getColValue("mg");

        // The calcium–phosphorus ratio divides by one of these two, so the comment is hidden when
        // either is zero.
        if (phosphorus == 0 || calcium == 0) {
            caPMg.setVisibility(View.GONE);
        } else {

            String comment = getCaPMgComment(calcium, phosphorus, magnesium);
            caPMg.setText(comment);
        }
    }

    /**
     * Divides the larger of calcium and phosphorus by the smaller, printing it as "x : 1" or "1 :
     * x". Example: Ca 120, P 60 gives 2.0 : 1 and the high-calcium text; Ca 50, P 100 gives 1 :
     * 2.0, inside (1.8, 3), the slightly-high-phosphorus text. The calcium side warns from 1.5,
     * the phosphorus side only above 1.8.
     */
    private String getCaPMgComment(float calcium, float phosphorus, float magnesium) {
        String comment = "";
        if (calcium >= phosphorus) {
            float ratio = calcium / phosphorus;
            String scale = String.format(format,ratio) + " : 1 ";
            if (ratio >= 1.5 && ratio < 2) {
                comment = "钙磷比为 " + scale + "，钙的比例稍高，当钙磷比例为1:1时对钙的吸收最有利。";
            } else if (ratio >= 2) {
                comment = "钙磷比为 " + scale + "，钙的比例偏高，不利于钙的吸收，应适当提高磷的摄入。";
            } else {
                comment = "钙磷比为 " + scale + "，钙磷比例比较适宜，应有利于钙的吸收。";
            }
        } else {
            float ratio = phosphorus / calcium;
            String scale = " 1 : " + String.format(format,ratio);
            if (ratio > 1.8 && ratio < 3) {
                comment = "钙磷比为" + scale + " ，磷的比例稍高，当钙磷比例为1:1时对钙的吸收最有利。";
            } else if (ratio >= 3) {
                comment = "钙磷比为" + scale + " ，磷的比例偏高，若是一餐已属高磷膳食，不利于钙的吸收。";
            } else {
                comment = "钙磷比为" + scale + " ，钙磷比例比较适宜，应有利于钙的吸收。";
            }
        }
        if (magnesium == 0) {
            return comment;
        } else {
            // Calcium over magnesium, e.g. Ca 120 and Mg 40 print 3.0 : 1.
            String sca = String.format(format,calcium / magnesium) + " : 1 ";
            return comment + "钙镁比为 " + sca + "，当钙镁为2:1时对钙的吸收最有利。";
        }
    }

    private void setupLipidTab(UserInfo user) {
        UserRequirementView lipidUrv = mRootView.findViewById(R.id.lipid_table);
        String sfa = getAttrName("sfa_weight");
        String sfaValue = getValue("sfa_weight", LipidReq.getSFAUpperBound(user));

        String la = getAttrName("la_weight");
        String laValue = getValue("la_weight", LipidReq.getLaAI(user));

        String chl = getAttrName("cholesterol");
        float chlWeight = mRecipe.getColValue("cholesterol");
        String chlValue = getSingleStrValue("cholesterol");
        // A recipe above 300 in cholesterol's stored unit gets the high mark appended to its
        // value.
        if (chlWeight > 300) {
            chlValue += " 高";
        }

        float dha = mRecipe.getColValue("dha_weight");
        float epa = mRecipe.getColValue("epa_weight");

        String dhaEpa = "";
        if (dha > 0 || epa > 0) {
            // The sum is multiplied by 1000 and labelled mg, so these columns are read as grams:
            // 0.25 + 0.05 prints 300.0mg.
            float dhaEpaMg = (dha + epa) * 1000;
            dhaEpa = String.format(format,dhaEpaMg) + "mg";
        }

        // The DHA and EPA row appears only when at least one of the two is above zero.
        if (dhaEpa.equals("")) {
            lipidUrv.setData("重要脂肪酸", new String[]{sfa, la, chl}, new String[]{sfaValue, laValue, chlValue});
        } else {
            lipidUrv.setData("重要脂肪酸", new String[]{sfa, la, chl, "DHA与EPA"}, new String[]{sfaValue, laValue, chlValue, dhaEpa});
        }
    }

    private void setupVitaminTab(UserInfo user) {
        UserRequirementView vitaminUrv = mRootView.findViewById(R.id.vitamin_table);
        String[] vitaminNames = new String[]{"vitamin_a", "vitamin_b1", "vitamin_b2", "vitamin_b3", "vitamin_c", "vitamin_e"};

        String[] names = new String[vitaminNames.length];
        String[] descs = new String[vitaminNames.length];
        for (int in = 0; in < vitaminNames.length; in++) {
            String vitaminName = vitaminNames[in];

            names[in] = getAttrName(vitaminName);
            descs[in] = getValue(vitaminName, user);
        }
        vitaminUrv.setData("维生素信息", names, descs);
    }

    /**
     * Amounts in G, MG or UG are moved one unit step when awkward: below 0.5 they are multiplied
     * by 1000 and shown in the smaller unit, above 800 divided by 1000 and shown in the bigger
     * one. Example: 0.3 in MG prints 300.0 with the next smaller unit's name. Other units print
     * unchanged.
     */
    private String getSingleStrValue(String propertyName) {
        float value = mRecipe.getColValue(propertyName);
        Unit sourceUnit = Nutrition.getUnit(propertyName);

        if (sourceUnit.equals(Unit.G) || sourceUnit.equals(Unit.MG) || sourceUnit.equals(Unit.UG)) {
            if (value < 0.5) {
                value *= 1000;
                sourceUnit = sourceUnit.getSmaller(sourceUnit);
            } else if (value > 800) {
                value /= 1000;
                sourceUnit = sourceUnit.getBigger(sourceUnit);
            }
        }

        String unit = sourceUnit.showName;
        String result = String.format(format,value) + unit;
        return result;
    }

    private void setupEnergyTab(UserInfo user) {
        UserRequirementView energyUrv = mRootView.findViewById(R.id.table_energy);
        float energyNeed = Energy.getFoodEnergy(user);
        float energyInRecipe = mRecipe.getColValue("energy_kcal");
        // Recipe energy as a percentage of the user's need: 600 kcal against 2000 prints 30.0%.
        float energyRatio = energyInRecipe / energyNeed * 100;
        String s = String.format(format,energyInRecipe);
        String title = "能量：" +s  + "kcal / " + String.format(format,energyRatio) + "%";


        // Each macronutrient is measured against a different reference: protein against RNI, fat
        // against an upper bound, carbohydrate against an age-based EAR.
        energyUrv.setData(title, new String[]{getAttrName("protein"), getAttrName("fat"), getAttrName("cho")},
                new String[]{getValue("protein", ProteinReq.getRNI(user)),
                        getValue("fat", LipidReq.getLipidUpperBound(user)),
                        getValue("cho", ChoReq.getEAR(user.mAge))});
    }

    private void setupDescEnergy(UserInfo user) {
        TextView descView = mRootView.findViewById(R.id.insight_protein_cho);

        // The display data must contain "score" and "dietary_fiber", since both are unboxed
        // without a null check.
        HashMap<String, Float> data = mRecipe.getDisplayData();
        Float score = data.get("score");
        float scoreVal = score.floatValue();
        String scoreText = "蛋白质评分：" + String.format(format,score) + "，";


        // The two abbreviations are replaced by their Chinese names; an empty result means no
        // amino acid is lacking.
        String lackAminoAcid = mRecipe.getLackAminoAcids().replace("SAA", "含硫氨基酸").replace("AAA", "芳香族氨基酸");
        if (lackAminoAcid.equals("")) {
            scoreText += "是优质的蛋白质。";
        } else {
            scoreText += "其蛋白质中尚缺乏：" + lackAminoAcid + "。";
        }

        float fiber = data.get("dietary_fiber").floatValue();
        // The ratio is taken before the unit change below, so it compares like units. Only the
        // small case is rescaled, unlike getSingleStrValue.
        float fiberRatio = fiber / ChoReq.getUpperFiber(user) * 100;
        Unit unit = Nutrition.getUnit("dietary_fiber");
        if (fiber < 0.5) {
            fiber *= 1000;
            unit = unit.getSmaller(unit);
        }
        String fiberText = "其中含有不溶性膳食纤维：" + String.format(format,fiber) + unit.showName + "，占每日所需的" + String.format(format,fiberRatio) + "%。";

        descView.setText(scoreText + "\n" + fiberText);
    }

    /**
     * The percentage is computed from the raw value before any unit change, so rescaling alters
     * only the printed amount. Example: 0.2 in G against a reference of 50 prints 200.0 in the
     * smaller unit and 0.4%.
     */
    private String getValue(String attr, float stand) {
        float value = mRecipe.getColValue(attr);
        float ratio = value / stand * 100;

        Unit sourceUnit = Nutrition.getUnit(attr);
        if (sourceUnit.equals(Unit.G) || sourceUnit.equals(Unit.MG) || sourceUnit.equals(Unit.UG)) {
            if (value < 0.5) {
                value *= 1000;
                sourceUnit = sourceUnit.getSmaller(sourceUnit);
            } else if (value > 800) {
                value /= 1000;
                sourceUnit = sourceUnit.getBigger(sourceUnit);
            }
        }

        String unit = sourceUnit.showName;
        String result = String.format(format,value) + unit + " / " + String.format(format,ratio) + "%";
        return result;
    }

    /**
     * Looks the name up first as a vitamin, then as a mineral, and returns an empty string for
     * neither. The reference is the first of RNI, AI, PI and EAR that is not negative, a negative
     * value meaning that kind is not defined: RNI -1 with AI 25 uses 25.
     */
    private String getValue(String name, UserInfo user) {
        VitaminReq vitaminReq = VitaminReq.getVitaminByName(name);
        ElementReq elementReq = null;
        Container container = null;
        if (vitaminReq != null) {
            container = vitaminReq.data;
        } else {
            elementReq = ElementReq.getElementByName(name);

            if (elementReq != null) {
                container = elementReq.data;
            }
        }
        if (container == null) {
            return "";
        } else {
            float stand = container.getRNI(user);
            if (stand < 0) {
                stand = container.getAI(user);
            }
            if (stand < 0) {
                stand = container.getPI(user);
            }
            if (stand < 0) {
                stand = container.getEAR(user);
            }
            float value = mRecipe.getColValue(name);
            float ratio = value / stand * 100;

            String str = getSingleStrValue(name) + " / " + String.format(format,ratio) + "%";
            return str;
        }

    }

    private String getAttrName(String attr) {
        String name = Nutrition.getName(attr);
        // A leading asterisk marks a value the recipe reports as estimated.
        if (mRecipe.isEstValue(attr)) {
            name = "*" + name;
        }
        return name;
    }

    private void setupUsers() {

        // At least one user is required, because the automatic selection below reads
        // mUserViews[0].
        final int size = mUsers.size();
        mUserViews = new View[size];
        FlowLayout users = mRootView.findViewById(R.id.dialog_users);

        // set view
        for (int i = 0; i < size; i++) {
            final UserInfo info = mUsers.get(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.insight_user_item, null);
            ImageView icon = view.findViewById(R.id.insight_item_icon);
            TextView name = view.findViewById(R.id.insight_item_name);

            icon.setImageResource(info.mIconRes);
            name.setText(info.mUserName);

            users.addView(view);
            mUserViews[i] = view;
        }
        // add listener
        for (int j = 0; j < size; j++) {
            final View user = mUserViews[j];
            final int pos = j;
            user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable selected = getResources().getDrawable(R.drawable.tag_selected);
                    Drawable unselected = getResources().getDrawable(R.drawable.tag_background);

                    // Tapping the chip that is already selected leaves the tables as they are.
                    if (mUserPos == pos) {
                        return;
                    }
                    user.setBackground(selected);
                    TextView name = user.findViewById(R.id.insight_item_name);
                    name.setTextColor(Color.WHITE);

                    if (mUserPos >= 0) {
                        View lastUser = mUserViews[mUserPos];
                        lastUser.setBackground(unselected);
                        TextView lastName = lastUser.findViewById(R.id.insight_item_name);
                        // Gives the previously chosen name back its unselected text colour.
                        lastName.setTextColor(0xFF26A69A);
                    }


                    mUserPos = pos;

                    setupTables(pos);
                }
            });
        }

        // auto click when not selected
        if (mUserPos < 0) {
            View first = mUserViews[0];
            first.performClick();
        }


    }
}
