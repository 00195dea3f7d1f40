/*
 * Keeps one saved recipe as a map from food id to weight, read from and written back to a string
 * of "id_weight;" items, with running nutrient totals built from that map. calcValues clears the
 * totals and replays every entry through update. update adds, removes or adjusts one food's share
 * of every recipe column, scaled by weight/100. It takes each value from the food's own row, from
 * category data, or from a DataHelper estimate when a value is missing, and records which columns
 * were estimated for which food. The read methods need values and estimates to be built first, by
 * calcValues or update. They format the totals with unit rescaling, score the amino acids against
 * protein and fill a display map.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.text.format.DateFormat;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.fragment.Constants;
import cyrevex.food.nutrition.fragment.user.user.UserInfo;
import cyrevex.food.nutrition.reasoning.DataHelper;
import cyrevex.food.nutrition.requirement.ChoReq;
import cyrevex.food.nutrition.requirement.Container;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.LipidReq;
import cyrevex.food.nutrition.requirement.ProteinReq;
import cyrevex.food.nutrition.requirement.Unit;
import cyrevex.food.nutrition.requirement.VitaminReq;

class Recipe {
    /**
     * Operation codes for update; any other code is handled like UPDATE, because the default label
     * falls through to it.
     */
    final static int UPDATE = 0;
    final static int CREATE = 1;
    final static int DELETE = 2;

    final static String WEIGHT = "weight";
    final static String AMINO_ACID = "amino_acid";
    /**
     * Key under which getProteinScore stores its penalised minimum; the other score keys are the
     * Chinese amino acid names.
     */
    final static String MIN_SCORE = "min_score";

    String name;
    long date;
    String formattedDate;
    /**
     * Food id to weight. Category ids are multiples of 1000 and are kept alongside plain food ids.
     */
    SparseIntArray list;
    /**
     * Set by update and deleteEstInfo; nothing in this class resets it.
     */
    boolean isChanged = false;

    /**
     * Recipe totals by nutrient column name; null until calcValues or update first runs.
     */
    private HashMap<String, Float> values;
    private HashMap<String, Float> ratios;
    /**
     * Column name to the ids of foods whose value for that column was estimated rather than read;
     * a column is removed once its set is empty.
     */
    private HashMap<String, HashSet<Integer>> estimates;
    private String valueFormat = "%.1f";

    int icon = 0;
    int weight = 0;

    //for list method
    Recipe(String name, long date, String contents) {
        this.name = name;
        this.date = date;

        constructDate();
        constructList(contents);
    }

    /**
     * Inverse of constructList: an entry with weight 0 is skipped, so a food set to 0 by update
     * drops out when the recipe is saved. Example: {1001:150, 2000:0} gives "1001_150;".
     */
    String getStringContents() {
        StringBuilder contents_builder = new StringBuilder();
        for( int i = 0 ; i < list.size() ; i++ ){
            int key = list.keyAt(i);
            int value = list.get(key);
            if( value != 0 ){
                String item = Integer.toString(key) + "_"
                        + Integer.toString(value) + ";";
                contents_builder.append(item);
            }
        }
        return contents_builder.toString();
    }

    boolean isEmpty() {
        return weight == 0;
    }

    private void clearData() {
        values = new HashMap<>();
        ratios = new HashMap<>();
        estimates = new HashMap<>();
        weight = 0;
    }

    /**
     * clearData must come first, because CREATE adds to the weight and totals; without it a second
     * call would double every value. Re-putting each key with its current weight leaves the list's
     * size and order unchanged during the loop.
     */
    void calcValues(SparseArray<HashMap<String,float[]>> catValues,
                    SparseArray<HashMap<String,Float>> foodValues) {
        clearData();
        for( int i = 0 ; i < list.size() ; i++ ){
            int key = list.keyAt(i);
            int weight = list.get(key);
            update(CREATE , key , weight, catValues , foodValues);
        }
    }

    /**
     * Builds each nutrient's total as a share of its reference amount. For vitamins and minerals a
     * negative reference means none is given, so the lookup falls back from RNI to AI, EAR and PI
     * in turn, then to 1, which leaves the ratio equal to the raw total.
     */
    private void calcRatios(UserInfo userInfo) {
        ratios = new HashMap<>();
        //蛋白质
        float protein_rni = ProteinReq.getRNI(userInfo);
        float protein = values.containsKey("protein") ?
                values.get("protein") : 0;
        float protein_ratio = protein / protein_rni ;
        ratios.put("protein" , protein_ratio);
        //脂肪
        float fat_upper_bound = LipidReq.getLipidUpperBound(userInfo);
        float fat = values.containsKey("fat") ?
                values.get("fat") : 0;
        float fat_ratio = fat / fat_upper_bound;
        ratios.put("fat" , fat_ratio);
        //亚油酸
        float la_ai = LipidReq.getLaAI(userInfo);
        float la = values.containsKey("la_weight") ?
                values.get("la_weight") : 0;
        float la_ratio = la / la_ai ;
        ratios.put("la_weight" , la_ratio);
        //饱和脂肪酸
        float sfa_upper_bound = LipidReq.getSFAUpperBound(userInfo);
        float sfa = values.containsKey("sfa_weight") ?
                values.get("sfa_weight") : 0;
        float sfa_ratio = sfa / sfa_upper_bound;
        ratios.put("sfa_weight" , sfa_ratio);
        //糖
        float cho_ear = ChoReq.getEAR(userInfo.mAge);
        float cho = values.containsKey("cho") ?
                values.get("cho") : 0;
        float cho_ratio = cho / cho_ear;
        ratios.put("cho" , cho_ratio);
        //膳食纤维
        float df_upper_bound = ChoReq.getUpperFiber(userInfo);
        float df = values.containsKey("dietary_fiber") ?
                values.get("dietary_fiber") : 0;
        float df_ratio = df / df_upper_bound;
        ratios.put("dietary_fiber" , df_ratio);
        //维生素
        String[] vimains = new String[]{
                "vitamin_a","vitamin_b1","vitamin_b2","vitamin_b3","vitamin_c","vitamin_e"
        };
        for( String vimain : vimains ){
            Container data = VitaminReq.getVitaminByName(vimain).data;
            float vi_rni = data.getRNI(userInfo);
            if( vi_rni < 0 )
                vi_rni = data.getAI(userInfo);
            if( vi_rni < 0 )
                vi_rni = data.getEAR(userInfo);
            if( vi_rni < 0 )
                vi_rni = data.getPI(userInfo);
            if( vi_rni < 0 )
                vi_rni = 1;
            float vi = values.containsKey(vimain) ? values.get(vimain) : 0;
            float vi_ratio = vi / vi_rni;
            ratios.put( vimain , vi_ratio );
        }
        //矿物质
        String[] elements = new String[]{
                "ca","p","k","mg","na","fe","se","cu","zn","mn"
        };
        for( String element : elements ){
            Container data = ElementReq.getElementByName(element).data;
            float ele_rni = data.getRNI(userInfo);
            if( ele_rni < 0)
                ele_rni = data.getAI(userInfo);
            if( ele_rni < 0 )
                ele_rni = data.getEAR(userInfo);
            if( ele_rni < 0 )
                ele_rni = data.getPI(userInfo);
            if( ele_rni < 0 )
                ele_rni = 1;
            float ele = values.containsKey(element) ?
                    values.get(element) : 0;
            float ele_ratio = ele / ele_rni;
            ratios.put( element , ele_ratio );
        }
    }

    /**
     * A column missing from values is stored here as null, unlike getColValue, which returns -1.
     */
    HashMap<String ,Float> getDisplayData() {
        HashMap<String , Float> displayData = new HashMap<>();

        displayData.put("energy_kcal" , values.get("energy_kcal"));
        displayData.put("weight" , (float)weight );
        displayData.put("water" , values.get("water"));
        displayData.put("protein" , values.get("protein"));
        displayData.put("score" , getProteinScore().get(MIN_SCORE));
        displayData.put("fat" , values.get("fat"));

        displayData.put("sfa_weight" , values.get("sfa_weight"));
        displayData.put("la_weight" , values.get("la_weight"));

        displayData.put("cho" , values.get("cho"));
        displayData.put("dietary_fiber" , values.get("dietary_fiber"));

        return displayData;
    }

    /**
     * True when at least one food in the recipe contributed an estimated value to col.
     */
    boolean isEstValue(String col) {
        return estimates.containsKey(col);
    }

    /**
     * Returns the amino acid with the lowest score below 85, or "" when none is below 85.
     */
    String getLackAminoAcid() {
        // Strict comparison keeps the first name in HashMap iteration order on ties; scores of
        // exactly 85 never count as lacking.
        String lack_amino_acid = "";
        HashMap<String,Float> scores = getProteinScore();
        float min_score = 85;
        Iterator<String> it = scores.keySet().iterator();
        while( it.hasNext() ){
            String element = it.next();
            if( element.equals(MIN_SCORE) )
                continue;
            float score = scores.get(element);
            if( score < min_score ){
                min_score = score;
                lack_amino_acid = element;
            }
        }
        return lack_amino_acid;
    }

    /**
     * Names scoring below 85 are joined in HashMap order, so the order is not fixed.
     */
    String getLackAminoAcids() {
        String strList = "";
        HashMap<String,Float> scores = getProteinScore();
        Iterator<String> it = scores.keySet().iterator();
        while(it.hasNext()){
            String element = it.next();
            if( element.equals(MIN_SCORE) )
                continue;
            float score = scores.get(element);
            if( score < 85 ){
                strList += "、" + element;
            }
        }
        // Removes only the leading separator: "、赖氨酸、苏氨酸" becomes "赖氨酸、苏氨酸".
        strList = strList.replaceFirst("、","");
        return strList;
    }

    float getColValue(String col) {
        return values.containsKey(col) ? values.get(col) : -1;
    }

    /**
     * Returns "" for a missing or negative total. Gram-type units are rescaled by 1000 at the
     * edges: 0.25 becomes "250.0" with the unit from getSmaller, and 1200 becomes "1.2" with the
     * unit from getBigger. Values between 0.5 and 800 keep their unit.
     */
    String getStringValue(String col) {
        float value = getColValue(col);
        if( value < 0 )
            return "";
        Unit oldUnit = Nutrition.getUnit(col);
        Unit newUnit = oldUnit;
        if( oldUnit.equals(Unit.G) || oldUnit.equals(Unit.MG) || oldUnit.equals(Unit.UG) ){
            if( value < 0.5 ) {
                value = value * 1000;
                newUnit = oldUnit.getSmaller(oldUnit);
            }else if( value > 800 ){
                value = value / 1000;
                newUnit = oldUnit.getBigger(oldUnit);
            }
        }
        return String.format( valueFormat , value ) + newUnit.showName;
    }

    /**
     * -1 means the food is not in the recipe; 0 means it is listed with no weight.
     */
    int getFoodWeight(int foodId) {
        return list.get(foodId , -1);
    }

    int getListSize() {
        return list.size();
    }

    /**
     * weightRatio is the signed change in weight divided by 100, and each column value is
     * multiplied by it. CREATE 250 g gives +2.5; UPDATE from 150 to 200 gives +0.5; DELETE of 80
     * gives -0.8, which subtracts exactly what was added earlier.
     */
    void update(int op, int foodId, int weight,
                SparseArray<HashMap<String,float[]>> catValues,
                SparseArray<HashMap<String,Float>> foodValues) {
        isChanged = true;
        if( values == null )
            values = new HashMap<>();
        if( estimates == null )
            estimates = new HashMap<>();
        if( list == null  )
            list  = new SparseIntArray();

        float weightRatio;

        switch( op ) {
            case CREATE:
                this.weight += weight;
                weightRatio = weight / 100f;
                list.put(foodId , weight);
                break;
            case DELETE:
                float oldWeight = list.get(foodId);
                this.weight = (int) (this.weight - oldWeight);
                weightRatio =  - oldWeight / 100f;
                list.delete(foodId);

                break;
            default:
            case UPDATE:
                float originValue = list.get(foodId);
                this.weight = (int) (this.weight + (weight - originValue));
                weightRatio = ( weight - originValue ) / 100f;
                list.put(foodId, weight);
                break;
        }

        //每更新一种营养素
        for( String col : Nutrition.recipeCols) {

            //查询值是多少
            float newValue = 0;
            // Category ids read a group of four floats per state from catValues. For state 1 the
            // value is data[6] / data[7]. catValues must hold an entry for every category id in
            // use.
            if (isCategory(foodId)) {
                //是分类数据
                int id = Nutrition.getDefaultState(foodId);
                int rowIndex = id * 4;
                int min = rowIndex + 3;//col_food_weight,0 is excluded
                int amount = rowIndex + 2;
                float[] data = catValues.get(foodId).get(col);
                if (data == null) {
                    //发生这个情况意味着数据库问题
                    //没有查到在该种状态下的食物这种列值
                    //这时的方案是找同类食物同状态下的平均值进行估算
                    newValue = estValue(foodId, id, col , catValues);
                } else {
                    newValue = data[amount] / data[min];
                }
            } else {
                // foodValues must hold an entry for every plain food id. A missing or negative
                // column is estimated using the food's stored "state", which is kept as a float
                // and cast to int.
                HashMap<String , Float> foodValue = foodValues.get(foodId);
                if (foodValue.containsKey(col)) {
                    newValue = foodValue.get(col);
                    //新值有两种情况
                    //一是无数据无值，此时需要对该营养值进行预测
                    //二是有数值，此时计算数值中营养素含量
                    if (newValue < 0) {
                        int state = (int) (float) foodValue.get("state");
                        newValue = estValue(foodId, state, col , catValues);
                    }
                }
                else{
                    int state = (int) (float) foodValue.get("state");
                    newValue = estValue(foodId, state, col , catValues);
                }
            }
            float oldValue = values.containsKey(col) ? values.get(col) : 0;
            //category rows leave the "score" column unchanged
            if( !isCategory(foodId) || col != "score" )
                oldValue += newValue * weightRatio;
            // Each recipe column gets an entry on every call, so getColValue returns a number, not
            // -1, for those columns once any food has been added.
            values.put(col, oldValue);
        }

        //Flush estimates
        if(op == DELETE || weight == 0)
            deleteEstInfo(foodId);
    }

    /**
     * Sums weights per category from Constants.getFoodCat. Zero-weight entries still create their
     * category, with a sum of 0.
     */
    SparseIntArray getCatStat() {
        SparseIntArray stat = new SparseIntArray();
        for( int i = 0 ; i < list.size() ; i++ )  {
            int key = list.keyAt(i);
            int value = list.get(key);
            int cat = Constants.getFoodCat(key);
            int oldWeight = stat.get(cat,0);
            stat.put(cat, oldWeight + value);
        }
        return stat;
    }

    /**
     * Removing the emptied sets keeps isEstValue false for columns that no remaining food
     * estimates.
     */
    private void deleteEstInfo(int foodId) {
        isChanged = true;
        for( String col : Nutrition.recipeCols ){
            HashSet<Integer> set = estimates.get(col);
            if( set == null )
                continue;
            if( set.contains(foodId)){
                set.remove(foodId);
            }
            if( set.size() == 0 )
                estimates.remove(col);
            else
                estimates.put(col , set);
        }
    }

    /**
     * Marks the food as estimated for col before computing, whatever source is used. Category ids
     * use the category's column average; plain foods use the value DataHelper returns for that
     * food.
     */
    private float estValue(int foodId, int state, String col,
                           SparseArray<HashMap<String,float[]>> catValues) {
        //Put the estimates the col and (int)foodId into estimates;
        HashSet<Integer> colEst = estimates.get(col);
        if( colEst == null )
            colEst = new HashSet<>();
        colEst.add(foodId);
        estimates.put(col , colEst);

        float newVal;
        DataHelper dataHelper = DataHelper.getInstance(null);
        if(isCategory(foodId)) {
            //分类
            //TODO:需要考虑营养素取值的列号
            newVal = dataHelper.getStatColAverage(foodId, col);
        } else {
            //非分类，找同类食物
            HashMap<String , Float> missing_values = dataHelper.getMissingValues(foodId);//parent_missing_values
            newVal = missing_values.get(col);
        }
        return newVal;
    }

    /**
     * An empty string gives an empty list. split drops the trailing empty item, so
     * "1001_150;2000_80;" gives {1001:150, 2000:80}. An item without "_" or with non-numeric parts
     * throws, and zero weights are not stored.
     */
    private void constructList(String contents) {
        list = new SparseIntArray();
        if( contents.equals("") )
            return;

        String[] items = contents.split(";");
        for (String item : items) {
            String foodIdStr = item.split("_")[0];
            String weightStr = item.split("_")[1];
            int foodId = Integer.parseInt(foodIdStr);
            int weight = Integer.parseInt(weightStr);
            if (weight != 0)
                list.put(foodId, weight);
        }
    }

    /**
     * isYesterday is also true for any time today, so isToday must be checked first. Times in the
     * last two days show as "今天 hh:mm" or "昨天 hh:mm"; older ones show only as a date.
     */
    private void constructDate() {
        boolean isToday = isToday(date);
        boolean isYesterday = isYesterday(date);

        formattedDate = DateFormat.format(isToday || isYesterday ?
                "kk:mm" : "yyyy-MM-dd" , date ).toString();
        if( isToday ) {
            formattedDate = "今天 " + formattedDate;
        } else if( isYesterday ) {
            formattedDate = "昨天 " + formattedDate;
        }
    }

    /**
     * score = amount / protein / requirement × 100. With protein 10 and lys 440, the score is 44 /
     * 55 × 100 = 80. Protein defaults to 1 when absent, and negative amounts are left out of the
     * map.
     */
    private HashMap<String , Float> getProteinScore(){
        String[] aminoAcidName = new String[]{ "trp" ,"aaa" ,"lys" ,"thr" ,"saa" ,"leu" ,"ile","val"};
        String[] cnName = new String[]{ "色氨酸" , "AAA" , "赖氨酸" , "苏氨酸" , "SAA" , "亮氨酸" , "异亮氨酸" , "缬氨酸"};
        int[] reqs = new int[]{ 10 , 60 , 55 , 40 , 35 , 70 , 40 , 50 };
        float protein = values.containsKey("protein") ? values.get("protein") : 1;
        HashMap<String , Float> scores = new HashMap<>();
        int lackCount = 0;
        float minScore = 100;
        for( int i = 0 ; i < 8 ; i++ ){
            String name = aminoAcidName[i];
            String cnname = cnName[i];
            float value = values.containsKey(name) ?
                    values.get(name) : 0;
            if( value < 0 ) continue;
            float score = value / protein / reqs[i] * 100;
            // Scores of zero are not counted in the minimum but each one halves it. A minimum of
            // 80 with two zero scores gives 20. Because the start is 100, scores above 100 never
            // raise the minimum.
            if( score < minScore && score > 0 )
                minScore = score;
            if( score == 0 )
                lackCount++;
            scores.put(cnname,score);
        }

        scores.put("min_score",minScore * (float) Math.pow(0.5 , lackCount));
        return  scores;
    }

    /**
     * Any time from local midnight today onward counts, including future times.
     */
    private boolean isToday( long time ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long today = calendar.getTimeInMillis();
        return time >= today;
    }

    /**
     * Strictly after midnight at the start of yesterday; times today also satisfy this.
     */
    private boolean isYesterday( long time ){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_YEAR , -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        long yesterday = calendar.getTimeInMillis();
        return time > yesterday;
    }

    /**
     * Ids that are multiples of 1000, including 0 and negative multiples, are treated as
     * categories.
     */
    private boolean isCategory(int val){
        return val % 1000 == 0;
    }
}
