/*
 * Collects non-negative floats, optionally with names, and keeps a running max, min and sum as
 * they arrive. From these it derives the average, a trimmed estimate and a rank ratio. A negative
 * value is ignored and does not count toward the size.
 */
package cyrevex.food.nutrition.display.item;

import java.util.ArrayList;

public class StatArray {

    private ArrayList<Float> valueList;
    private float max = 0;
    /**
     * Begins very high so the first accepted value replaces it. With no values, getMin returns
     * this large number.
     */
    private float min = Integer.MAX_VALUE;
    private float sum = 0;
    private float avg = 0;
    private ArrayList<String> nameList;

    public StatArray() {
        valueList = new ArrayList<>();
        nameList = new ArrayList<>();
    }

    public void add(float value){
        if (value>=0) {
            if (value>max){
                max =value;
            }
            if (value<min&&value>=0){
                min =value;
            }
            valueList.add(value);
            sum += value;
        }
    }
    public void add(String name,float value){
        if (value>=0) {
            // The name is added under the same condition as its value, so names stay in step with
            // values only while every value goes through this overload.
            nameList.add(name);
        }
        add(value);
    }

    float getAvg() {
        float sizeFloat = 1f*valueList.size();
        if (sizeFloat>0) {
            return sum / sizeFloat;
        }
        // avg is never changed, so with no values this returns 0.
        return avg;
    }

    // Average without the largest and smallest value once there are enough values
    float getEstimate(){
        // Drops one max and one min from the sum, e.g. 1, 2, 3, 10 gives (16 - 10 - 1) / 2 = 2.5.
        // With three or fewer values it falls back to the plain average.
        if (valueList.size() > 3) {
            float sum = 0;
            for (float item : valueList) {
                sum += item;
            }
            return (sum - max - min) / (getSize() - 2);
        }
        return getAvg();
    }

    float getMax() {
        return max;
    }

    float getMin() {
        return min;
    }

    int getSize(){
        return valueList.size();
    }



    /**
     * Returns the fraction of stored values strictly below the given one, e.g. 3 against 1, 2, 3,
     * 4 gives 2/4 = 0.5. A negative input is returned unchanged, and a single stored value always
     * gives 0.5.
     */
    float getRatio(float value){
        if (value<0)return value;
        if (getSize()==1)return 0.5f;
        int num = 0;
        for (float item:valueList) {
            if (value>item){
                num++;
            }
        }

        return num*1f/getSize();
    }

    float[] getValueArray(){
        // Returns null instead of an empty array when nothing was added.
        if (valueList.size()==0)return null;
        float[] valueArray = new float[valueList.size()];
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = valueList.get(i);
        }
        return valueArray;
    }

    String[] getNameArray(){
        // Likewise returns null when no names were recorded.
        if (nameList.size()==0)return null;
        String[] StringArray = new String[nameList.size()];
        StringArray = nameList.toArray(StringArray);
        return StringArray;
    }

    @Override
    public String toString() {
        StringBuffer tmp = new StringBuffer();
        tmp.append("list els: ");
        for (float item:valueList) {
            tmp.append(item);
            tmp.append(", ");
        }
        String sumStr = "size: " + getSize() + ", max: " + max +
                ", min: " + min +
                ", avg: " + getAvg() +
                ", est: " + getEstimate();
        tmp.append("\n");
        tmp.append(sumStr);
        return tmp.toString();
    }
}
