/*
 * Shows five ranking panels, one each for the Protein, Lipid, Cho, Vitamin and Element
 * projections, in a RecyclerView, with a ChoiceView whose checked index is pushed into the adapter
 * as the state. Panels call back through fetch, which starts a background RankRetriever. The
 * retriever reads category names from the info table, sums one nutrient column of the matching
 * food rows into sub categories and then into main categories, and sorts both lists. On the main
 * thread, receive formats the top three sub categories and hands that text to the panel matching
 * the queried table. showDetails opens RankDetailActivity with the panel's table, column, title,
 * unit and the current state.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.muddz.styleabletoast.StyleableToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.view.ChoiceView;

/**
 * A fragment that ranks food categories for five classes of substances, filtered by state.
 * Classes:
 * - protein
 * - fat
 * - cho
 * - vitamin
 * - mineral
 */

public class RankRecyclerFragment extends Fragment implements PanelAdapter.Callback {
    /**
     * Column names used by both queries: CODE and STATE are read from nutrient tables, and CODE
     * and NAME_ZH from the info table.
     */
    private static final String STATE = "state";
    private static final String CODE = "code";
    private static final String NAME_ZH = "name_zh";

    /**
     * Index of the checked state choice; it starts at 0 and is passed to the adapter and to the
     * detail screen.
     */
    private int mState = 0;
    /**
     * True until the first onResume finishes setup, so later resumes do not rebuild the choices or
     * the adapter.
     */
    private boolean init = true;
    private PanelAdapter mAdapter;
    private View mRootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.observe_recycler_rank, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    /**
     * Setup runs only on the first resume, by which time onViewCreated has stored mRootView; init
     * is cleared only after both setup methods, which each check it themselves.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!init)
            return;

        // setup state choices
        setupStates();

        // setup adapter
        setupAdapter();

        init = false;
    }

    private void setupAdapter(){
        if(!init)
            return;

        RecyclerView rv = mRootView.findViewById(R.id.rank_panels);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        ArrayList<Panel> data = new ArrayList<>();
        data.add(new Panel(Projection.Protein));
        data.add(new Panel(Projection.Lipid));
        data.add(new Panel(Projection.Cho));
        data.add(new Panel(Projection.Vitamin));
        data.add(new Panel(Projection.Element));
        // The fragment is passed as the adapter's Callback, which is how panels reach fetch and
        // showDetails.
        mAdapter = new PanelAdapter(this, mState, data);
        rv.setAdapter(mAdapter);
    }

    private void setupStates(){
        if(!init)
            return;

        final ChoiceView choices = mRootView.findViewById(R.id.rank_states);
        final String[] stateNames = getResources().getStringArray(R.array.rank_states);
        // The labels come from the rank_states string array, so a checked position indexes
        // directly into stateNames.
        choices.setParams(stateNames, true, 0, ChoiceView.Style.FILL);

        choices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked position is looked up in stateNames for the toast text; changeState
                // ignores it when it equals the current state.
                int index = choices.getCheckedPos();
                String name = stateNames[index];
                changeState(index, name);
            }
        });

        choices.check(0);
    }

    /**
     * Reselecting the current index shows no toast and sends no update; otherwise the index is
     * stored, a toast shows the state name formatted into toast_rank_state, and the adapter is
     * told if it exists.
     */
    private void changeState(int state, String name){
        if(state == mState)
            return;

        mState = state;
        String text = String.format(getString(R.string.toast_rank_state), name);
        StyleableToast.makeText(getContext(), text, R.style.Toast).show();

        // mAdapter stays null until setupAdapter has run.
        if(mAdapter != null){
            mAdapter.notifyStateChanged(state);
        }
    }

