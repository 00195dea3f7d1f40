/*
 * Holds a food picked for a recipe: code, name, icon resource and a weight that starts at 10.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import cyrevex.food.nutrition.fragment.Constants;

class Ingredient {
    String name;
    int code;
    int weight;
    static final int initWeight = 10;
    int iconRes;

    Ingredient(int code, String name) {
        this.code = code;
        this.name = name;
        this.iconRes = Constants.getFoodRes(getMainCode(code), getSubCode(code));
        weight = initWeight;
    }

    /**
     * Integer division keeps only the millions part: 12345678 gives 12000000.
     */
    private int getMainCode(int foodCode) {
        return foodCode / 1000000 * 1000000;
    }

    private int getSubCode(int code) {
        if (code == getMainCode(code)) {
            return code + 1000;//该食品在大类中为没有编号的特殊一项
        } else {
            return (code / 1000) * 1000;// return 00 number
        }
    }
}
