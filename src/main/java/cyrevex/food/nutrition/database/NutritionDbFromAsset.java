package cyrevex.food.nutrition.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the shipped database. On first use SQLiteAssetHelper copies
 * assets/databases/nutrition_final.db into the app's databases folder and opens that copy
 * read-write. The file and version are those of NutritionDbHelper, whose schema it holds.
 */
public class NutritionDbFromAsset extends SQLiteAssetHelper {
    public NutritionDbFromAsset(Context context) {
        super(context, NutritionDbHelper.DB_NAME, null, NutritionDbHelper.DB_VERSION);
    }
}
