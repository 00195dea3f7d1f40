/*
 * Creates the SQLite schema for the food tables and the recorders table. SQLiteOpenHelper calls
 * onCreate when the database file has no schema version yet, and onCreate runs one CREATE TABLE
 * per table in sequence, each built from the column constants in NutritionContract. Every table
 * gets an autoincrementing _ID primary key; each food table also gets a NOT NULL integer CODE
 * column, and its other columns are REAL or TEXT and accept null. The tables are created empty; no
 * method here inserts rows.
 */
package cyrevex.food.nutrition.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table-creation methods are private and called only from onCreate.
 */
public class NutritionDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "NutritionDbHelper";

    /**
     * File name in the app's database directory; a different name makes SQLiteOpenHelper create a
     * new database with empty tables instead of opening the existing file.
     */
    static final String DB_NAME = "nutrition_final.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value here
     * triggers onUpgrade, a lower one onDowngrade, which by default throws.
     */
    static final int DB_VERSION = 2;

    /**
     * Records only the name and version; the file is opened or created on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public NutritionDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper wraps this call in a transaction, so if any execSQL below throws, the
        // transaction rolls back and none of these tables remain.
        createItemInfoTable(db);
        createItemBasicsTable(db);
        createItemFatTable(db);
        createItemProteinTable(db);
        createItemVitaminTable(db);
        createItemMineralTable(db);
        createItemCHOTable(db);
        createRecorderTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createItemInfoTable(SQLiteDatabase db) {
        // Builds, for example, CREATE TABLE item_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, code
        // INTEGER NOT NULL, ...); CODE and NAME_ZH are the only NOT NULL columns, the same two
        // keys NutritionProvider.validateInfo requires.
        String create_item_info_table = "CREATE TABLE " + NutritionContract.InfoEntry.TABLE_NAME + " ("
                + NutritionContract.InfoEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.InfoEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.InfoEntry.NAME_ZH + " TEXT NOT NULL, "
                + NutritionContract.InfoEntry.ALIAS + " TEXT, "
                + NutritionContract.InfoEntry.NAME_EN + " TEXT, "
                + NutritionContract.InfoEntry.EN_MAIN + " TEXT, "
                + NutritionContract.InfoEntry.STATE + " TEXT "
                + ");";
        db.execSQL(create_item_info_table);
    }

    private void createItemBasicsTable(SQLiteDatabase db) {
        // The column order here differs from BasicsEntry.PROJECTION_ALL; queries that name their
        // columns are unaffected, and only SELECT * results show this order.
        String create_item_Basics_table = "CREATE TABLE " + NutritionContract.BasicsEntry.TABLE_NAME + " ("
                + NutritionContract.BasicsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.BasicsEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.BasicsEntry.EDIBLE + " REAL, "
                + NutritionContract.BasicsEntry.WATER + " REAL, "
                + NutritionContract.BasicsEntry.CHO + " REAL, "
                + NutritionContract.BasicsEntry.FAT + " REAL, "
                + NutritionContract.BasicsEntry.PROTEIN + " REAL, "
                + NutritionContract.BasicsEntry.ASH + " REAL, "
                + NutritionContract.BasicsEntry.ENERGY_KCAL + " REAL, "
                + NutritionContract.BasicsEntry.ENERGY_KJ + " REAL, "
                + NutritionContract.BasicsEntry.STATE + " TEXT "
                + ");";
        db.execSQL(create_item_Basics_table);
    }

    private void createItemFatTable(SQLiteDatabase db) {
        // Each fatty-acid group gets a REAL percent column and a REAL weight column; FAT is stored
        // here as well as in item_basics.
        String create_item_fat_table = "CREATE TABLE " + NutritionContract.FatEntry.TABLE_NAME + " ("
                + NutritionContract.FatEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.FatEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.FatEntry.FAT + " REAL, "
                + NutritionContract.FatEntry.CHOLESTEROL + " REAL, "
                + NutritionContract.FatEntry.TFA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.TFA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.SFA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.SFA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.MUFA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.MUFA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.PUFA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.PUFA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.LA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.LA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.ALA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.ALA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.AA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.AA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.EPA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.EPA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.DHA_PERCENT + " REAL, "
                + NutritionContract.FatEntry.DHA_WEIGHT + " REAL, "
                + NutritionContract.FatEntry.STATE + " TEXT, "
                + NutritionContract.FatEntry.EXTRA + " TEXT "
                + ");";
        db.execSQL(create_item_fat_table);
    }

    private void createItemProteinTable(SQLiteDatabase db) {
        // SCORE and each base and per-gram column are REAL; STATE and EXTRA are TEXT.
        String create_item_protein_table = "CREATE TABLE " + NutritionContract.ProteinEntry.TABLE_NAME + " ("
                + NutritionContract.ProteinEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.ProteinEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.ProteinEntry.PROTEIN + " REAL, "
                + NutritionContract.ProteinEntry.SCORE + " REAL, "
                + NutritionContract.ProteinEntry.ILE + " REAL, "
                + NutritionContract.ProteinEntry.ILE_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.LEU + " REAL, "
                + NutritionContract.ProteinEntry.LEU_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.LYS + " REAL, "
                + NutritionContract.ProteinEntry.LYS_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.SAA + " REAL, "
                + NutritionContract.ProteinEntry.SAA_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.AAA + " REAL, "
                + NutritionContract.ProteinEntry.AAA_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.THR + " REAL, "
                + NutritionContract.ProteinEntry.THR_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.TRP + " REAL, "
                + NutritionContract.ProteinEntry.TRP_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.VAL + " REAL, "
                + NutritionContract.ProteinEntry.VAL_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.HIS + " REAL, "
                + NutritionContract.ProteinEntry.HIS_PER_GRAM + " REAL, "
                + NutritionContract.ProteinEntry.STATE + " TEXT, "
                + NutritionContract.ProteinEntry.EXTRA + " TEXT "

                + ");";
        db.execSQL(create_item_protein_table);
    }

    private void createItemVitaminTable(SQLiteDatabase db) {
        // The six vitamin columns and TRP are REAL; EXTRA is declared before STATE here, the
        // reverse of the fat, protein and CHO tables.
        String create_item_vitamin_table = "CREATE TABLE " + NutritionContract.VitaminEntry.TABLE_NAME + " ("
                + NutritionContract.VitaminEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.VitaminEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.VitaminEntry.VITAMIN_A + " REAL, "
                + NutritionContract.VitaminEntry.VITAMIN_B1 + " REAL, "
                + NutritionContract.VitaminEntry.VITAMIN_B2 + " REAL, "
                + NutritionContract.VitaminEntry.VITAMIN_B3 + " REAL, "
                + NutritionContract.VitaminEntry.VITAMIN_C + " REAL, "
                + NutritionContract.VitaminEntry.VITAMIN_E + " REAL, "
                + NutritionContract.VitaminEntry.TRP + " REAL, "
                + NutritionContract.VitaminEntry.EXTRA + " TEXT, "
                + NutritionContract.VitaminEntry.STATE + " TEXT "
                + ");";
        db.execSQL(create_item_vitamin_table);
    }

    private void createItemMineralTable(SQLiteDatabase db) {
        // Eleven REAL columns from ASH to CU, then STATE.
        String create_item_mineral_table = "CREATE TABLE " + NutritionContract.MineralEntry.TABLE_NAME + " ("
                + NutritionContract.MineralEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.MineralEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.MineralEntry.ASH + " REAL, "
                + NutritionContract.MineralEntry.CA + " REAL, "
                + NutritionContract.MineralEntry.NA + " REAL, "
                + NutritionContract.MineralEntry.MG + " REAL, "
                + NutritionContract.MineralEntry.K + " REAL, "
                + NutritionContract.MineralEntry.P + " REAL, "
                + NutritionContract.MineralEntry.FE + " REAL, "
                + NutritionContract.MineralEntry.MN + " REAL, "
                + NutritionContract.MineralEntry.ZN + " REAL, "
                + NutritionContract.MineralEntry.SE + " REAL, "
                + NutritionContract.MineralEntry.CU + " REAL, "
                + NutritionContract.MineralEntry.STATE + " TEXT "
                + ");";
        db.execSQL(create_item_mineral_table);
    }

    private void createItemCHOTable(SQLiteDatabase db) {
        // FIBER's SQL name is dietary_fiber, so that is the column this statement creates.
        String create_item_cho_table = "CREATE TABLE " + NutritionContract.CHOEntry.TABLE_NAME + " ("
                + NutritionContract.CHOEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.CHOEntry.CODE + " INTEGER NOT NULL, "
                + NutritionContract.CHOEntry.CHO + " REAL, "
                + NutritionContract.CHOEntry.FIBER + " REAL, "
                + NutritionContract.CHOEntry.GI + " REAL, "
                + NutritionContract.CHOEntry.STATE + " TEXT, "
                + NutritionContract.CHOEntry.EXTRA + " TEXT "
                + ");";
        db.execSQL(create_item_cho_table);
    }

    private void createRecorderTable(SQLiteDatabase db) {
        // DATE and ICON are declared REAL, so SQLite's type affinity stores numeric-looking text
        // in them as numbers, while other text stays text.
        String create_recorder_table = "CREATE TABLE " + NutritionContract.RecorderEntry.TABLE_NAME + " ("
                + NutritionContract.RecorderEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + NutritionContract.RecorderEntry.DATE + " REAL, "
                + NutritionContract.RecorderEntry.ICON + " REAL, "
                + NutritionContract.RecorderEntry.NAME + " TEXT, "
                + NutritionContract.RecorderEntry.CONTENT + " TEXT "
                + ");";
        db.execSQL(create_recorder_table);
    }
}
