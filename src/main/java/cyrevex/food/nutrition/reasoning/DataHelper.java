/*
 * Loads nutrition rows from several content-provider tables on a background task into per-code
 * maps. It then builds min, max, sum and count statistics for each sub group, each main group and
 * all groups together, and answers value and average queries from them. A single shared instance
 * starts the load when it is created; until the task's onPostExecute hands its results to setData,
 * getColValue reports DATA_NOT_READY and isSettled is false, and a failed load sets a flag that
 * fetchAgain checks before running the task again. Codes form a hierarchy of integers: a code not
 * divisible by 1000 is an item, rounding it down to a multiple of 1000 gives its sub group, and
 * rounding down to a multiple of 1000000 gives its main group. Item queries read the raw values,
 * group queries return a trimmed average of the stored statistics, and estimate queries go through
 * DataUtil.
 */
package cyrevex.food.nutrition.reasoning;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.database.NutritionContract.BasicsEntry;
import cyrevex.food.nutrition.database.NutritionContract.CHOEntry;
import cyrevex.food.nutrition.database.NutritionContract.FatEntry;
import cyrevex.food.nutrition.database.NutritionContract.InfoEntry;
import cyrevex.food.nutrition.database.NutritionContract.MineralEntry;
import cyrevex.food.nutrition.database.NutritionContract.ProteinEntry;
import cyrevex.food.nutrition.database.NutritionContract.VitaminEntry;

public class DataHelper {
    /**
     * The one shared instance; getInstance assigns it after the constructor returns, and
     * DataRetriever.onPostExecute reads it to deliver the loaded data.
     */
    private static volatile DataHelper mHelper;
    private DataUtil mUtil;
    /**
     * Display name per code, read from the info table's name_zh column.
     */
    public SparseArray<String> mNames;
    /**
     * Holds only codes whose alias text is non-empty.
     */
    public SparseArray<String> mAliases;
    /**
     * Each float[] has five state slots of four floats each, in the order max, min, sum, count
     * given by the idx_ offsets. Keys are sub codes, main codes and CODE_ALL.
     */
    public SparseArray<HashMap<String, float[]>> mStat;              //mainCode, column
    /**
     * Per item code, column name to value, plus a "state" key holding the state number as a float.
     */
    public SparseArray<HashMap<String, Float>> mData;
    /**
     * Per code, source table name (the content URI's last path segment) to that row's non-empty
     * extra text.
     */
    public SparseArray<HashMap<String, String>> mExtras;
    /**
     * Set when a load ends with an error; fetchAgain reruns the load only while this is true.
     */
    private volatile boolean failed = false;
    /**
     * Becomes true in setData and is never reset.
     */
    private boolean mSettled = false;
    private WeakReference<Context> mContextRef;

    /**
     * mStat key for the statistics taken over all main groups.
     */
    public static final int CODE_ALL = 0;
    /**
     * Sentinels returned as floats by getColValue. getStatColAverage also returns -1 for an empty
     * state slot, so a group with no data reads the same as VALUE_MISSING.
     */
    public static final int ITEM_NOT_EXIST = -200;
    public static final int DATA_NOT_READY = -100;
    public static final int VALUE_MISSING  = -1;

    /**
     * State s occupies indices s*4 to s*4+3 of a stat array, e.g. state_dried (3) uses 12 for max,
     * 13 min, 14 sum and 15 count.
     */
    public final static int stat_size = 4;
    public final static int idx_cnt = 3;
    public final static int idx_min = 1;
    public final static int idx_max = 0;
    public final static int idx_sum = 2;

    /**
     * State numbers double as slot numbers in stat arrays; slot 0 (state_all) also collects the
     * values of every other state.
     */
    public final static int state_all    = 0,
                            state_fresh  = 1,
                            state_raw_dried  = 2,
                            state_dried  = 3,
                            state_cooked = 4;
    /**
     * Number of slots, so a stat array has 4 * 5 = 20 floats.
     */
    private final static int state_size  = 5;

