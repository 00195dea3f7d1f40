/*
 * Holds one nutrient's reference intake tables by age period and turns them into per-user values
 * and display strings. Each setter stores a float table and at once formats it into mStringData
 * under its type code, so the periods array from the constructor must already be in place. The get
 * methods pick a row from the user's age via getPeriodIdx. For by-gender tables they also pick a
 * gender column, and for female users they add a lactation or pregnancy increment.
 * getStringTableTitle and getStringValues then read mStringData in ascending key order to build
 * header rows, one row per age period, and rows for lactation and three pregnancy stages.
 */
package cyrevex.food.nutrition.requirement;

import android.util.SparseArray;

import cyrevex.food.nutrition.fragment.user.user.UserInfo;

/**
 * Instances are built with the package-private constructor and then set up by chaining the
 * setters, each of which returns this.
 */
public class Container {
    /**
     * periods holds the start age of each age period in ascending order. getPeriodIdx and every
     * formatter use its length to find where the per-period values end and the lactation and
     * pregnancy entries begin.
     */
    Container(String keyName, String displayName, Unit unit, float[] periods) {
        this.keyName = keyName;
        this.displayName = displayName;
        this.unit = unit;
        this.periods = periods;
    }

    /**
     * The getters return this as a float (-404.0) when the requested table was never set, so
     * callers must compare against it before using the value.
     */
    public static final int NOT_EXIST = -404;
    /**
     * These type codes are also the keys in mStringData. Because SparseArray keeps its keys
     * sorted, table columns appear in this numeric order, not in the order the setters were
     * called.
     */
    public static final int EAR = 0;
    public static final int EAR_BY_GENDER = 1;
    public static final int RNI = 2;
    public static final int RNI_BY_GENDER = 3;
    public static final int AI = 4;
    public static final int AI_BY_GENDER = 5;
    public static final int UL = 6;
    public static final int PI = 7;

    /**
     * MALE and FEMALE are column indices into the by-gender tables. NA (-1) marks a missing value
     * in the data arrays and is shown as a dash.
     */
    private final int MALE = 0, FEMALE = 1, NA = -1;

    public String keyName;
    public String displayName;
    public Unit unit;
    public float[] periods;
    /**
     * Flat tables hold one value per period and may have extra entries from index periods.length
     * on: first the lactation increment, then either one pregnancy increment or three (early,
     * middle, late).
     */
    public float[] rni;
    public float[] ear;
    public float[] ai;
    public float[] ul;
    public float[] pi;
    /**
     * By-gender tables have one {male, female} row per period. Next comes a row whose first
     * element is the lactation increment, then a row of pregnancy increments (three stages, or one
     * value used for every stage).
     */
    public float[][] rniByGender;
    public float[][] earByGender;
    public float[][] aiByGender;

    /**
     * Holds the formatted display cells for each data type and is filled whenever a setter runs;
     * putting the same type again replaces the earlier entry.
     */
    public SparseArray<String[]> mStringData = new SparseArray<>();


    /**
     * Setters must run after the constructor has set periods, because the formatting they trigger
     * indexes by periods.length. A nutrient may have both a flat and a by-gender table; the
     * getters then use the by-gender one.
     */
    Container setRniByGender(float[][] rniByGender) {
        this.rniByGender = rniByGender;
        addToStringData(RNI_BY_GENDER);
        return this;
    }

    Container setAiByGender(float[][] aiByGender) {
        this.aiByGender = aiByGender;
        addToStringData(AI_BY_GENDER);
        return this;
    }

    Container setEarByGender(float[][] earByGender) {
        this.earByGender = earByGender;
        addToStringData(EAR_BY_GENDER);
        return this;
    }

    Container setAi(float[] ai) {
        this.ai = ai;
        addToStringData(AI);
        return this;
    }

    Container setEar(float[] ear) {
        this.ear = ear;
        addToStringData(EAR);
        return this;
    }

