/*
 * Prepares per-axis values for a radar chart, scaled so 0 lands at 1/12 and an attribute's maximum
 * at 11/12 of the axis. One path takes one map of Result per series, names each series from its
 * "name_zh" entry and scales against each Result's own maximum, plotting estimates for negative
 * values. The other builds a single series of averages from database statistics for one form id.
 * The package-level getters return the internal arrays and maps themselves.
 */
package cyrevex.food.nutrition.view;

import java.util.HashMap;

import cyrevex.food.nutrition.display.item.Result;

public class RadarData {

    private String[] mKeys;
    private String[] mAttrNames;
    private String[] mMasterNames;
    private HashMap<String, Result>[] mData;
    private HashMap<String, float[]> mChartValues;
    private HashMap<String, String> mUnits;

    /**
     * Offsets inside one form's block of stat_size entries in the statistics and range arrays.
     */
    private final int idx_max = 0;
    private final int idx_min = 1;
    private final int idx_sum = 2;
    private final int idx_cnt = 3;
    private final int stat_size = 4;//max, min, sum, count

    public RadarData(String[] mKeys, String[] mAttrNames, HashMap<String, Result>[] data_) {
        HashMap<String, String> units_ = new HashMap<>();
        for (String key : mKeys) {
            units_.put(key, "mg");
        }
        init(mKeys, mAttrNames, data_, units_);

    }

    public RadarData(String[] mKeys, String[] mAttrNames, HashMap<String, Result>[] data_, HashMap<String, String> units_) {
        init(mKeys, mAttrNames, data_, units_);
    }

    public RadarData(String[] mKeys, String[] mAttrNames,
                     String[] mMasterNames, int mFormID,
                     HashMap<String, float[]> mDatabaseStats,
                     HashMap<String, float[]> mDatabaseRanges,
                     HashMap<String, String> units_) {
        this.mKeys = mKeys;
        this.mAttrNames = mAttrNames;
        this.mMasterNames = mMasterNames;
        mUnits = units_;
        setup(mDatabaseStats, mDatabaseRanges, mFormID);
    }

    private void setup(HashMap<String, float[]> mDatabaseStats,
                       HashMap<String, float[]> mDatabaseRanges,
                       int form_id) {
        // Each form id owns a block of four entries, so form 2 reads max, min, sum and count at
        // indices 8 to 11; every key's stats and ranges arrays must reach that far.
        int prefix = form_id * stat_size;
        int idx_max = prefix + this.idx_max;
        int idx_min = prefix + this.idx_min;
        int idx_sum = prefix + this.idx_sum;
        int idx_cnt = prefix + this.idx_cnt;

        //init value
        HashMap<String, Result> mValue = new HashMap<>();
        for (String key : mKeys) {
            float[] stat_arr = mDatabaseStats.get(key);
            float sum = stat_arr[idx_sum], cnt = stat_arr[idx_cnt];
            float average = 0F;
            // A zero count leaves the average at 0 rather than dividing by zero.
            if (cnt != 0F) {
                // 從資料庫裡存的總和計算平均值
                average = sum / cnt;
            }
            Result item = new Result();
            item.setSelfValue(average);
            mValue.put(key, item);
        }
        //init self-ref data
        mData = new HashMap[]{mValue};

        //init chart value
        mChartValues = new HashMap<>();
        float[] values = new float[mKeys.length];
        for (int i = 0; i < mKeys.length; i++) {
            String key = mKeys[i];
            float v = mValue.get(key).getSelfValue();
            float[] rank_arr = mDatabaseRanges.get(key);
            float minRank = rank_arr[idx_min], maxRank = rank_arr[idx_max];
            // A zero maximum is replaced by 1 so the scaling never divides by zero.
            float maxb = maxRank == 0 ? 1 : maxRank;
            // 伸开（-0.1max到1.1max)轴用于优化显示，0那个位置就是（0+0.1max)/1.2max=1/12
            float va = (v - (0F - 0.1F * maxb)) / (1.2F * maxb);
            // Example: maximum 50 and average 20 give (20 + 5) / 60 ≈ 0.417; values above the
            // maximum exceed 11/12.
            values[i] = va;
        }
        // The single averaged series is stored under mMasterNames[0], so that array must not be
        // empty.
        mChartValues.put(mMasterNames[0], values);
    }

    private void init(String[] mKeys, String[] mAttrNames, HashMap<String, Result>[] data_, HashMap<String, String> units_) {
        // Fields are set before the setup calls because both read mData, mKeys and mAttrNames.
        mData = data_;
        mUnits = units_;
        this.mKeys = mKeys;
        this.mAttrNames = mAttrNames;
        setupMasterNames();
        setupChartValue();

    }

    private void setupMasterNames() {
        int master_count = mData.length;
        mMasterNames = new String[master_count];
        for (int i = 0; i < master_count; i++) {
            String s = mData[i].get("name_zh").getStringValue();
            mMasterNames[i] = s;
        }
    }

    private void setupChartValue() {
        int attrs_count = mAttrNames.length;
        mChartValues = new HashMap<>();
        for (HashMap<String, Result> item : mData) {
            String s = item.get("name_zh").getStringValue();
            // Sized by the attribute count but filled per key, so mAttrNames needs at least as
            // many entries as mKeys.
            float[] values = new float[attrs_count];
            for (int i = 0; i < mKeys.length; i++) {
                Result r = item.get(mKeys[i]);
                float v = r.getSelfValue();
                // 缺失值用估计值代替，并在属性名前加*

                if (v < 0) {
                    v = r.getEstimatedFloat();

                    // The contains check stops a second asterisk when several series lack the same
                    // attribute; this edits the caller's mAttrNames array in place.
                    if (!mAttrNames[i].contains("*")) {
                        mAttrNames[i] = "*" + mAttrNames[i];
                    }
                }
                float minRank = r.getMinFloat();
                float maxRank = r.getMaxFloat();
                // Each series is scaled by its own Result maximum, so equal raw values can plot at
                // different radii.
                float maxb = maxRank == 0 ? 1 : maxRank;
                // 伸开（-0.1max到1.1max)轴用于优化显示，0那个位置就是（0+0.1max)/1.2max=1/12
                float va = (v - (0F - 0.1F * maxb)) / (1.2F * maxb);
                values[i] = va;
            }
            // Series are keyed by name, so two maps with the same name_zh keep only the later
            // one's values.
            mChartValues.put(s, values);
        }
    }

    HashMap<String, String> getUnits() {
        return mUnits;
    }

    String[] getMasterNames() {
        return mMasterNames;
    }

    String[] getAttrNames() {
        return mAttrNames;
    }

    String[] getKeys() {
        return mKeys;
    }

    HashMap<String, float[]> getChartValue() {
        return mChartValues;
    }

    HashMap<String, Result>[] getOriginalData() {
        return mData;
    }

}