    /**
     * Starts the load at once; the data fields stay null until the task delivers results through
     * setData.
     */
    private DataHelper(Context context){
        mContextRef = new WeakReference<>(context);
        // Refuses to build a second instance once mHelper is set.
        if(mHelper != null){
            throw new RuntimeException("biubiubiu!");
        }else {
            DataRetriever retriever = new DataRetriever(mContextRef);
            retriever.execute();
        }
    }

    /**
     * Creates the instance and starts the load on the first call; later calls return the existing
     * instance and ignore their context.
     */
    public static DataHelper getInstance(Context context){
        if(mHelper == null){
            synchronized (DataHelper.class){
                mHelper = new DataHelper(context);
            }
        }
        return mHelper;
    }

    public boolean possibleFailed(){
        return failed;
    }

    private void dataFailed() {
        failed = true;
    }

    /**
     * Clearing the flag first means possibleFailed reports false while the retry runs. A new
     * DataRetriever is needed because an AsyncTask can run only once.
     */
    public void fetchAgain(){
        if(!failed) return;
        failed = false;
        new DataRetriever(mContextRef).execute();
    }

    public boolean isSettled(){
        return mSettled;
    }

    /**
     * Item codes return the raw stored value or one of the sentinels. Group codes go to
     * getStatColAverage with the group's default state, e.g. 1002003 reads mData while 1002000
     * reads mStat.
     */
    public float getColValue(int code, String col){
        // mData is assigned only in setData, so null here means the load has not finished.
        if(mData == null) return DATA_NOT_READY;
        if(isItem(code)){
            HashMap<String, Float> item = mData.get(code);
            if(item == null) return ITEM_NOT_EXIST;
            Float v = item.get(col);
            if(v == null) return VALUE_MISSING;
            return v;
        }else {
            return getStatColAverage(code, col);
        }
    }

    /**
     * Runs DataUtil's estimate for the item, then returns its copy of the missing values; group
     * codes give null. Requires setData to have run, since mUtil is assigned only there.
     */
    public HashMap<String, Float> getMissingValues(int code){
        if(isItem(code)){
            mUtil.proceedItemEst(code);
            return mUtil.copyOfMissingValues();
        }
        return null;
    }

    /**
     * Same flow as getMissingValues, but returns DataUtil's copy of its explanations.
     */
    public HashMap<String, HashMap<String, Float>> getEstRef(int code){
        if(isItem(code)){
            mUtil.proceedItemEst(code);
            return mUtil.copyOfExplanations();
        }
        return null;
    }

    /**
     * Whole thousands are groups, e.g. 1002000 is a group and 1002003 an item.
     */
    private boolean isItem(int code){
        return code % 1000 != 0;
    }

