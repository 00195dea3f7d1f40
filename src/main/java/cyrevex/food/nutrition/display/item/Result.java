/*
 * Mutable holder for one computed result: a single string or a string array, plus float statistics
 * (max, min, own value, estimate, ratio) and a size. Package-private constructors fill only the
 * string part, and the numbers are set one by one afterwards.
 */
package cyrevex.food.nutrition.display.item;

public class Result {
    private String stringValue;
    private String[] stringArray;
    private boolean isEst = false;
    private float maxFloat;
    private float minFloat;
    /**
     * Starts at -1 rather than the default 0, so an own value that was never set reads as
     * negative.
     */
    private float selfValue = -1f;
    private float estimatedFloat;
    private float ratioFloat;
    private int sizeInt;

    public Result() {
    }

    Result(String stringValue) {
        this.stringValue = stringValue;
    }

    Result(String[] stringArray) {
        this.stringArray = stringArray;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public void setMaxFloat(float maxFloat) {
        this.maxFloat = maxFloat;
    }

    public float getMaxFloat() {
        return maxFloat;
    }

    public String[] getStringArray() {
        return stringArray;
    }

    public String getStringValue() {
        return stringValue;
    }

    public float getMinFloat() {
        return minFloat;
    }

    public void setMinFloat(float minFloat) {
        this.minFloat = minFloat;
    }

    public float getSelfValue() {
        return selfValue;
    }

    public void setSelfValue(float selfValue) {
        this.selfValue = selfValue;
    }

    public float getEstimatedFloat() {
        return estimatedFloat;
    }

    public void setEstimatedFloat(float estimatedFloat) {
        this.estimatedFloat = estimatedFloat;
    }

    int getSizeInt() {
        return sizeInt;
    }

    public void setSizeInt(int sizeInt) {
        this.sizeInt = sizeInt;
    }


    public float getRatioFloat() {
        return ratioFloat;
    }

    public void setRatioFloat(float ratioFloat) {
        this.ratioFloat = ratioFloat;
    }

    @Override
    public String toString() {
        // Builds multi-line text in which every array entry is followed by ", ", including the
        // last one. The array and string lines are left out when null. Self, max, min and estimate
        // are always printed, but ratio and size never are.
        String details = "";
        if (stringArray!=null) {
            details += "string array: ";
            for (String s:stringArray) {
                details += s + ", ";
            }
            details +="\n";
        }
        if (stringValue!=null) {
            details += "string value: " + stringValue + "\n";
        }
        details += "self: " + selfValue + "\n";
        details += "max: " + maxFloat + ", min: "+ minFloat+ ", est: "+estimatedFloat;
        return details;
    }
}