    Container setRni(float[] rni) {
        this.rni = rni;
        addToStringData(RNI);
        return this;
    }

    Container setUl(float[] ul) {
        this.ul = ul;
        addToStringData(UL);
        return this;
    }

    Container setPi(float[] pi) {
        this.pi = pi;
        addToStringData(PI);
        return this;
    }

    /**
     * @param age 年龄
     * @return 所在年龄期
     */
    private int getPeriodIdx(int age) {
        // Scans backwards from the last period and stops at the first start age not above age,
        // which gives the period containing age. Example: periods {0, 0.5, 1, 4} and age 3: index
        // 3 fails (3 < 4), index 2 passes, so 2 is returned. If age is below periods[0], the loop
        // runs out and returns -1.
        int index = periods.length - 1;
        while (index >= 0) {
            if (age >= periods[index]) break;
            else index--;
        }
        return index;
    }

    public boolean hasRNI() {
        return rni != null || rniByGender != null;
    }

    public boolean hasAI() {
        return ai != null || aiByGender != null;
    }

    public boolean hasEAR() {
        return ear != null || earByGender != null;
    }

    public boolean hasUL() {
        return ul != null;
    }

    public boolean hasPI() {
        return pi != null;
    }

    public boolean isRniByGender() {
        return hasRNI() && rniByGender != null;
    }

    public boolean isEarByGender() {
        return hasEAR() && earByGender != null;
    }

    public boolean isAiByGender() {
        return hasAI() && aiByGender != null;
    }

    /**
     * Looks up the period value and, for by-gender tables, the gender column, then adds an
     * increment only for female users. Lactation is checked first, so a user flagged as both
     * lactating and pregnant gets only the lactation increment.
     */
    public float getEAR(UserInfo userInfo) {
        if (hasEAR()) {
            int index = getPeriodIdx(userInfo.mAge);
            // li is the index of the lactation entry and pi of the first pregnancy entry, both
            // right after the per-period values.
            int li = periods.length;
            int pi = periods.length + 1;
            int gender = userInfo.mIsFemale ? FEMALE : MALE;
            float result;
            float temp = 0;
            if (isEarByGender()) {
                result = earByGender[index][gender];
                if (userInfo.mIsFemale) {
                    if (userInfo.mIsLactation) {
                        // The lactation increment comes from column 0 of the row after the period
                        // rows.
                        if (earByGender.length > li)
                            temp = earByGender[li][0];
                    } else if (userInfo.mIsPregnant) {
                        if (earByGender.length > pi) {
                            float[] pregnantEar = earByGender[pi];
                            // A three-value pregnancy row is indexed by mPregnantStage 0, 1 or 2;
                            // any other stage leaves the increment at 0.
                            if (pregnantEar.length == 3) {
                                switch (userInfo.mPregnantStage) {
                                    case 0:
                                        temp = pregnantEar[0];
                                        break;
                                    case 1:
                                        temp = pregnantEar[1];
                                        break;
                                    case 2:
                                        temp = pregnantEar[2];
                                        break;
                                }
                            } else {
                                // A pregnancy row without exactly three values gives its first
                                // value whatever the stage.
                                temp = pregnantEar[0];
                            }
                        }
                    }
                }
            } else {
                result = ear[index];
                if (userInfo.mIsFemale) {
                    if (userInfo.mIsLactation) {
                        if (ear.length > li) {//检查是否有哺乳期的数据
                            temp = ear[li];
                        }
                    } else if (userInfo.mIsPregnant) {
                        // Exactly four extra entries mean lactation plus three stages. Example
                        // with five periods: li=5 and pi=6, ear has 9 entries, stage 1 reads
                        // ear[7] and stage 2 reads ear[8].
                        if (ear.length - periods.length == 4) {//检查是否有孕期的数据
                            switch (userInfo.mPregnantStage) {
                                case 0:
                                    temp = ear[pi];
                                    break;
                                case 1:
                                    temp = ear[li + 2];
                                    break;
                                case 2:
                                    temp = ear[li + 3];
                                    break;
                            }
                        } else if (ear.length > pi) {
                            // With fewer extra entries, the single value at pi is used for every
                            // stage.
                            temp = ear[pi];//仅有可能是孕早期数据
                        }
                    }
                }
            }
            // Males, women who are neither lactating nor pregnant, and tables with no matching
            // entry add 0, so the result is the plain period value.
            result += temp;
            return result;
        } else return NOT_EXIST;
    }