    /**
     * Reads slot `state` of the column's array. With more than three values it drops one max and
     * one min: values 1, 2, 3, 10 give (16 - 10 - 1) / 2 = 2.5. With one to three values it
     * returns the plain mean, and with none it returns -1. For main groups and CODE_ALL the
     * samples are averages of lower groups, so this is an average of averages. Any exception, such
     * as having no entry for the code, is printed and yields 0.
     */
    public float getStatColAverage(int code, String col, int state){
        try {
            float[] stats = mStat.get(code).get(col);
            float cnt = stats[idx_cnt + stat_size * state];
            if(cnt == 0.0F) return -1;
            if(cnt > 3){
                return (stats[idx_sum + stat_size * state] - stats[idx_max + state * stat_size] - stats[idx_min + state * stat_size]) / (cnt - 2);
            }else{
                return stats[idx_sum + stat_size * state] / cnt;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0F;
        }
    }

    /**
     * The state comes from Nutrition.getDefaultState for the code.
     */
    public float getStatColAverage(int code, String col){
        int state = Nutrition.getDefaultState(code);
        return getStatColAverage(code, col, state);
    }

    /**
     * Called from onPostExecute on the main thread. DataUtil is built only from names, data and
     * stats; aliases and extras are only kept in fields.
     */
    private void setData(SparseArray<String> names,
                         SparseArray<String> aliases,
                         SparseArray<HashMap<String, float[]>> stat,
                         SparseArray<HashMap<String, Float>> data,
                         SparseArray<HashMap<String, String>> extras){
        mNames = names;
        mAliases = aliases;
        mStat = stat;
        mData = data;
        mExtras = extras;
        mUtil = new DataUtil(names, data, stat);
        mSettled = true;
    }

    /**
     * Integer division truncates, e.g. 1002003 gives 1000000.
     */
    public static int getMainCode(int code){
        return (code / 1000000) * 1000000;
    }
    /**
     * E.g. 1002003 gives 1002000.
     */
    public static int getSubCode(int code){ return (code / 1000) * 1000;}

    /**
     * doInBackground reads the tables into this task's own maps and builds the statistics;
     * onPostExecute then hands them to the shared helper or marks the failure. Each run starts
     * with empty maps, so a retry never mixes with data from an earlier attempt.
     */
    private static class DataRetriever extends AsyncTask<Void, Void, Integer>{
        private WeakReference<Context> mContextRef;
        private SparseArray<HashMap<String, float[]>> mStat;  // mainGroup, column
        private SparseArray<HashMap<String, Float>> mData;
        private SparseArray<HashMap<String, String>> mExtra;
        private SparseArray<String> mNames;
        private SparseArray<String> mAliases;
        private int OK = 1, ERR = -1;
        DataRetriever(WeakReference<Context> context){
            super();
            mContextRef = context;
            mData = new SparseArray<>();
            mStat = new SparseArray<>();
            mNames = new SparseArray<>();
            mAliases = new SparseArray<>();
            mExtra = new SparseArray<>();
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            // calcStat runs last because it needs every numeric table merged into mData. Any
            // exception ends the whole load with ERR, so no partial data is delivered.
            try {
                getNames();
                getExtras();
                getComponents();
                getVitamin();
                getElement();
                getCho();
                getProtein();
                getLipid();
                calcStat();
                return OK;
            }catch(Exception e){
                Log.e("Data Retriever", e.getMessage());
                e.printStackTrace();
                return ERR;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Runs on the main thread after doInBackground returns.
            if(status == OK){
                mHelper.setData(mNames, mAliases, mStat, mData, mExtra);
            }else{
                mHelper.dataFailed();
            }
        }

        /**
         * Builds statistics in three levels: item values per sub group, then sub group means per
         * main group, then main group means under CODE_ALL. The sub tables are added to mStat at
         * the end.
         */
        private void calcStat(){
            int mSize = mData.size();
            String[] columns = getNumberColumns();
            SparseArray<HashMap<String, float[]>> subStat = new SparseArray<>();
            for(int i = 0; i < mSize; i++){
                int code = mData.keyAt(i);
                int sub = getSubCode(code);
                HashMap<String, Float> item = mData.get(code);
                // An unseen sub code gets a new map, which is stored back at the end of the item's
                // iteration.
                HashMap<String, float[]> inSub = subStat.get(sub, new HashMap<String, float[]>());
                // Every mData entry has "state" because each loader writes it; the value comes
                // from the last table merged for that code.
                int state = (int)item.get("state").floatValue();
                for(String col : columns){
                    if(!item.containsKey(col)){
                        continue;
                    }
                    float v = item.get(col);
                    // Negative values stay out of every count, sum, min and max.
                    if(v < 0) continue;
                    float[] this_col = inSub.containsKey(col) ? inSub.get(col) : initStat();

                    // Every value goes into its own state's slot and also into slot 0 (state_all),
                    // so slot 0 covers the item values of all states in the sub group. A value
                    // whose own slot is slot 0 is counted there once.
                    int ofs = state * stat_size;

                    if(v > this_col[ofs + idx_max])
                        this_col[ofs + idx_max] = v;
                    if(v > this_col[idx_max])
                        this_col[idx_max] = v;

                    if(v < this_col[ofs + idx_min])
                        this_col[ofs + idx_min] = v;
                    if(v < this_col[idx_min])
                        this_col[idx_min] = v;

                    // For a state_fresh value 4, slot 1 and slot 0 each gain 1 in count and 4 in
                    // sum; a state_all value updates only slot 0.
                    this_col[ofs + idx_cnt]++;
                    if(ofs != 0) this_col[idx_cnt]++;
                    this_col[ofs + idx_sum] += v;
                    if(ofs != 0) this_col[idx_sum] += v;
                    inSub.put(col, this_col);
                }
                subStat.put(sub, inSub);
            }

            // Each sub's plain mean per state (sum / count, not trimmed) becomes one sample in its
            // main group's slot. Example: subs with state-1 sum/count of 6/2 and 5/1 give main
            // slot 1 a max of 5, min of 3, sum of 8 and count of 2.
            for(int i = 0; i < subStat.size(); i++){
                int sub = subStat.keyAt(i);
                int main_ = getMainCode(sub);
                HashMap<String, float[]> ofSub = subStat.get(sub);
                HashMap<String, float[]> ofMain = mStat.get(main_, new HashMap<String, float[]>());
                for(String col : columns){
                    float[] their = ofSub.get(col);
                    if(their == null) continue;
                    float[] these = ofMain.containsKey(col) ? ofMain.get(col) : initStat();
                    for(int j = 0; j < state_size; j++){
                        int ofs = j * stat_size;
                        if(their[ofs + idx_cnt] == 0.0F) continue;
                        float avg = their[ofs + idx_sum] / their[ofs + idx_cnt];
                        if(avg < these[ofs + idx_min]) these[ofs + idx_min] = avg;
                        if(avg > these[ofs + idx_max]) these[ofs + idx_max] = avg;
                        these[ofs + idx_cnt]++;
                        these[ofs + idx_sum] += avg;
                    }
                    ofMain.put(col, these);
                }
                mStat.put(main_, ofMain);
            }
            // Same step one level up: each main group's mean per state is one sample for CODE_ALL.
            // At this point mStat holds only main entries, which is why the sub tables are added
            // afterwards.
            HashMap<String, float[]> total = new HashMap<>();
            for(int i = 0; i < mStat.size(); i++){
                int main_ = mStat.keyAt(i);
                HashMap<String, float[]> inSub = mStat.get(main_);
                for(String col : columns){
                    float[] their = inSub.get(col);
                    if(their == null) continue;
                    float[] these = total.containsKey(col) ? total.get(col) : initStat();
                    for(int j = 0; j < state_size; j++){
                        int ofs = j * stat_size;
                        if(their[ofs + idx_cnt] == 0.0F) continue;
                        float avg = their[ofs + idx_sum] / their[ofs + idx_cnt];
                        if(avg < these[ofs + idx_min]) these[ofs + idx_min] = avg;
                        if(avg > these[ofs + idx_max]) these[ofs + idx_max] = avg;
                        these[ofs + idx_cnt]++;
                        these[ofs + idx_sum] += avg;
                    }
                    total.put(col, these);
                }
            }
            // Stored after the loop, so the total is not read back as one of the main groups.
            mStat.put(CODE_ALL, total);
            // Sub tables go in last; where a sub code equals its main code (sub 1000000 for items
            // 1000001 to 1000999), put replaces the main-level table with the sub-level one.
            for(int i = 0; i < subStat.size(); i++){
                int sub = subStat.keyAt(i);
                HashMap<String, float[]> ofSub = subStat.get(sub);
                mStat.put(sub, ofSub);
            }
        }

        /**
         * Each numeric loader follows this pattern: query the table's HELPER_ALL projection, and
         * for each row merge its HELPER_NUMBERS columns into the code's map in mData, overwriting
         * "state".
         */
        private void getLipid(){
            Uri uri   = FatEntry.CONTENT_URI;
            String[] projection = FatEntry.HELPER_ALL;
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int stateIdx   = cursor.getColumnIndex("state");
                do{
                    int code = cursor.getInt(codeColIdx);
                    HashMap<String, Float> item = mData.get(code);
                    // A code seen in an earlier table keeps its columns and gains this table's.
                    if(item == null) item = new HashMap<>();
                    String state = cursor.getString(stateIdx);
                    item.put("state", (float)getStateInt(state));
                    for(String col : FatEntry.HELPER_NUMBERS){
                        int idx = cursor.getColumnIndex(col);
                        float v = cursor.getFloat(idx);
                        item.put(col, v);
                    }
                    mData.put(code, item);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Same merge as getLipid, for the protein table.
         */
        private void getProtein(){
            Uri uri   = ProteinEntry.CONTENT_URI;
            String[] projection = ProteinEntry.HELPER_ALL;
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int stateIdx   = cursor.getColumnIndex("state");
                do{
                    int code = cursor.getInt(codeColIdx);
                    HashMap<String, Float> item = mData.get(code);
                    if(item == null) item = new HashMap<>();
                    String state = cursor.getString(stateIdx);
                    item.put("state", (float)getStateInt(state));
                    for(String col : ProteinEntry.HELPER_NUMBERS){
                        int idx = cursor.getColumnIndex(col);
                        float v = cursor.getFloat(idx);
                        item.put(col, v);
                    }
                    mData.put(code, item);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Same merge as getLipid, for the carbohydrate table.
         */
        private void getCho(){
            Uri uri   = CHOEntry.CONTENT_URI;
            String[] projection = CHOEntry.HELPER_ALL;
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int stateIdx   = cursor.getColumnIndex("state");
                do{
                    int code = cursor.getInt(codeColIdx);
                    HashMap<String, Float> item = mData.get(code);
                    if(item == null) item = new HashMap<>();
                    String state = cursor.getString(stateIdx);
                    item.put("state", (float)getStateInt(state));
                    for(String col : CHOEntry.HELPER_NUMBERS){
                        int idx = cursor.getColumnIndex(col);
                        float v = cursor.getFloat(idx);
                        item.put(col, v);
                    }
                    mData.put(code, item);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Same merge as getLipid, for the mineral table.
         */
        private void getElement(){
            Uri uri   = MineralEntry.CONTENT_URI;
            String[] projection = MineralEntry.HELPER_ALL;
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int stateIdx   = cursor.getColumnIndex("state");
                do{
                    int code = cursor.getInt(codeColIdx);
                    HashMap<String, Float> item = mData.get(code);
                    if(item == null) item = new HashMap<>();
                    String state = cursor.getString(stateIdx);
                    item.put("state", (float)getStateInt(state));
                    for(String col : MineralEntry.HELPER_NUMBERS){
                        int idx = cursor.getColumnIndex(col);
                        float v = cursor.getFloat(idx);
                        item.put(col, v);
                    }
                    mData.put(code, item);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Same merge as getLipid, for the vitamin table.
         */
        private void getVitamin(){
            Uri uri   = VitaminEntry.CONTENT_URI;
            String[] projection = VitaminEntry.HELPER_ALL;
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int stateIdx   = cursor.getColumnIndex("state");
                do{
                    int code = cursor.getInt(codeColIdx);
                    HashMap<String, Float> item = mData.get(code);
                    if(item == null) item = new HashMap<>();
                    String state = cursor.getString(stateIdx);
                    item.put("state", (float)getStateInt(state));
                    for(String col : VitaminEntry.HELPER_NUMBERS){
                        int idx = cursor.getColumnIndex(col);
                        float v = cursor.getFloat(idx);
                        item.put(col, v);
                    }
                    mData.put(code, item);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Same merge as getLipid, for the basics table; it runs first of the numeric loaders.
         */
        private void getComponents(){
            Uri uri   = BasicsEntry.CONTENT_URI;
            String[] projection = BasicsEntry.HELPER_ALL;
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int stateIdx   = cursor.getColumnIndex("state");
                do{
                    int code = cursor.getInt(codeColIdx);
                    HashMap<String, Float> item = mData.get(code);
                    if(item == null) item = new HashMap<>();
                    String state = cursor.getString(stateIdx);
                    item.put("state", (float)getStateInt(state));
                    for(String col : BasicsEntry.HELPER_NUMBERS){
                        int idx = cursor.getColumnIndex(col);
                        float v = cursor.getFloat(idx);
                        item.put(col, v);
                    }
                    mData.put(code, item);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Fills mNames for each row and mAliases only for rows with a non-empty alias.
         */
        private void getNames(){
            Uri uri   = InfoEntry.CONTENT_URI;
            String[] projection = new String[]{"code", "name_zh", "alias"};
            Context context = mContextRef.get();
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null,null);
            if(cursor != null) {
                cursor.moveToFirst();
                int codeColIdx = cursor.getColumnIndex("code");
                int nameIdx    = cursor.getColumnIndex("name_zh");
                int aliasIdx   = cursor.getColumnIndex("alias");
                do{
                    int    code = cursor.getInt(codeColIdx);
                    String name = cursor.getString(nameIdx);
                    String alia = cursor.getString(aliasIdx);
                    if(alia != null && alia.length() > 0){
                        mAliases.put(code, alia);
                    }
                    mNames.put(code, name);
                }while(cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Reads the extra column from four tables; the basics and mineral tables are not queried
         * here.
         */
        private void getExtras(){
            Uri[] uris   = new Uri[]{
                    VitaminEntry.CONTENT_URI,
                    CHOEntry.CONTENT_URI,
                    ProteinEntry.CONTENT_URI,
                    FatEntry.CONTENT_URI};
            String[] projection = new String[]{"code", "extra"};
            Context context = mContextRef.get();
            for(Uri uri : uris) {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int codeColIdx = cursor.getColumnIndex("code");
                    int extraIdx    = cursor.getColumnIndex("extra");
                    // A table lacking either column is skipped.
                    if(codeColIdx == -1 || extraIdx == -1) continue;
                    do {
                        int code = cursor.getInt(codeColIdx);
                        String extra = cursor.getString(extraIdx);
                        if(extra != null && extra.length() > 0){
                            String tableName = uri.getLastPathSegment();
                            // An unseen code gets a new map, so it is stored back with put each
                            // time.
                            HashMap<String, String> itemExtra = mExtra.get(code, new HashMap<String, String>());
                            itemExtra.put(tableName, extra);
                            mExtra.put(code, itemExtra);
                        }


                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        }

        /**
         * Concatenates the HELPER_NUMBERS of six tables in a fixed order; calcStat uses this list
         * in all three passes.
         */
        private String[] getNumberColumns(){
            String[] all_col = new String[
                    BasicsEntry.HELPER_NUMBERS.length
                    + ProteinEntry.HELPER_NUMBERS.length
                    + FatEntry.HELPER_NUMBERS.length
                    + VitaminEntry.HELPER_NUMBERS.length
                    + MineralEntry.HELPER_NUMBERS.length
                    + CHOEntry.HELPER_NUMBERS.length];
            int len_ = 0;
            for(String col : BasicsEntry.HELPER_NUMBERS){
                all_col[len_++] = col;
            }
            for(String col : ProteinEntry.HELPER_NUMBERS){
                all_col[len_++] = col;
            }
            for(String col : FatEntry.HELPER_NUMBERS){
                all_col[len_++] = col;
            }
            for(String col : VitaminEntry.HELPER_NUMBERS){
                all_col[len_++] = col;
            }
            for(String col : MineralEntry.HELPER_NUMBERS){
                all_col[len_++] = col;
            }
            for(String col : CHOEntry.HELPER_NUMBERS){
                all_col[len_++] = col;
            }
            return all_col;
        }

        /**
         * The max starts at -1 and the min at Integer.MAX_VALUE (as a float), so the first
         * non-negative value sets both; sum and count start at 0.
         */
        private float[] initStat(){
            float[] stat = new float[stat_size * state_size];
            for(int i = 0; i < stat.length; i++){
                switch (i % stat_size){
                    case idx_min:
                        stat[i] = Integer.MAX_VALUE;
                        break;
                    case idx_max:
                        stat[i] = -1.0F;
                        break;
                    case idx_cnt:
                    case idx_sum:
                        stat[i] = 0.0F;
                        break;
                    default:break;
                }
            }
            return stat;
        }
    }

    /**
     * Maps a row's state text to its state number; any unrecognised text gives state_all. A null
     * string makes the switch throw NullPointerException, which in a loader ends the load through
     * doInBackground's catch.
     */
    public static int getStateInt(String state){
        switch (state) {
            case "dried":
                return state_dried;
            case  "raw;dried":
                return state_raw_dried;
            case "fresh":
                return state_fresh;
            case "cooked":
                return state_cooked;
            default:
                return state_all;
        }
    }
}
