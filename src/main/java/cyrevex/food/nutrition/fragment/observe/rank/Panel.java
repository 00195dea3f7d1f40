/*
 * Holds one rank card's source data from a String[][] table, plus its mutable UI state: the
 * selected tag, the fetched result text, and a flag asking for a refetch.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

class Panel {
    String resultStr;
    int prevSelected;
    int currSelected;
    String[] cols;
    String[] names;
    String[] units;
    String tableUri;
    int titleRes;
    boolean changeState;
    /**
     * data[0] holds the table uri and a resource id written as a decimal string. A selection of -1
     * means no tag is chosen yet.
     */
    Panel(String[][] data) {
        resultStr = "";
        prevSelected = -1;
        currSelected = -1;
        changeState = false;
        String[] head = data[0];
        tableUri = head[0];
        titleRes = Integer.parseInt(head[1]);
        cols = data[Projection.colIdx];
        names = data[Projection.nameIdx];
        units = data[Projection.unitIdx];
    }
}