    /**
     * Same lookup as getEAR applied to the RNI tables, with the same lactation-before-pregnancy
     * order and stage handling.
     */
    public float getRNI(UserInfo userInfo) {
        if (hasRNI()) {
            int index = getPeriodIdx(userInfo.mAge);
            int li = periods.length;
            int pi = periods.length + 1;
            int gender = userInfo.mIsFemale ? FEMALE : MALE;
            float result;
            float temp = 0;
            if (isRniByGender()) {
                result = rniByGender[index][gender];
                if (userInfo.mIsFemale) {
                    if (userInfo.mIsLactation) {
                        if (rniByGender.length > li)
                            temp = rniByGender[li][0];
                    } else if (userInfo.mIsPregnant) {
                        if (rniByGender.length > pi) {
                            float[] pregnantRni = rniByGender[pi];
                            if (pregnantRni.length == 3) {
                                switch (userInfo.mPregnantStage) {
                                    case 0:
                                        temp = pregnantRni[0];
                                        break;
                                    case 1:
                                        temp = pregnantRni[1];
                                        break;
                                    case 2:
                                        temp = pregnantRni[2];
                                        break;
                                }
                            } else {
                                temp = pregnantRni[0];
                            }
                        }
                    }
                }
            } else {
                result = rni[index];
                if (userInfo.mIsFemale) {
                    if (userInfo.mIsLactation) {
                        if (rni.length > li) {//检查是否有哺乳期的数据
                            temp = rni[li];
                        }
                    } else if (userInfo.mIsPregnant) {
                        if (rni.length - periods.length == 4) {//检查是否有孕期的数据
                            switch (userInfo.mPregnantStage) {
                                case 0:
                                    temp = rni[pi];
                                    break;
                                case 1:
                                    temp = rni[li + 2];
                                    break;
                                case 2:
                                    temp = rni[li + 3];
                                    break;
                            }
                        } else if (rni.length > pi) {
                            temp = rni[pi];//仅有可能是孕早期数据
                        }
                    }
                }
            }
            result += temp;
            return result;
        } else return NOT_EXIST;
    }

    /**
     * Same lookup as getEAR applied to the AI tables.
     */
    public float getAI(UserInfo userInfo) {
        if (hasAI()) {
            int index = getPeriodIdx(userInfo.mAge);
            int li = periods.length;
            int pi = periods.length + 1;
            int gender = userInfo.mIsFemale ? FEMALE : MALE;
            float result;
            float temp = 0;
            if (isAiByGender()) {
                result = aiByGender[index][gender];
                if (userInfo.mIsFemale) {
                    if (userInfo.mIsLactation) {
                        if (aiByGender.length > li)
                            temp = aiByGender[li][0];
                    } else if (userInfo.mIsPregnant) {
                        if (aiByGender.length > pi) {
                            float[] pregnantAi = aiByGender[pi];
                            if (pregnantAi.length == 3) {
                                switch (userInfo.mPregnantStage) {
                                    case 0:
                                        temp = pregnantAi[0];
                                        break;
                                    case 1:
                                        temp = pregnantAi[1];
                                        break;
                                    case 2:
                                        temp = pregnantAi[2];
                                        break;
                                }
                            } else {
                                temp = pregnantAi[0];
                            }
                        }
                    }
                }
            } else {
                result = ai[index];
                if (userInfo.mIsFemale) {
                    if (userInfo.mIsLactation) {
                        if (ai.length > li) {//检查是否有哺乳期的数据
                            temp = ai[li];
                        }
                    } else if (userInfo.mIsPregnant) {
                        if (ai.length - periods.length == 4) {//检查是否有孕期的数据
                            switch (userInfo.mPregnantStage) {
                                case 0:
                                    temp = ai[pi];
                                    break;
                                case 1:
                                    temp = ai[li + 2];
                                    break;
                                case 2:
                                    temp = ai[li + 3];
                                    break;
                            }
                        } else if (ai.length > pi) {
                            temp = ai[pi];//仅有可能是孕早期数据
                        }
                    }
                }
            }
            result += temp;
            return result;
        } else return NOT_EXIST;
    }