    /**
     * Fetch info from DB with commands from Panel
     * @param tableUri the table's uri of DB to retrieve data
     * @param colName the column's name to retrieve
     * @param state the state to retrieve
     * @param unit the unit to display
     */
    @Override
    public void fetch(String tableUri, String colName, String state, String unit) {
        // The order tableUri, colName, state, unit is the order doInBackground reads its arguments
        // in; each call starts its own task.
        String[] cmd = new String[]{tableUri, colName, state, unit};
        new RankRetriever(this).execute(cmd);
    }

    /**
     * The state put in the bundle is the fragment's current mState index, not the state argument.
     */
    @Override
    public void showDetails(String uri, String title, String colName, int state, String unit) {
        Intent intent = new Intent(getActivity(), RankDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("cyrevex.food.nutrition.rank_uri", uri);
        bundle.putString("ont3road.food.nutrition.rank.col", colName);
        bundle.putString("cyrevex.food.nutrition.rank.title", title);
        bundle.putString("cyrevex.food.nutrition.rank.unit", unit);
        bundle.putInt("cyrevex.food.nutrition.rank.state", mState);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * A subclass of AsyncTask that retrieve data from DB
     */
    private static class RankRetriever extends AsyncTask<String, Void, Integer>{
        private final String TAG = "RankRetriever";

        private final int ERR = -1;
        private final int OK = 1;

        /**
         * Holds the fragment weakly so a running query does not keep it alive; both query helpers
         * and onPostExecute reach the fragment through this reference.
         */
        private WeakReference<RankRecyclerFragment> mContextRef;

        private Uri mTableUri;
        private String mColName, mState, mUnit;
        /**
         * mSub and mMain are keyed by category code; rankSub and rankMain are the sorted lists
         * built from them at the end.
         */
        private SparseArray<RankItem> mSub;
        private ArrayList<RankItem> rankSub;
        private SparseArray<RankItem> mMain;
        private ArrayList<RankItem> rankMain;

        RankRetriever(RankRecyclerFragment context){
            mContextRef = new WeakReference<>(context);
        }

        /**
         * getNames must run before getData, because getData only adds to sub items that getNames
         * created, and calcAndRank inside getData needs the main items. Any exception is logged
         * and turns the result into ERR, such as a cleared fragment reference or a sub code with
         * no main row.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            try{
                mTableUri = Uri.parse(strings[0]);
                mColName = strings[1];
                mState = strings[2];
                mUnit = strings[3];

                mSub = new SparseArray<>();
                mMain = new SparseArray<>();

                // get all names of categories
                getNames();

                // get sum up
                rankMain = new ArrayList<>();
                rankSub = new ArrayList<>();
                getData();

            }catch (Exception e){
                Log.e(TAG, e.getMessage());
                return ERR;
            }

            return OK;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Results are dropped if the fragment was collected or is being removed, and an ERR
            // result delivers nothing.
            RankRecyclerFragment context = mContextRef.get();
            if(context == null || context.isRemoving())
                return;

            if(integer == OK){
                // Index 0 holds the main ranking and index 1 the sub ranking; getRankInfo reads
                // only index 1.
                ArrayList<RankItem>[] data = new ArrayList[]{rankMain, rankSub};
                context.receive(mTableUri, data, mUnit);
            }
        }

        /**
         * Get data after prepared all relative info
         */
        private void getData(){
            // Reads every row of the nutrient table, filtered by state when one is given, and adds
            // each row's value to the sub category its code falls in.
            Context context = mContextRef.get().getContext();

            // query condition
            String selection = null;
            String[] selectionArgs = null;

            // query columns
            String[] projection = new String[]{CODE
                    , STATE
                    , mColName
            };
            // Only the fat table is also asked for tfa_weight; for other tables getColumnIndex
            // returns -1 and the weight scaling is skipped.
            if(mTableUri.equals(NutritionContract.FatEntry.CONTENT_URI))
                projection = new String[]{CODE
                        , STATE
                        , mColName
                        , "tfa_weight"
                };

            // A null state means no selection, so rows of every state are summed.
            if(mState != null){
                selection = STATE + "=?";
                selectionArgs = new String[]{mState};
            }
            Cursor cursor = context.getContentResolver().query(mTableUri, projection, selection, selectionArgs, null);
            if(cursor != null){
                // get column's index
                cursor.moveToFirst();
                int codeIndex = cursor.getColumnIndex(CODE);
                int valueIndex = cursor.getColumnIndex(mColName);
                int weightIdex = cursor.getColumnIndex("tfa_weight");

                // traversal all items; with no row every sub item stays at 0
                if(cursor.getCount() > 0) do{
                    int code = cursor.getInt(codeIndex);
                    float value = cursor.getFloat(valueIndex);

                    // add value to sub
                    int subCode = getSubCode(code);
                    // Truncating the code to a multiple of 1000 finds its sub category, so code
                    // 12034056 maps to 12034000; rows whose truncated code has no sub item from
                    // getNames are skipped.
                    RankItem sub = mSub.get(subCode);
                    // For a fatty acid column, a value of 20 with tfa_weight 5 contributes 20 /
                    // 100 * 5 = 1.
                    if(sub != null){
                        // fatty acid values are scaled by the tfa weight
                        if(weightIdex != -1 && isFA(mColName))
                            value = value / 100f * cursor.getFloat(weightIdex);
                        // aa, epa and dha are weight-scaled first and then multiplied by 1000, and
                        // vitamin_b1 is multiplied by 1000 too; for example, 0.004 becomes 4.
                        if(shouldAmplify(mColName))
                            value *= 1000;
                        sub.add(value);
                        mSub.put(subCode, sub);
                    }

                }while (cursor.moveToNext());

                cursor.close();
            }

            // Ranking runs even when the cursor was null or empty, so all categories are still
            // ranked with no values added.
            calcAndRank();
        }

        /**
         * Columns whose per-row values are multiplied by 1000 before summing.
         */
        private boolean shouldAmplify(String col){
            return col.equals("aa")
                    || col.equals("epa")
                    || col.equals("dha")
                    || col.equals("vitamin_b1");
        }

        /**
         * Fatty acid columns, whose values are scaled by tfa_weight when that column was queried.
         */
        private boolean isFA(String col){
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
         * Get names of food categories and construct them to items.
         */
        private void getNames(){
            // Keeps only info codes that are multiples of 1000. Multiples of 1,000,000 become main
            // items and the rest become sub items, each named by name_zh; 12000000 is a main item
            // and 12034000 a sub item under it.
            Context context = mContextRef.get().getContext();

            Uri uriInfo = NutritionContract.InfoEntry.CONTENT_URI;
            String[] projection = new String[]{CODE, NAME_ZH};

            Cursor cursor = context.getContentResolver().query(uriInfo, projection, null, null, null);
            if(cursor != null){
                cursor.moveToFirst();
                int codeIndex = cursor.getColumnIndex(CODE);
                int nameNdex = cursor.getColumnIndex(NAME_ZH);

                do{
                    int code = cursor.getInt(codeIndex);
                    if(isCategory(code)){
                        String name = cursor.getString(nameNdex);
                        // add items to sparse array by different levels
                        if(isMain(code))
                            mMain.put(code, new RankItem(name));
                        else if(isSub(code))
                            mSub.put(code, new RankItem(name));
                    }
                }while (cursor.moveToNext());

                cursor.close();
            }

            // bind sub with main
            for(int i = 0; i < mSub.size(); i++){
                // Each sub item records its main item's name, which getRankInfo uses as a prefix;
                // a sub whose main code has no row leaves main null and fails the task here.
                int subCode = mSub.keyAt(i);
                int mainCode = getMainCode(subCode);
                RankItem main = mMain.get(mainCode);
                String name = main.name;
                RankItem sub = mSub.get(subCode);
                sub.main = name;
                mSub.put(subCode, sub);
            }
        }

        /**
         * Calculate from last level to first
         */
        private void calcAndRank(){
            // sum up sub to main
            for(int i = 0; i < mSub.size(); i++){
                // Adds each sub's score to its main item, so 12034000 feeds 12000000; this needs
                // the sub sums from getData to be complete first.
                int subCode = mSub.keyAt(i);
                RankItem sub = mSub.get(subCode);
                int mainCode = getMainCode(subCode);
                RankItem main = mMain.get(mainCode);
                main.add(sub.score);
                mMain.put(mainCode, main);
            }

            // fill ranks
            for(int i = 0; i < mSub.size(); i++){
                int key = mSub.keyAt(i);
                rankSub.add(mSub.get(key));
            }
            // Both lists are sorted by RankItem's natural order, and getRankInfo takes the first
            // three sub items as the top three.
            Collections.sort(rankSub);
            for(int i = 0; i < mMain.size(); i++){
                int key = mMain.keyAt(i);
                rankMain.add(mMain.get(key));
            }
            Collections.sort(rankMain);
        }

        private boolean isCategory(int code){
            return code % 1000 == 0;
        }

        private boolean isMain(int code){
            return code % 1_000_000 == 0;
        }

        private boolean isSub(int code){
            return !isMain(code) && code % 1000 == 0;
        }

        /**
         * Integer division drops the lower six digits, so 12034056 gives 12000000; getSubCode
         * drops the lower three, giving 12034000.
         */
        private int getMainCode(int code){
            return code / 1_000_000 * 1_000_000;
        }

        private int getSubCode(int code){
            return code / 1000 * 1000;
        }
    }

    /**
     * When Retriever finish its work, it will fire receive method to call it
     * @param uri uri of current table
     * @param data sum up data of current table, contains main and sub
     * @param unit unit of mapping col
     */
    private void receive(Uri uri, ArrayList<RankItem>[] data, String unit){
        // The table URI's last path segment picks the panel, so each result lands on the panel
        // whose query produced it.
        String tableName = uri.getLastPathSegment();
        String info = getRankInfo(data, unit);
        int panelIndex = getPanelIndex(tableName);
        mAdapter.notifyResultChanged(panelIndex, info);
    }

    /**
     * Get the relative panel's index by table name provided
     * @param tableName name of table retrieved
     * @return the panel's index in recycler adapter
     */
    private int getPanelIndex(String tableName){
        // Any table name other than the four listed maps to the protein panel.
        switch (tableName){
            case "item_fat":
                return PanelAdapter.LIPID;
            case "item_cho":
                return PanelAdapter.CHO;
            case "item_vitamin":
                return PanelAdapter.VITAMIN;
            case "item_mineral":
                return PanelAdapter.ELEMENT;
            default:
                return PanelAdapter.PROTEIN;
        }
    }

    /**
     * Extract data out and convert it to string
     * @param data data offered which contains main and sub
     * @param unit the unit to display
     * @return a string to display
     */
    private String getRankInfo(ArrayList<RankItem>[] data, String unit){
        // Needs at least three sub items. Each line holds the rank, the main name, the sub name
        // followed by 类, and the score with two decimals and the unit; a score of 12.3 with unit
        // "g" prints "12.30 g".
        ArrayList<RankItem> sub = data[1];
        String infoFormat = "%.2f "+unit;
        String text;

        RankItem rank1 = sub.get(0);
        text = "NO.1\t\t"+ rank1.main+" - "+rank1.name
                +"类\t\t"+String.format(infoFormat, rank1.score);

        RankItem rank2 = sub.get(1);
        text += ("\nNO.2\t\t"+ rank2.main+" - "+rank2.name
                +"类\t\t"+String.format(infoFormat, rank2.score));

        RankItem rank3 = sub.get(2);
        text += ("\nNO.3\t\t"+ rank3.main+" - "+rank3.name
                +"类\t\t"+String.format(infoFormat, rank3.score));

        return text;
    }

}
