/*
 * Shows the nutrition details of one food whose code arrives in the launching intent. Each resume
 * polls the shared DataHelper every 100 ms on the main thread until its data is settled, then
 * builds an ItemSheet and fills each section from it. Every section has a worker that keeps its
 * display level and turns the sheet into text and chart data. A level dialog reports back through
 * changeTo, which rebuilds only that section at the new level. Sharing checks storage permissions,
 * may explain them first, then saves a screenshot of the content layout to the media store and
 * sends it through a chooser.
 */
package cyrevex.food.nutrition.display.item;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.ByteArrayOutputStream;

import me.relex.circleindicator.CircleIndicator;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.display.dog.DogAdapter;
import cyrevex.food.nutrition.display.dog.DogStoryAdapter;
import cyrevex.food.nutrition.display.util.DialogDisplayExplain;
import cyrevex.food.nutrition.display.util.DialogLevelConfig;
import cyrevex.food.nutrition.display.util.LevelChangeCallback;
import cyrevex.food.nutrition.reasoning.ColumnSheet;
import cyrevex.food.nutrition.reasoning.DataHelper;
import cyrevex.food.nutrition.reasoning.DataTable;
import cyrevex.food.nutrition.reasoning.ItemSheet;
import cyrevex.food.nutrition.view.BarLikeView;
import cyrevex.food.nutrition.view.PieLikeView;
import cyrevex.food.nutrition.view.RadarView;
import cyrevex.food.nutrition.view.RadarData;

/**
 * @function 对应单个食物的展示详情Activity
 */
public class DisplayActivity extends AppCompatActivity implements LevelChangeCallback {

    private static final String TAG = "DisplayActivity";
    public static final String RESULT_404 = "RESULT NULL";

    public static final String CONTENT_URI = "CONTENT_URI";
    public static final String PROJECTION = "PROJECTION";
    public static final String TABLE_NAME = "TABLE_NAME";
    public static final String CATEGORY = "CATEGORY";

    //条形图、饼图、雷达图默认显示层级
    public final static String CATEGORY_LEVEL = "CATEGORY_LEVEL";
    /**
     * Level names handed to the workers through setLevel; MAIN_LEVEL is the level every leveled
     * section starts with before the user picks another.
     */
    public final static String MAIN_LEVEL = "main";
    public final static String SUB_LEVEL = "sub";
    public final static String TOP_LEVEL = "top";

    //存储类型
    public final static String TYPE_STRING = "string";
    public final static String TYPE_NUMBER = "number";

    public static final String CODE = "code";
    public static final String NAME_ZH = "name_zh";
    public static final String STATE = "state";

    //授权向用户申请写入存储权限
    private final int PERMISSION_EXTERNAL_STORAGE = 101;

    //共享的键值
    public final String PROTEIN_SCORE = "protein.score";

    /**
     * Set only in onCreate, and it decides what onPostResume does. When it is true, the dog layout
     * is shown, mHelper stays null and the polling path never runs.
     */
    private boolean isDog = false;//小彩蛋，仅彩蛋使用
    /**
     * Each worker is created on its section's first setup and then kept, so the level it holds
     * survives later rebuilds; showViews reads those levels back with getLevel.
     */
    private WorkerBasics basicsWorker;
    private WorkerComponent componentWorker;
    private WorkerLipid lipidWorker;
    private WorkerVitamin vitaminWorker;
    private WorkerMineral mineralWorker;
    private WorkerProtein proteinWorker;
    private WorkerCho choWorker;

    /**
     * Shared instance from DataHelper.getInstance, assigned only in the normal (non-dog) branch of
     * onCreate.
     */
    private DataHelper mHelper;
    /**
     * Replaced with a freshly built sheet every time waitData finds the data settled, so each
     * resume shows current data; changeTo reuses whichever sheet is current.
     */
    private ItemSheet mSheets;
    /**
     * The code of the food on screen, read once from the intent and used to build every ItemSheet.
     */
    private int mFoodCode;//当前食物编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields -1, so both an absent code and any negative code lead to
        // finish().
        mFoodCode = getIntent().getIntExtra("cyrevex.food.nutrition.code", -1);
        if (mFoodCode < 0) finish();

