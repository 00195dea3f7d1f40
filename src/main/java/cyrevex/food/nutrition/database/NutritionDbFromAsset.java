package cyrevex.food.nutrition.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the shipped database. On first use SQLiteAssetHelper copies
 * assets/databases/nutrition_final.db into the app's databases folder and opens that copy
 * read-write. The file and version are those of NutritionDbHelper, whose schema it holds.
 */
public class NutritionDbFromAsset extends SQLiteAssetHelper {
    private static final String DB_NAME = "nutrition_final.db";
    private static final int DB_VERSION = 2;

    public NutritionDbFromAsset(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
}
