/*
 * Shows, for each of five nutrient panels, the three food sub-categories with the highest average
 * value of the chosen nutrient, and lets a row of state tags filter the rows by food state.
 * onResume builds the state tags and then the panels, once per view. Clicking a nutrient tag
 * highlights it, points the panel's details button at RankDetailActivity and starts a
 * RankRetriever. The retriever queries category names and nutrient rows through the content
 * resolver off the main thread, averages the scores per sub and main category, sorts them and
 * hands them to receive. receive writes the text into the panel whose table matches the URI's last
 * path segment. Picking another state clicks every panel's selected tag again, so all panels fetch
 * again.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.nex3z.flowlayout.FlowLayout;

import io.github.muddz.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.fragment.nutrition.TagTextView;

public class RankFragment extends Fragment {

    private static final String CODE = "code";
    private static final String NAME_ZH = "name_zh";
    private static final String STATE = "state";
    /**
     * Keyed by panel view id. setupPanels walks the column, label and unit rows at
     * Projection.colIdx, nameIdx and unitIdx in step, so the label and unit rows must be at least
     * as long as the column row.
     */
    private SparseArray<String[][]> mProjections;
    /**
     * Holds the highlighted nutrient tag of each panel, indexed by the panel constants below.
     * changeState clicks every entry, so it relies on setupPanels having filled each slot.
     */
    private TagTextView[] mSelected;
    /**
     * Holds the result TextView of each panel, filled by setupPanels and looked up by
     * getResultPanel when data arrives.
     */
    private TextView[] mResults;
    /**
     * Stays true until the first onResume after a view is made finishes, so states and panels are
     * built once per view even though onResume runs again on every return to this fragment.
     */
    private boolean init = true;
    private View mRootView;
    /**
     * mState holds the index of the chosen tag in R.array.rank_states, so that array's order has
     * to line up with these values. STATE_ALL, 0, means no state filter.
     */
    private final int STATE_FRESH = 1;
    private final int STATE_RAW_DRIED = 2;
    private final int STATE_DRIED = 3;
    private final int STATE_COOKED = 4;
    private final int STATE_ALL = 0;
    private int mState = STATE_ALL;
    /**
     * These index mSelected and mResults. getPanelIdx maps panel view ids to them and
     * getResultPanel maps table names to them.
     */
    final int protein = 0, lipid = 1, cho = 2, vitamin = 3, element = 4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before any view exists and creates new, empty mSelected and mResults arrays for
        // every view, which is why setupPanels clicks the first tag of each panel again.
        getProjections();
        return inflater.inflate(R.layout.observe_rank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        init = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupStates(mRootView);
        setupPanels(mRootView);
        // Cleared only after both builders have run, so each of them sees true on this pass.
        init = false;
    }

    private void getProjections() {
        mProjections = new SparseArray<>();
        /* 每个投影：
         * {数据库 URI, 分类标题资源 ID} & 列名 & 项目名 & 单位 */
        mProjections.put(R.id.rank_protein, Projection.Protein);
        mProjections.put(R.id.rank_lipid, Projection.Lipid);
        mProjections.put(R.id.rank_cho, Projection.Cho);
        mProjections.put(R.id.rank_vitamin, Projection.Vitamin);
        mProjections.put(R.id.rank_element, Projection.Element);
        mSelected = new TagTextView[mProjections.size()];
        mResults = new TextView[mProjections.size()];
    }

    private void setupStates(View root) {
        // A later resume would otherwise add a second set of tags to the same FlowLayout.
        if (!init) return;
        FlowLayout stateLayout = root.findViewById(R.id.rank_states);
        String[] array = getResources().getStringArray(R.array.rank_states);
        final TagTextView[] states = new TagTextView[array.length];
        for (int i = 0; i < array.length; i++) {
            // The tag's location is its index in the array; the click handler compares it with
            // mState and passes it to changeState.
            TagTextView tag = new TagTextView(getContext(), i);
            tag.setText(array[i]);
            states[i] = tag;
            stateLayout.addView(tag);
        }
        for (int i = 0; i < states.length; i++) {
            final TagTextView state = states[i];
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable selected = getContext().getResources().getDrawable(R.drawable.tag_selected);
                    Drawable background = getContext().getResources().getDrawable(R.drawable.tag_background);
                    state.setBackground(selected);
                    state.setTextColor(Color.WHITE);
                    // Resets the previously chosen tag to the unselected look, unless the click is
                    // on that same tag.
                    if (mState != state.getLocation()) {
                        states[mState].setBackground(background);
                        states[mState].setTextColor(0xff26a69a);
                    }
                    // changeState ignores a click on the state that is already chosen, so only a
                    // real change shows a toast and triggers a new fetch.
                    changeState(state.getLocation(), state.getText().toString());
                }
            });
        }
        // This click only highlights the tag of mState, 0 at first or the state kept from an
        // earlier view. changeState returns before it touches mSelected, which stays empty until
        // setupPanels runs.
        states[mState].performClick();
    }

    private void setupPanels(final View root) {
        if (!init) return;
        int size = mProjections.size();
        for (int i = 0; i < size; i++) {
            int projectionId = mProjections.keyAt(i);
            // SparseArray keys are ordered by id, not by insertion, so the panel index comes from
            // getPanelIdx rather than from i.
            final int panelIndex = getPanelIdx(projectionId);
            View panelView = root.findViewById(projectionId);
            final String[][] column_tagNames = mProjections.get(projectionId);

            String[] uriCategory = column_tagNames[0];
            // the category title resource id is stored as a string
            final String tableUri = uriCategory[0];
            // parseInt throws NumberFormatException if the second entry is not a plain integer.
            final int categoryResId = Integer.parseInt(uriCategory[1]);

            TextView title = panelView.findViewById(R.id.rank_title);
            title.setText(categoryResId);
            TextView resultView = panelView.findViewById(R.id.rank_result);
            mResults[panelIndex] = resultView;

            final AppCompatButton details = panelView.findViewById(R.id.rank_details);
            FlowLayout flowLayout = panelView.findViewById(R.id.rank_tags);
            final String[] cols = column_tagNames[Projection.colIdx];
            String[] names = column_tagNames[Projection.nameIdx];
            final String[] units = column_tagNames[Projection.unitIdx];

            for (int j = 0; j < cols.length; j++) {
                String name = names[j];
                final String col = cols[j];
                final String unit = units[j];
                // Keeps the part of the panel title before the first double tab. A title "X\t\tY"
                // with tag "Z" gives "X — Z\t\t排行榜" for the detail screen.
                final String rankTitle = title.getText().toString().split("\t\t")[0] + " — " + name + "\t\t排行榜";
                // tag id: panel index * 100 + tag index
                int tagID = panelIndex * 100 + j;
                // For example, the fourth tag of the cho panel (index 2) gets 203. Ids stay
                // distinct within a panel while it has fewer than 100 tags, and the previous-tag
                // check below depends on that.
                final TagTextView tag = new TagTextView(getContext(), tagID);
                tag.setText(name);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Drawable selected = getContext().getResources().getDrawable(R.drawable.tag_selected);
                        Drawable background = getContext().getResources().getDrawable(R.drawable.tag_background);
                        tag.setTextColor(Color.WHITE);
                        tag.setBackground(selected);
                        TagTextView prevTag = mSelected[panelIndex];
                        // prevTag is null on the first click in a panel. Comparing locations skips
                        // the reset when the same tag is clicked again.
                        if (prevTag != null && prevTag.getLocation() != tag.getLocation()) {
                            prevTag.setTextColor(0xff26a69a);
                            prevTag.setBackground(background);
                        }
                        mSelected[panelIndex] = tag;
                        // The listener is replaced on each selection so that it captures this
                        // tag's table, column, unit and title. It reads mState only when pressed,
                        // so it follows later state changes.
                        details.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent rankDetails = new Intent(getActivity(), RankDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("cyrevex.food.nutrition.rank_uri", tableUri);
                                bundle.putString("ont3road.food.nutrition.rank.col", col);
                                bundle.putString("cyrevex.food.nutrition.rank.title", rankTitle);
                                bundle.putString("cyrevex.food.nutrition.rank.unit", unit);
                                bundle.putInt("cyrevex.food.nutrition.rank.state", mState);
                                rankDetails.putExtras(bundle);
                                startActivity(rankDetails);
                            }
                        });
                        // Every click, including the ones made by changeState, starts a new
                        // retriever with the current state filter.
                        fetch(tableUri, col, getState(), unit);
                    }
                });
                flowLayout.addView(tag);

                // Only the first tag of a panel with no selection is clicked. This fills the panel
                // and its mSelected slot before any state change can click them again.
                if (j == 0 && mSelected[panelIndex] == null) {
                    tag.performClick();
                }
            }
        }
    }

    private int getPanelIdx(int projectionId) {
        if (projectionId == R.id.rank_protein) {
            return protein;
        } else if (projectionId == R.id.rank_lipid) {
            return lipid;
        } else if (projectionId == R.id.rank_cho) {
            return cho;
        } else if (projectionId == R.id.rank_vitamin) {
            return vitamin;
        } else if (projectionId == R.id.rank_element) {
            return element;
        } else return 0;
    }

    /**
     * position is a state tag index. On a change, the toast names the new state and each panel's
     * selected tag is clicked so its query runs again with the new filter.
     */
    private void changeState(int position, String name) {
        if (position == mState) {
            return;
        }
        mState = position;
        String toastFormat = this.getString(R.string.toast_rank_state);
        String toastText = String.format(toastFormat, name);
        StyleableToast.makeText(getContext(), toastText, R.style.Toast).show();
        for (TagTextView tagTextView : mSelected) {
            tagTextView.performClick();
        }
    }

    private void fetch(String table, String col, String state, String unit) {
        // Each request gets its own task. Several may run at once, and each one writes into the
        // panel of its own table when it finishes.
        RankRetriever retriever = new RankRetriever(this);
        retriever.execute(table, col, state, unit);
    }

    private void receive(Uri uri, ArrayList<RankItem>[] rank, String unit) {
        // The last path segment names the table; for example, a URI ending in item_fat selects the
        // lipid panel.
        String table = uri.getLastPathSegment();

        String text = getRankInfo(rank, unit);
        TextView defaultPanel = getResultPanel(table);

        defaultPanel.setVisibility(View.INVISIBLE);
        defaultPanel.setText(text);
        defaultPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Turns mState into the value of the state column. STATE_ALL gives null, which getData treats
     * as no filter. "raw;dried" is compared as one literal string.
     */
    private String getState() {
        switch (mState) {
            case STATE_FRESH:
                return "fresh";
            case STATE_RAW_DRIED:
                return "raw;dried";
            case STATE_DRIED:
                return "dried";
            case STATE_COOKED:
                return "cooked";
            default:
                return null;
        }
    }

    /**
     * Uses only rank[1], the sorted sub-category list, and needs at least three entries because it
     * reads indices 0 to 2 directly. With unit "g" and score 3.456, a line ends in "3.46 g".
     */
    private String getRankInfo(ArrayList<RankItem>[] rank, String unit) {
        ArrayList<RankItem> rankSub = rank[1];
        String result = "";
        String formatString = "%.2f " + unit;
        RankItem tmp = rankSub.get(0);
        result += "NO.1\t\t" + tmp.main + " - " + tmp.name + "类" + "\t\t" + String.format(formatString, tmp.score);
        tmp = rankSub.get(1);
        result += "\nNO.2\t\t" + tmp.main + " - " + tmp.name + "类" + "\t\t" + String.format(formatString, tmp.score);
        tmp = rankSub.get(2);
        result += "\nNO.3\t\t" + tmp.main + " - " + tmp.name + "类" + "\t\t" + String.format(formatString, tmp.score);
        return result;
    }

    @Nullable
    private TextView getResultPanel(String uriTable) {
        switch (uriTable) {
            case "item_protein":
                return mResults[protein];
            case "item_fat":
                return mResults[lipid];
            case "item_cho":
                return mResults[cho];
            case "item_vitamin":
                return mResults[vitamin];
            case "item_mineral":
                return mResults[element];
            default:
                return null;
        }
    }

    /**
     * Runs the queries and aggregation on a background thread, then in onPostExecute on the main
     * thread delivers the two sorted lists. The fragment is held weakly, so a pending task does
     * not keep it reachable.
     */
    private static class RankRetriever extends AsyncTask<String, Void, Integer> {
        private final String TAG = "RankRetriever";
        private Uri mTableUri;
        private String mColName;
        private String mState;
        private String mUnit;
        private WeakReference<RankFragment> mContextRef;
        /**
         * Both maps go from category code to aggregate. getNames creates the entries, getData
         * feeds the sub entries and calcAndRank rolls them up into the main entries.
         */
        private SparseArray<RankItem> mMain;
        private SparseArray<RankItem> mSub;
        private final int ERR = -1;
        private final int OK = 1;
        private ArrayList<RankItem> rankMain;
        private ArrayList<RankItem> rankSub;

        RankRetriever(RankFragment context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                mTableUri = Uri.parse(strings[0]);
                mColName = strings[1];
                mState = strings[2];
                mUnit = strings[3];
                mSub = new SparseArray<>();
                mMain = new SparseArray<>();

                // getNames has to run first, because getData counts only rows whose sub category
                // is already in mSub.
                getNames();
                rankMain = new ArrayList<>();
                rankSub = new ArrayList<>();
                getData();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return ERR;
            }
            return OK;
        }

        @Override
        protected void onPostExecute(Integer result) {
            RankFragment fragment = mContextRef.get();
            // Nothing is delivered if the fragment has been collected or is being removed.
            if (fragment == null || fragment.isRemoving())
                return;
            if (result == OK) {
                ArrayList<RankItem>[] rank = new ArrayList[]{rankMain, rankSub};
                fragment.receive(mTableUri, rank, mUnit);
            }
        }

        private void getData() {
            Context context = mContextRef.get().getContext();
            String[] projection = new String[]{CODE, STATE, mColName};
            // Only the fat table also fetches tfa_weight. For the other tables getColumnIndex
            // returns -1 below, which turns the weighting off.
            if (mTableUri.equals(NutritionContract.FatEntry.CONTENT_URI)) {
                projection = new String[]{CODE, STATE, mColName, "tfa_weight"};
            }
            String selection = null, selectionArgs[] = null;
            // With a null state the query has no WHERE clause and covers every state.
            if (mState != null) {
                selection = STATE + "=?";
                selectionArgs = new String[]{mState};
            }

            Cursor cursor = context.getContentResolver().query(
                    mTableUri,
                    projection,
                    selection,
                    selectionArgs,
                    null
            );

            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int codeIdx = cursor.getColumnIndex(CODE);
                    int valueIdx = cursor.getColumnIndex(mColName);
                    int weightIdx = cursor.getColumnIndex("tfa_weight");
                    // With no row every sub item stays at 0.
                    if (cursor.getCount() > 0) do {
                        int code = cursor.getInt(codeIdx);
                        float score = cursor.getFloat(valueIdx);
                        // Code 1002003 falls into sub category 1002000. Rows whose sub category is
                        // not in mSub are skipped.
                        int subCode = getSubCode(code);
                        RankItem item = mSub.get(subCode);
                        if (item != null) {
                            if (weightIdx != -1 && isFA(mColName)) {
                                // For fatty-acid columns the value is taken as a percentage of
                                // tfa_weight: 12.5 with weight 80 gives 10.0. The aa, epa and dha
                                // columns also get the 1000 factor below, so 0.5 with weight 2
                                // gives 0.01 and then 10.
                                score = cursor.getFloat(valueIdx) / 100 * cursor.getFloat(weightIdx);
                            }
                            // very small values are scaled up by 1000
                            if (shouldAmplify(mColName)) {
                                score *= 1000;
                            }

                            // Each row updates the sub category's running mean.
                            item.add(score);
                            mSub.put(subCode, item);
                        }
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            }
            calcAndRank();
        }

        private boolean shouldAmplify(String col) {
            return col.equals("aa")
                    || col.equals("epa")
                    || col.equals("dha")
                    || col.equals("vitamin_b1");
        }

        private boolean isFA(String col) {
            return col.equals("sfa")
                    || col.equals("mufa")
                    || col.equals("pufa")
                    || col.equals("ala")
                    || col.equals("la")
                    || col.equals("aa")
                    || col.equals("epa")
                    || col.equals("dha");
        }

        /**
         * Reads every info row once. Category rows become empty RankItems in mMain or mSub, and
         * each sub item then takes its main category's name. For example, sub 1002000 takes the
         * name of main 1000000.
         */
        private void getNames() {
            Context context = mContextRef.get().getContext();
            Cursor nameCursor = context.getContentResolver().query(
                    NutritionContract.InfoEntry.CONTENT_URI,
                    new String[]{CODE, NAME_ZH},
                    null, null, null
            );
            if (nameCursor != null) {
                nameCursor.moveToFirst();
                int codeIdx = nameCursor.getColumnIndex(CODE);
                int nameIdx = nameCursor.getColumnIndex(NAME_ZH);
                do {
                    int code = nameCursor.getInt(codeIdx);
                    if (isCategory(code)) {
                        String name = nameCursor.getString(nameIdx);
                        if (isMain(code)) {
                            mMain.put(code, new RankItem(name));
                        } else if (isSub(code)) {
                            mSub.put(code, new RankItem(name));
                        }
                    }
                } while (nameCursor.moveToNext());
                nameCursor.close();
            }
            for (int i = 0; i < mSub.size(); i++) {
                int code = mSub.keyAt(i);
                int MainCode = getMainCode(code);
                String main = mMain.get(MainCode).name;
                RankItem item = mSub.get(code);
                item.main = main;
                mSub.put(code, item);
            }
        }

        /**
         * Adds each sub category's mean to its main category, so a main score is the mean of its
         * sub means. A sub with no rows adds 0 and still counts: subs at 4 and 0 give 2. Both
         * lists are then sorted highest score first.
         */
        private void calcAndRank() {
            for (int i = 0; i < mSub.size(); i++) {
                int code = mSub.keyAt(i);
                RankItem item = mSub.get(code);

                int mainCode = getMainCode(code);
                RankItem main = mMain.get(mainCode);
                main.add(item.score);
                mMain.put(mainCode, main);
            }

            for (int i = 0; i < mSub.size(); i++) {
                int code = mSub.keyAt(i);
                rankSub.add(mSub.get(code));
            }
            Collections.sort(rankSub);

            for (int i = 0; i < mMain.size(); i++) {
                int code = mMain.keyAt(i);
                rankMain.add(mMain.get(code));
            }
            Collections.sort(rankMain);
        }

        // category codes: main categories are multiples of 1000000, sub categories multiples of 1000
        private boolean isCategory(int code) {
            return code % 1000 == 0;
        }

        private boolean isMain(int code) {
            return code % 1000000 == 0;
        }

        private boolean isSub(int code) {
            return !isMain(code) && code % 1000 == 0;
        }

        private int getMainCode(int code) {
            return (code / 1000000) * 1000000;
        }

        private int getSubCode(int code) {
            return (code / 1000) * 1000;
        }
    }
}