    /**
     * UL has no gender split and no lactation or pregnancy increment, so only the period value is
     * returned.
     */
    public float getUL(UserInfo userInfo) {
        if (hasUL()) {
            int index = getPeriodIdx(userInfo.mAge);
            return ul[index];
        } else return NOT_EXIST;
    }

    /**
     * Like getUL, returns only the period value with no gender split or increment.
     */
    public float getPI(UserInfo userInfo) {
        if (hasPI()) {
            int index = getPeriodIdx(userInfo.mAge);
            return pi[index];
        } else return NOT_EXIST;
    }

    /**
     * Sends each type code to the formatter for its shape: flat tables with female entries,
     * by-gender tables, or flat UL and PI tables with no female entries. It reads the field the
     * calling setter just assigned, so that assignment must come first.
     */
    private void addToStringData(int dataType) {
        switch (dataType) {
            case EAR:
                addArrayWithFemaleCondition(EAR, ear);
                break;
            case EAR_BY_GENDER:
                addTwoDimArrayWithFemaleCondition(EAR_BY_GENDER, earByGender);
                break;
            case RNI:
                addArrayWithFemaleCondition(RNI, rni);
                break;
            case RNI_BY_GENDER:
                addTwoDimArrayWithFemaleCondition(RNI_BY_GENDER, rniByGender);
                break;
            case AI:
                addArrayWithFemaleCondition(AI, ai);
                break;
            case AI_BY_GENDER:
                addTwoDimArrayWithFemaleCondition(AI_BY_GENDER, aiByGender);
                break;
            case UL:
                addArray(UL, ul);
                break;
            case PI:
                addArray(PI, pi);
                break;
        }
    }

    /**
     * Produces periods.length + 4 cells in the row order getStringValues expects. Each period cell
     * holds "male,female" with a comma inside, so when getStringValues joins and re-splits a row,
     * a by-gender table fills two columns that line up with the 男,女 headers. The table needs a
     * lactation row and a pregnancy row of at least three values, otherwise indexing throws.
     */
    private void addTwoDimArrayWithFemaleCondition(int index, float[][] twoDim) {
        int li = periods.length; //非孕数据的长度
        float lactation = twoDim[li][0]; //哺乳期数据
        int pi = li + 1;
        float[] pregnant = twoDim[pi];  //孕期数据
        String[] str = new String[pi + 3];  //准备结果
        for (int i = 0; i < li; i++) {      //添加非孕数据
            float[] eachPeriodGender = twoDim[i];
            String male = eachPeriodGender[0] == NA ? "——" : String.format("%.1f", eachPeriodGender[0]);
            String female = eachPeriodGender[1] == NA ? "——" : String.format("%.1f", eachPeriodGender[1]);
            str[i] = male + "," + female;
        }//添加哺乳期数据，与非孕不同的是只有女性，所以对"+"号添加
        // The female-only rows put a dash in the male column and show the value with a + sign,
        // since it is added to the period value.
        str[li] = "——,+" + String.format("%.1f", lactation);
        //添加孕期数据，与哺乳期不同的是，孕期因分为三期，所以有三组数据，且没有男性数据
        str[li + 1] = "——,+" + String.format("%.1f", pregnant[0]);
        str[li + 2] = "——,+" + String.format("%.1f", pregnant[1]);
        str[li + 3] = "——,+" + String.format("%.1f", pregnant[2]);
        mStringData.put(index, str);
    }