        // This one fixed code loads display_my_dog instead of the detail layout, and no DataHelper
        // is fetched for it.
        if (mFoodCode == 8009001) {//我的儿
            isDog = true;
            setContentView(R.layout.display_my_dog);
        } else {
            setContentView(R.layout.activity_display);
            mHelper = DataHelper.getInstance(getApplicationContext());
        }
    }

    /**
     * Sets the water column to 54.4 on the basics row whose code equals the fixed code string; the
     * "?" in the selection is filled from selectionArg and the write goes through the content
     * resolver to the basics content URI.
     */
    private void onceFun() {
        String code = "8001104";

        Uri uri = NutritionContract.BasicsEntry.CONTENT_URI;
        String selection = "code=?";
        String[] selectionArg = {code};

        ContentValues values = new ContentValues();
        values.put("water", 54.4f);

        getContentResolver().update(uri, values, selection, selectionArg);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isDog) {
            CircleIndicator indicator = findViewById(R.id.dog_indicator);
            ViewPager viewPager = findViewById(R.id.dog_pager);
            DogAdapter adapter = new DogAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);

            RecyclerView recyclerView = findViewById(R.id.dog_stories);
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            String[] stories = getResources().getStringArray(R.array.my_love);
            recyclerView.setAdapter(new DogStoryAdapter(stories));
        } else mHandler.post(waitData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPostResume posts the wait again.
        mHandler.removeCallbacks(waitData);
    }

    /**
     * Created without a Looper argument while the activity is being constructed on the main
     * thread, so waitData runs on the UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler();
    //轮询直至数据就绪后再构建数据表并显示布局
    private Runnable waitData = new Runnable() {
        @Override
        public void run() {
            // Polls until the helper is settled. If the data needs about 350 ms, the runnable runs
            // once at once and then at roughly 100, 200 and 300 ms, then builds on the next pass.
            if (mHelper.isSettled()) {
                // buildDataSheet must run right after construction, before showViews lets any
                // worker read the sheets.
                mSheets = new ItemSheet(mFoodCode, mHelper);
                mSheets.buildDataSheet();//通知ItemSheet，当前数据已准备好可以构建数据表
                showViews();
            } else {
                // After a possible failure it asks the helper to fetch again and keeps polling;
                // there is no retry limit, so the loop ends only when data settles or onPause
                // removes it.
                if (mHelper.possibleFailed()) mHelper.fetchAgain();
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /*显示布局：单张表格独立控制*/
    private void showViews() {
        // Basics and carbohydrate have no level setting. The other sections start at MAIN_LEVEL
        // until the user picks a level in a config dialog, and keep that level when rebuilt.
        setupFabs();
        // The basics section has no hide check and is always filled, including the food name.
        setupBasics();
        setupCho();

        // A null worker means this section has not yet been built, so it starts at MAIN_LEVEL;
        // otherwise the level the user last chose is kept.
        setupComponent(componentWorker == null ? MAIN_LEVEL : componentWorker.getLevel());
        setupLipid(lipidWorker == null ? MAIN_LEVEL : lipidWorker.getLevel());
        setupVitamin(vitaminWorker == null ? MAIN_LEVEL : vitaminWorker.getLevel());
        setupMineral(mineralWorker == null ? MAIN_LEVEL : mineralWorker.getLevel());
        setupProtein(proteinWorker == null ? MAIN_LEVEL : proteinWorker.getLevel());
    }

    private void setupFabs() {
        // Final so the share listener below can close the menu.
        final FloatingActionMenu fabs = findViewById(R.id.fab_item_menu);

        FloatingActionButton share = findViewById(R.id.fab_item_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu with animation before the permission check, which may open a
                // dialog or start sharing.
                fabs.close(true);
                checkPermissions();
            }
        });

        FloatingActionButton finish = findViewById(R.id.fab_item_back);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayActivity.this.finish();
            }
        });
    }

    /**
     * The carbohydrate section is hidden when its sheet is flagged to hide or its "cho" value is
     * under 0.1: 0.05 hides it, 0.1 shows it. It has no level, so its config button is always
     * hidden.
     */
    private void setupCho() {//碳水化合物
        if (choWorker == null) choWorker = new WorkerCho(this);
        View choView = findViewById(R.id.display_cho);
        DataTable choSheet = mSheets.choSheet;
        if (choSheet.getShouldHide()) {
            choView.setVisibility(View.GONE);
        } else {
            // Assumes the sheet holds a "cho" entry; the value check reads it directly.
            ColumnSheet choSub = choSheet.getSheets().get("cho");
            if (choSub.getValue() < 0.1) {
                choView.setVisibility(View.GONE);
            } else {
                choWorker.getContents(mSheets);

                TextView contents = choView.findViewById(R.id.cho_contents);
                contents.setText(choWorker.getContents(mSheets));

                ImageButton explain = choView.findViewById(R.id.cho_explain);
                ImageButton config = choView.findViewById(R.id.cho_config);

                explain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        explainCho();
                    }
                });
                config.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every explain and config dialog is shown the same way: a new transaction is added to the
     * back stack, so Back pops the dialog, and DialogFragment.show(ft, tag) adds the dialog and
     * commits that transaction.
     */
    private void explainCho() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.cho);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "cho explain");
    }

    //脂肪酸信息
    private void setupLipid(String level) {
        // The level is stored before the hide check, so a hidden section still remembers what was
        // chosen.
        if (lipidWorker == null) lipidWorker = new WorkerLipid(this);
        lipidWorker.setLevel(level);
        View lipidLayout = findViewById(R.id.display_fat);

        if (mSheets.lipidSheet.getShouldHide()) {
            lipidLayout.setVisibility(View.GONE);
            return;
        }

        TextView contents = lipidLayout.findViewById(R.id.fat_contents);
        contents.setText(lipidWorker.getContents(mSheets));
        TextView comments = lipidLayout.findViewById(R.id.fat_comments);
        String shouldVisible = lipidWorker.getComments(mSheets);
        // An empty comment string hides the comment view; any other text is shown as it is.
        if (shouldVisible.equals("")) comments.setVisibility(View.GONE);
        else comments.setText(shouldVisible);

        BarLikeView barLikeView = lipidLayout.findViewById(R.id.fat_bar);
        // The bar data pairs labels first and values second, the reverse order of the pie data in
        // setupComponent.
        Pair<String[], float[]> barData = lipidWorker.getBarData(mSheets);
        barLikeView.setData(barData.first, barData.second);

        RadarView radarView = lipidLayout.findViewById(R.id.fat_radar);
        RadarData radarData = lipidWorker.getRadarData(mSheets);
        radarView.setData(radarData);

        ImageButton explain = lipidLayout.findViewById(R.id.fat_explain);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainLipid();
            }
        });

        // The category names are copied into a final array for the click listener; each rebuild
        // installs a new listener with the current names.
        final String[] categories = new String[]{mSheets.getMainCatName(), mSheets.getSubCatName()};
        ImageButton config = lipidLayout.findViewById(R.id.fat_config);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configLipid(categories[0], categories[1]);
            }
        });
    }

    private void explainLipid() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.lipid);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "lipid explain");
    }

    /**
     * The name passed to the dialog is the clue that comes back in changeTo, so "item_fat" must
     * match that case label or the level change is ignored.
     */
    private void configLipid(String mainCat, String subCat) {
        DialogLevelConfig dialog = new DialogLevelConfig();
        String name = "item_fat";
        String level = lipidWorker.getLevel();
        dialog.setData(this, name, level, mainCat, subCat);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "lipid config");
    }

    //维生素信息
    private void setupVitamin(String level) {
        // Vitamin, mineral and protein share the radar_* view ids inside their own containers, so
        // each setup looks views up under its container and sets its own title.
        if (vitaminWorker == null) vitaminWorker = new WorkerVitamin(this);
        vitaminWorker.setLevel(level);
        View vitaminView = findViewById(R.id.display_vitamin);

        DataTable vitaminSheet = mSheets.getVitaminSheet();
        if (vitaminSheet.getShouldHide()) {
            vitaminView.setVisibility(View.GONE);
            return;
        }

        TextView title = vitaminView.findViewById(R.id.radar_title);
        title.setText(R.string.vitamin_title);

        TextView contents = vitaminView.findViewById(R.id.radar_contents);
        String contentsString = vitaminWorker.getContents(mSheets);
        contents.setText(contentsString);

        // The extra text view is made visible only when the worker returns non-empty text.
        String others = vitaminWorker.getOthers(mSheets);
        if (!others.equals("")) {
            TextView extra = vitaminView.findViewById(R.id.radar_extra);
            extra.setVisibility(View.VISIBLE);
            extra.setText(others);
        }

        RadarView radarView = vitaminView.findViewById(R.id.radar_chart);
        RadarData vitaminData = vitaminWorker.getRadarData(mSheets);
        radarView.setData(vitaminData);

        ImageButton explain = vitaminView.findViewById(R.id.radar_explain);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainVitamin();
            }
        });

        final String[] categories = new String[]{mSheets.getMainCatName(), mSheets.getSubCatName()};
        ImageButton config = vitaminView.findViewById(R.id.radar_config);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configVitamin(categories[0], categories[1]);
            }
        });
    }

    private void explainVitamin() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.vitamin);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "vitamin explain");
    }

    /**
     * The "item_vitamin" clue is matched in changeTo to rebuild this section.
     */
    private void configVitamin(String mainCat, String subCat) {
        DialogLevelConfig dialog = new DialogLevelConfig();
        String name = "item_vitamin";
        String level = vitaminWorker.getLevel();
        dialog.setData(this, name, level, mainCat, subCat);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "vitamin config");
    }

    //矿物质信息
    private void setupMineral(String level) {
        if (mineralWorker == null) mineralWorker = new WorkerMineral(this);
        mineralWorker.setLevel(level);
        DataTable mineralSheet = mSheets.elementSheet;
        View mineralView = findViewById(R.id.display_mineral);

        if (mineralSheet.getShouldHide()) {
            mineralView.setVisibility(View.GONE);
            return;
        }

        // The mineral section also depends on the basics ash value: any value under 0.05 hides it,
        // so ash 0.03 hides the section and ash 0.2 shows it.
        ColumnSheet ash = mSheets.basicsSheet.getSheets().get("ash");
        float ashValue = ash.getValue();
        float estValue = ash.getEstValue();
        if (ashValue < 0.05f || (ashValue < 0 && estValue == 0)) {
            mineralView.setVisibility(View.GONE);
            return;
        }

        TextView title = mineralView.findViewById(R.id.radar_title);
        title.setText(R.string.mineral_title);

        TextView contents = mineralView.findViewById(R.id.radar_contents);
        String contentsString = mineralWorker.getContents(mSheets);
        contents.setText(contentsString);

        RadarView radarView = mineralView.findViewById(R.id.radar_chart);
        // Minerals use getMineralData rather than getRadarData for their chart.
        RadarData mineralData = mineralWorker.getMineralData(mSheets);
        radarView.setData(mineralData);

        ImageButton explain = mineralView.findViewById(R.id.radar_explain);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainMineral();
            }
        });

        final String[] categories = new String[]{mSheets.getMainCatName(), mSheets.getSubCatName()};
        ImageButton config = mineralView.findViewById(R.id.radar_config);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configMineral(categories[0], categories[1]);
            }
        });
    }

    private void explainMineral() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.mineral);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "mineral explain");
    }

    /**
     * The "item_mineral" clue is matched in changeTo to rebuild this section.
     */
    private void configMineral(String mainCat, String subCat) {
        DialogLevelConfig dialog = new DialogLevelConfig();
        String name = "item_mineral";
        String level = mineralWorker.getLevel();
        dialog.setData(this, name, level, mainCat, subCat);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "mineral config");
    }

    //蛋白质信息
    private void setupProtein(String level) {
        // Unlike the other leveled sections, protein wires its config button before filling text
        // and chart, but still only after the hide check.
        if (proteinWorker == null) proteinWorker = new WorkerProtein(this);
        proteinWorker.setLevel(level);
        View proteinView = findViewById(R.id.display_protein);

        if (mSheets.proteinSheet.getShouldHide()) {
            proteinView.setVisibility(View.GONE);
            return;
        }

        final String[] categories = new String[]{mSheets.getMainCatName(), mSheets.getSubCatName()};
        ImageButton config = proteinView.findViewById(R.id.radar_config);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configProtein(categories[0], categories[1]);
            }
        });

        TextView title = proteinView.findViewById(R.id.radar_title);
        title.setText(R.string.protein_title);

        TextView contents = proteinView.findViewById(R.id.radar_contents);
        contents.setText(proteinWorker.getContents(mSheets));

        TextView comments = proteinView.findViewById(R.id.radar_comments);
        String proteinComments = proteinWorker.getComments(mSheets);
        // The protein comment text is set as it is, with no empty check.
        comments.setText(proteinComments);

        RadarView radarView = proteinView.findViewById(R.id.radar_chart);
        RadarData proteinData = proteinWorker.getProteinData(mSheets);
        radarView.setData(proteinData);

        ImageButton explain = proteinView.findViewById(R.id.radar_explain);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainProtein();
            }
        });
    }

    private void explainProtein() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.proteins);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "protein explain");
    }

    /**
     * The "item_protein" clue is matched in changeTo to rebuild this section.
     */
    private void configProtein(String mainCat, String subCat) {
        DialogLevelConfig dialog = new DialogLevelConfig();
        String name = "item_protein";
        String level = proteinWorker.getLevel();
        dialog.setData(this, name, level, mainCat, subCat);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "protein config");
    }

    //组成成分信息
    private void setupComponent(String level) {
        // The component section hides together with the basics sheet, because its pie chart and
        // text are built from basics values.
        if (componentWorker == null) componentWorker = new WorkerComponent(this);
        componentWorker.setLevel(level);
        View componentView = findViewById(R.id.display_component);

        DataTable basicsSheet = mSheets.basicsSheet;
        if (basicsSheet.getShouldHide()) {
            componentView.setVisibility(View.GONE);
            return;
        }

        PieLikeView pieLikeView = componentView.findViewById(R.id.component_chart);
        // The pie data pairs values first and labels second, the reverse of the lipid bar data
        // pair.
        Pair<float[], String[]> pieData = componentWorker.getPieData(mSheets);
        pieLikeView.setData(pieData.first, pieData.second);

        TextView contents = componentView.findViewById(R.id.component_contents);
        contents.setText(componentWorker.getContents(mSheets));

        final String[] categories = new String[]{mSheets.getMainCatName(), mSheets.getSubCatName()};
        ImageButton config = componentView.findViewById(R.id.component_config);
        config.setOnClickListener(new View.OnClickListener() {//跳转到LevelConfig
            @Override
            public void onClick(View v) {
                configComponent(categories[0], categories[1]);
            }
        });

        ImageButton explain = componentView.findViewById(R.id.component_explain);
        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainsComponent();
            }
        });
    }

    private void explainsComponent() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.component);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "component explain");
    }

    private void configComponent(String mainCat, String subCat) {
        DialogLevelConfig dialog = new DialogLevelConfig();
        // The component section uses the clue "item_basics", and changeTo maps that clue to
        // setupComponent rather than setupBasics.
        String name = "item_basics";
        String level = componentWorker.getLevel();
        dialog.setData(this, name, level, mainCat, subCat);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "component config");
    }

    //基础属性信息
    private void setupBasics() {
        // Basics has no level: the worker is created once and only asked for its contents text.
        if (basicsWorker == null) basicsWorker = new WorkerBasics(this);
        View basicsView = findViewById(R.id.display_basics);

        final TextView foodName = basicsView.findViewById(R.id.basics_food_name);
        TextView contents = basicsView.findViewById(R.id.basics_contents);
        ImageButton explain = basicsView.findViewById(R.id.basics_explain);

        foodName.setText(mSheets.getFoodName());//基础属性是必须显示的
        contents.setText(basicsWorker.getContents(mSheets));

        explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainBasics();
            }
        });
    }

    private void explainBasics() {
        DialogDisplayExplain dialog = new DialogDisplayExplain();
        dialog.setContents(ExplainRes.basics);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        dialog.show(ft, "basics explain");
    }

    /*辅助方法：通过接口回调通知变化*/
    @Override
    public void changeTo(String clue, String level) {
        // Level changes arriving before data is settled are dropped. Otherwise the clue picks one
        // section to rebuild from the current mSheets, and an unknown clue does nothing.
        if (!mHelper.isSettled()) return;
        switch (clue) {
            case "item_basics":
                setupComponent(level);
                break;
            case "item_fat":
                setupLipid(level);
                break;
            case "item_vitamin":
                setupVitamin(level);
                break;
            case "item_mineral":
                setupMineral(level);
                break;
            case "item_protein":
                setupProtein(level);
                break;
        }
    }

    /*辅助方法：截屏并保存图片*/
    private void shareTo() {//分享到其他应用
        // The wait toast appears first because drawing and saving the screenshot happen
        // synchronously on the UI thread.
        String toastContents = getString(R.string.toast_wait_share);
        StyleableToast.makeText(getBaseContext(), toastContents, R.style.Toast).show();

        LinearLayout screenshotView = findViewById(R.id.display_contents);
        Bitmap bitmap = null;
        // Any exception while drawing, saving or starting the chooser ends in the catch block,
        // which frees the bitmap, logs the message and shows the failure toast.
        try {
            bitmap = getScreenshot(screenshotView);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The subject text and chooser title are fixed Chinese strings rather than resources.
            intent.putExtra(Intent.EXTRA_TEXT, "来自「食物书」的食材信息");
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(this, bitmap));
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, "分享食材信息至..."));
        } catch (Exception e) {
            if (bitmap != null) bitmap.recycle();
            Log.e(TAG, "There's something wrong when create share intent...");
            Log.e(TAG, String.valueOf(e.getMessage()));
            String share_failed = getString(R.string.toast_share_failed);
            StyleableToast.makeText(this, share_failed, R.style.Toast).show();
        }
    }

    /*将Bitmap对象转化为情景媒体Uri*/
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap to the media store titled "food_share" and returns its
        // content URI as a string; if it returns null, Uri.parse throws and shareTo's catch shows
        // the failure toast.
        String insertImage = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
                inImage, "food_share", null);
        return Uri.parse(insertImage);
    }

    private Bitmap getScreenshot(View view) {
        // Sized to the view's current layout. A 1080 by 5000 view at 4 bytes per pixel needs about
        // 21.6 MB, and a view not yet measured has zero size, so createBitmap throws, which
        // shareTo catches.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        String backgroundColor = "#fffbffff";
        canvas.drawColor(Color.parseColor(backgroundColor));//填充背景色，防止纯透明背景
        // Drawing the view onto the canvas renders its whole child tree, including parts scrolled
        // off screen, because the bitmap matches the full view rather than the window.
        view.draw(canvas);
        return bitmap;
    }

    /*检查读写外置存储的权限：已授权则直接分享，否则先用对话框解释 */
    private void checkPermissions() {
        // Both write and read storage must already be granted to share at once; if either is
        // missing, the explanation dialog comes first and the system request appears only after
        // the user agrees.
        int writePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission == PackageManager.PERMISSION_GRANTED
                && readPermission == PackageManager.PERMISSION_GRANTED) {
            shareTo();
        } else showExplainDialog();
    }

    private void requirePermission() {
        // Asks for both permissions in one request using PERMISSION_EXTERNAL_STORAGE as the
        // request code, which onRequestPermissionsResult checks before acting.
        ActivityCompat.requestPermissions(
                DisplayActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_EXTERNAL_STORAGE);
    }

    /**
     * Agreeing dismisses this dialog and opens the system permission request; refusing only
     * dismisses it, which ends the share flow.
     */
    void showExplainDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(DisplayActivity.this, R.style.DialogTheme);
        alert.setTitle("为什么需要读写外部存储权限");
        alert.setMessage("分享功能将整个界面生成一张图片，这张图片需要暂存于手机外部存储中，然后分享至其他应用。\n\n如果您想继续分享，选择「同意」，将会显示权限申请的对话框。\n\n您也可以选择「拒绝」，分享流程至此结束。");
        alert.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requirePermission();
            }
        });
        alert.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left to the superclass call above.
        if (requestCode == PERMISSION_EXTERNAL_STORAGE) {
            // Results follow the order of the request, so index 0 is the write permission. An
            // empty result array, as when the request is interrupted, falls through to the denial
            // dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareTo();
            } else {
                // On denial the user sees a dialog whose only button closes it; sharing can be
                // tried again from the menu.
                AlertDialog.Builder alert = new AlertDialog.Builder(DisplayActivity.this, R.style.DialogTheme);
                alert.setTitle(R.string.dialog_permission_title);
                alert.setMessage(R.string.dialog_permission_contents);
                alert.setPositiveButton(R.string.dialog_permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        }
    }
}
