/*
 * Units for nutrient amounts, each with a display label and a scale where UG is 1, MG 1000 and G
 * 1000000, while NONE and KCAL hold -1. getSmaller and getBigger step along G, MG, UG using their
 * argument, and give NONE past either end.
 */
package cyrevex.food.nutrition.requirement;

public enum Unit {

    NONE("", -1),
    KCAL("kcal", -1),
    G("g", 1000 * 1000),
    MG("mg", 1000),
    UG("μg", 1);

    Unit(String name, int amount) {
        this.showName = name;
        this.amount = amount;
    }

    public Unit getSmaller(Unit unit) {

        switch (unit) {

            case G:
                return MG;
            case MG:
                return UG;
        }

        return NONE;
    }

    public Unit getBigger(Unit unit) {

        switch (unit) {

            case MG:
                return G;
            case UG:
                return MG;
        }

        return NONE;
    }


    public String showName;
    public int amount;

}