    /**
     * Used for UL and PI. Example with three periods and data {1, 2, 3}: the cells 1.0, 2.0 and
     * 3.0 are followed by four copies of 3.0, giving seven cells.
     */
    private void addArray(int index, float[] data) {
        float lastenergy = data[periods.length - 1];//最后一个年龄期的数据作为填充数据
        String fill = String.format("%.1f", lastenergy) + ",";
        StringBuilder builder = new StringBuilder();
        for (float temp : data) {
            if (temp == NA) {
                builder.append("——").append(",");
            } else
                builder.append(String.format("%.1f", temp)).append(",");
        }//在末尾追加四个填充数据，对应哺乳期和孕期的三个阶段
        // The last fill ends with a comma, and String.split drops the trailing empty string, so no
        // empty cell is added.
        String[] content = builder
                .append(fill)
                .append(fill)
                .append(fill)
                .append(fill)
                .toString()
                .split(",");
        mStringData.put(index, content);
    }

    /**
     * 将float组成的数据转换成String[]
     *
     * @param index 其数据类型
     * @param data  期望的数据
     */
    private void addArrayWithFemaleCondition(int index, float[] data) {
        // Formats only the first periods.length entries as period cells, then appends the four
        // female cells for lactation and the three pregnancy stages.
        int length = periods.length;
        int max = data.length;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length/*对每个年龄期的数据都进行迭代*/; i++) {
            float temp = data[i];
            if (temp == NA) {//NA表示这一时期没有数据
                result.append("——").append(",");
            } else
                result.append(String.format("%.1f", temp)).append(",");
        }
        //如果传进来的数组长度超过了年龄期的个数，则补齐哺乳期和孕期的数据
        if (max > length) {
            // Four extra entries map one to one. Two extra entries are lactation plus one
            // pregnancy value repeated for all three stages, matching how getEAR reads a short
            // table.
            int remain = max - length;
            if (remain == 4) {
                String first = "+" + String.format("%.1f", data[length]) + ",";
                String second = "+" + String.format("%.1f", data[length + 1]) + ",";
                String third = "+" + String.format("%.1f", data[length + 2]) + ",";
                String forth = "+" + String.format("%.1f", data[length + 3]);
                result.append(first).append(second).append(third).append(forth);
            } else if (remain == 2) {
                String first = "+" + String.format("%.1f", data[length]);
                String second = "+" + String.format("%.1f", data[length + 1]);//只有两个数据时，用第二个数据填充孕期的三个阶段
                String third = "+" + String.format("%.1f", data[length + 1]);
                String forth = "+" + String.format("%.1f", data[length + 1]);
                result.append(first).append(",").append(second).append(",")
                        .append(third).append(",").append(forth);
            }
        } else {
            // With no extra entries the female rows show +0, meaning no increment.
            String first = "+0";//没有哺乳期和孕期的数据时，用+0来填充
            String second = "+0";
            String third = "+0";
            String forth = "+0";
            result.append(first).append(",").append(second).append(",")
                    .append(third).append(",").append(forth);
        }
        String[] content = result.toString().split(",");
        mStringData.put(index, content);
    }

    /**
     * @return 二维数组
     */
    public String[][] getStringTableTitle() {
        // If any by-gender table is set, two header rows are built. The first names only the
        // gendered tables. The second starts with the age label, then gives 男,女 for each gendered
        // table and the full name for each flat one.
        if (isAiByGender() || isEarByGender() || isRniByGender()) {
            String title1 = "";
            String title2 = "年龄,";
            for (int i = 0; i < mStringData.size(); i++) {
                int dataType = mStringData.keyAt(i);
                String temp = getKeyName(dataType);
                // The _2 suffix from getKeyName marks gendered types and is removed for the upper
                // header. Example with a unit shown as g: EAR_2(g) becomes EAR(g) in row one and
                // 男,女 in row two.
                if (temp.contains("_2")) {
                    title2 += "男,女,";
                    title1 += temp.replace("_2", "") + ",";
                } else {
                    title2 += temp + ",";
                }
            }
            return new String[][]{title1.split(","), title2.split(",")};
        } else {
            // With no gendered table, a single row lists the age label and each table name in key
            // order.
            String title1 = "年龄,";
            for (int i = 0; i < mStringData.size(); i++) {
                int dataType = mStringData.keyAt(i);
                title1 += getKeyName(dataType) + ",";
            }
            return new String[][]{title1.split(",")};
        }
    }

    /**
     * Builds the header name with the unit's showName in parentheses; the _2 suffix is what
     * getStringTableTitle looks for. An unknown code gives only the unit part.
     */
    private String getKeyName(int dataType) {
        String keyName = "";
        switch (dataType) {
            case EAR:
                keyName = "EAR";
                break;
            case EAR_BY_GENDER:
                keyName = "EAR_2";
                break;
            case RNI:
                keyName = "RNI";
                break;
            case RNI_BY_GENDER:
                keyName = "RNI_2";
                break;
            case AI:
                keyName = "AI";
                break;
            case AI_BY_GENDER:
                keyName = "AI_2";
                break;
            case UL:
                keyName = "UL";
                break;
            case PI:
                keyName = "PI";
                break;
        }
        return keyName + "(" + unit.showName + ")";
    }

    /**
     * Builds periods.length + 4 rows: one per age period, then lactating women and the early,
     * middle and late pregnancy stages. Each row is a label cell followed by the cells at that row
     * index from every mStringData entry in key order, so each stored array needs at least
     * periods.length + 4 cells.
     */
    public String[][] getStringValues() {
        int length = periods.length;
        String[][] stringValues = new String[length + 4][];
        String title1;
        for (int i = 0; i < periods.length; i++) {
            // The first start age is printed as a float so that a fractional value stays visible;
            // later start ages are cut to whole years.
            if (i == 0) {
                title1 = Float.toString(periods[i]) + "岁~,";
            } else {
                title1 = Integer.toString((int) periods[i]) + "岁~,";
            }
            for (int j = 0; j < mStringData.size(); j++) {
                int key = mStringData.keyAt(j);
                title1 += mStringData.get(key)[i] + ",";
            }
            // Splitting the comma-joined row turns a gendered "male,female" cell into two cells.
            stringValues[i] = title1.split(",");
        }
        title1 = "乳母,";
        for (int i = 0; i < mStringData.size(); i++) {
            int key = mStringData.keyAt(i);
            title1 += mStringData.get(key)[length] + ",";
        }
        stringValues[length] = title1.split(",");
        title1 = "孕妇(初),";
        for (int i = 0; i < mStringData.size(); i++) {
            int key = mStringData.keyAt(i);
            title1 += mStringData.get(key)[length + 1] + ",";
        }
        stringValues[length + 1] = title1.split(",");
        title1 = "孕妇(中),";
        for (int i = 0; i < mStringData.size(); i++) {
            int key = mStringData.keyAt(i);
            title1 += mStringData.get(key)[length + 2] + ",";
        }
        stringValues[length + 2] = title1.split(",");
        title1 = "孕妇(晚),";
        for (int i = 0; i < mStringData.size(); i++) {
            int key = mStringData.keyAt(i);
            title1 += mStringData.get(key)[length + 3] + ",";
        }
        stringValues[length + 3] = title1.split(",");
        return stringValues;
    }
}
