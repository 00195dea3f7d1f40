/*
 * Supplies the query settings for a food's basic info and formats its category, alias and state as
 * display text.
 */
package cyrevex.food.nutrition.display.item;

import android.content.Context;

import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.reasoning.ItemSheet;

class WorkerBasics {
    private Context mContext;

    WorkerBasics(Context context) {
        mContext = context;
    }


    HashMap<String, String> getParams() {

        // The map mixes query settings (CONTENT_URI, PROJECTION) with one entry for each projected
        // column that gives that column's value type.
        HashMap<String, String> params = new HashMap<>();
        params.put("CONTENT_URI", NutritionContract.InfoEntry.CONTENT_URI.toString());
        params.put("PROJECTION", "name_zh,state,alias");

        params.put("name_zh","string");
        params.put("state","string");
        params.put("alias","string");

        return params;
    }





    String getContents(ItemSheet itemSheet) {
        String text = "";
        //Main and sub category name
        text += (itemSheet.getMainCatName() + " \u2014 " + itemSheet.getSubCatName())+"\n";

        //Alias
        String alias = itemSheet.getAlias();
        // An empty alias skips the line. Otherwise each "_" separator becomes "、", e.g. "a_b"
        // becomes "a、b".
        if (alias.length()>0) {
            alias = alias.replaceAll("_", "\u3001");
            text += mContext.getString(R.string.basics_alias) + alias+"\n";
        }

        //State
        String state = itemSheet.getStateStr();
        // Only exact matches of "fresh", "raw;dried" and "cooked" get their own labels; any other
        // state, including an empty one, shows the dried label. No newline follows the state.
        if (state.equals("fresh")) {
            state = mContext.getString(R.string.display_state_fresh);
        } else if (state.equals("raw;dried"))
            state = mContext.getString(R.string.display_state_raw_dried);
        else if (state.equals("cooked")) {
            state = mContext.getString(R.string.display_state_cooked);
        } else {
            state = mContext.getString(R.string.display_state_dried);
        }
        text += mContext.getString(R.string.basics_state) + state;

        return text;
    }

}
