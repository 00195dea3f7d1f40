/*
 * Shows foods ranked by one nutrient column read from a content provider, and lets the user filter
 * by food state, switch amino acids between total and per gram of protein, open explanation
 * dialogs, and share an image of the ranking. onCreate reads the table URI, column, title, unit
 * and state from the intent extras and starts the first fetch, and onPostResume then builds the
 * state chooser, title, floating buttons and the list's layout manager once. Each fetch empties
 * the current adapter and runs a Retriever, which loads names and categories, reads and scales the
 * column values, sorts them and hands the list to setupViews as a new RankAdapter. Sharing passes
 * a storage permission check, renders the header row and up to 30 rows to bitmaps, stacks them and
 * sends the image through a chooser.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import io.github.muddz.styleabletoast.StyleableToast;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.NutritionContract;
import cyrevex.food.nutrition.display.item.DisplayActivity;
import cyrevex.food.nutrition.fragment.nutrition.TagTextView;
import cyrevex.food.nutrition.requirement.AminoAcidData;
import cyrevex.food.nutrition.requirement.DialogRequirement;
import cyrevex.food.nutrition.requirement.DialogTextRequirement;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.VitaminReq;
import cyrevex.food.nutrition.view.ChoiceView;
import cyrevex.food.nutrition.view.TableData;

/**
 * Activity for one ranking; it also implements RankCallback so the adapter can open a food's
 * detail screen through showDetails.
 */
public class RankDetailActivity extends AppCompatActivity implements RankCallback {

    private static final String TAG = "RankDetailActivity";

    /**
     * All four come from the intent extras in onCreate, and mColName drives every column-specific
     * choice below: projection, scaling, which buttons appear and which dialog explains the
     * amount.
     */
    private String mTableUri, mColName, mTitle, mUnit;

    private RecyclerView mRankList;
    private View mLoading;
    /**
     * True until the first onPostResume has run its one-time setup; each setup method also keeps
     * its own done flag.
     */
    private boolean init = true;
    private boolean titleDone = false;
    /**
     * Read when a Retriever is built, so a toggle only affects fetches started after it.
     */
    private boolean perGram = false;
    private boolean fabDone = false;
    private final int PERMISSION_EXTERNAL_STORAGE = 101;


    private boolean stateDone = false;
    /**
     * mState holds a position from the rank_states chooser, and getState maps it to the state
     * value used in the query; Bundle.getInt yields 0 when the extra is absent, which is
     * STATE_ALL.
     */
    private final int STATE_FRESH = 1, STATE_RAW_DRIED = 2, STATE_DRIED = 3, STATE_COOKED = 4, STATE_ALL = 0;
    private int mState = STATE_ALL;

    /**
     * Any failure while reading extras or inflating the layout, such as a null extras bundle, is
     * logged and the activity closes rather than showing a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getIntent().getExtras();
            mTableUri = bundle.getString("cyrevex.food.nutrition.rank_uri");
            mColName = bundle.getString("ont3road.food.nutrition.rank.col");
            mTitle = bundle.getString("cyrevex.food.nutrition.rank.title");
            mUnit = bundle.getString("cyrevex.food.nutrition.rank.unit");
            mState = bundle.getInt("cyrevex.food.nutrition.rank.state");
            setContentView(R.layout.rank_activity);
            fetch();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            finish();
        }
    }

    /**
     * Runs its setup only on the first resume, which assigns mRankList and its vertical layout
     * manager; setupViews depends on mRankList being assigned before it can attach an adapter.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!init) return;
        setupStates();
        setupTitle();
        setupFabs();
        mRankList = findViewById(R.id.rank_list);
        mRankList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        init = false;
    }

    /**
     * The per-gram switch is shown only when ranking an amino acid column of the protein table,
     * since only then does Retriever divide by the protein column. Each tap flips perGram, updates
     * the label and starts a new fetch.
     */
    private void setupTitle() {
        if (titleDone) return;
        TextView title = findViewById(R.id.rank_title);
        title.setText(mTitle);
        if (mTableUri.equals(NutritionContract.ProteinEntry.CONTENT_URI.toString()) && isAminoAcid()) {
            TagTextView perGramView = findViewById(R.id.rank_per_gram);
            perGramView.setVisibility(View.VISIBLE);
            perGramView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    perGram = !perGram;//toggle
                    int perGramTextResId = perGram ? R.string.rank_per_gram : R.string.rank_total;
                    perGramView.setText(perGramTextResId);
                    toastChange();
                    fetch();
                }
            });
        }
        titleDone = true;
    }

    /**
     * Chooses the message from the new perGram value, so it must run after the toggle.
     */
    private void toastChange() {
        int resId = perGram ? R.string.toast_rank_change_to_aa_per_gram :
                R.string.toast_rank_change_to_aa_total;
        String message = getString(resId);
        StyleableToast.makeText(getBaseContext(), message, R.style.Toast).show();
    }

    /**
     * A new Retriever is started on every call, carrying the current perGram flag and the state
     * string from getState, which is null when all states are shown.
     */
    private void fetch() {
        // On the first call from onCreate, mRankList is not assigned yet, so this path is expected
        // to throw and is only logged. The layout has no loading view, so mLoading stays null.
        try {
            if (mLoading != null) mLoading.setVisibility(View.VISIBLE);
            ((RankAdapter) mRankList.getAdapter()).clearData();
        } catch (Exception e) {
            Log.e("rank fine", "it is a ok exception");
        }
        Retriever retriever = new Retriever(this, perGram);
        retriever.execute(mTableUri, mColName, getState());
    }

    /**
     * The nine column names treated as amino acids; the nested Retriever keeps an identical list,
     * so both need changing together.
     */
    private boolean isAminoAcid() {
        return mColName.equals("ile") || mColName.equals("leu") || mColName.equals("lys") ||
                mColName.equals("saa") || mColName.equals("aaa") || mColName.equals("thr") ||
                mColName.equals("trp") || mColName.equals("val") || mColName.equals("his");
    }

    /**
     * Each completed fetch replaces the adapter outright instead of updating the old one.
     */
    private void setupViews(ArrayList<RankItem> result) {
        RankAdapter adapter = new RankAdapter(result, mUnit, this);
        mRankList.setAdapter(adapter);
    }


    /**
     * Wires the floating action menu once. The amino acid explain button is made visible only for
     * amino acid columns, and the amount button opens the text dialog for dietary fiber and
     * cholesterol, the table dialog for other columns, and is hidden for the columns excluded by
     * showScaleFab.
     */
    private void setupFabs() {
        if (fabDone) return;
        final FloatingActionMenu menu = findViewById(R.id.fab_item_menu);
        FloatingActionButton share = findViewById(R.id.fab_item_share);
        FloatingActionButton explain = findViewById(R.id.fab_item_explain);
        FloatingActionButton explainAmount = findViewById(R.id.fab_item_scale);
        if (isAminoAcid()) {
            explain.setVisibility(View.VISIBLE);
            explain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    explainAminoAcid();
                }
            });
        }

        if (showScaleFab()) {
            if (showTextScaleTable()) {
                explainAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.close(false);
                        explainAmountInText();
                    }
                });
            } else {
                explainAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        explainAmount();
                    }
                });
            }
        } else {
            explainAmount.setVisibility(View.GONE);
        }
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.close(true);
                checkPermissions();
            }
        });
        FloatingActionButton back = findViewById(R.id.fab_item_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fabDone = true;
    }

    /**
     * False for score, aa, mufa, pufa and gi, which hides the amount button for those columns.
     */
    private boolean showScaleFab() {
        return !(mColName.equals("score") ||
                mColName.equals("aa") || mColName.equals("mufa") ||
                mColName.equals("pufa") || mColName.equals("gi"));
    }

    /**
     * These two columns get a text explanation; getScaleContents has text for exactly these two.
     */
    private boolean showTextScaleTable() {
        return mColName.equals("dietary_fiber") ||
                mColName.equals("cholesterol");
    }

    /**
     * Needs the title to contain the " — " separator, otherwise params[1] does not exist. For "A —
     * B\t\t排行榜" it returns B followed by the suffix; when the second part is "总量", the first part
     * A is used instead.
     */
    private String getScaleTitle() {
        String alias = mTitle.replace("\t\t排行榜", "");
        String[] params = alias.split(" — ");
        String tail = params[1].equals("总量") ? params[0] : params[1];
        return tail + " 摄入量说明";
    }

    /**
     * Returns an empty string for other columns, which explainAmountInText never passes because it
     * is only wired when showTextScaleTable is true.
     */
    private String getScaleContents() {
        if (mColName.equals("cholesterol")) {
            return getString(R.string.scale_lipid_cholesterol);
        } else if (mColName.equals("dietary_fiber")) {
            return getString(R.string.scale_cho_fiber);
        }
        return "";
    }

    /**
     * Each explanation dialog is added to the back stack, so back closes the dialog before the
     * activity.
     */
    private void explainAminoAcid() {
        DialogRankExplain fragment = new DialogRankExplain();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        fragment.show(ft, "amino acid explain");
    }

    /**
     * 需要注意，此处所有营养都是既定的
     */
    private void explainAmount() {
        //for protein of idea protein proportion function
        if (mColName.equals("protein")) {
            DialogProtein fragment = new DialogProtein();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            fragment.show(ft, "requirement");
        } else {
            // May be null when no requirement source knows the column; DialogRequirement receives
            // it as is.
            TableData table = getTableData();
            String title = getScaleTitle();
            DialogRequirement fragment = new DialogRequirement();
            fragment.setData(table, title, mColName);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            fragment.show(ft, "requirement");
        }
    }

    private void explainAmountInText() {
        String title = getScaleTitle();
        String contents = getScaleContents();
        DialogTextRequirement fragment = new DialogTextRequirement();
        fragment.setData(title, contents);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        fragment.show(ft, "requirement");
    }

    /**
     * Tries the sources in a fixed order and returns the first that matches: vitamin requirements,
     * then element requirements, then a TableData built from the column name, then amino acid
     * titles and values, and null if none match.
     */
    private TableData getTableData() {
        VitaminReq vita = VitaminReq.getVitaminByName(mColName);
        if (vita != null) {
            return new TableData(vita);
        }

        ElementReq elem = ElementReq.getElementByName(mColName);
        if (elem != null) {
            return new TableData(elem);
        }

        TableData data = new TableData(mColName);
        if (!data.isNull()) {
            return data;
        }

        String[][] proteinTitles = AminoAcidData.getAminoAcidTitles(mColName);
        String[][] proteinValues = AminoAcidData.getAminoAcidValues(mColName);
        data = new TableData(proteinTitles, proteinValues);
        if (!data.isNull()) {
            return data;
        }
        return null;
    }

    /**
     * Both read and write storage must be granted; if either is missing the explanation dialog
     * runs first, and only its accept button leads to the system request.
     */
    private void checkPermissions() {
        int hasWritePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        //先判断有没有权限 ，没有就在这里进行权限的申请
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED ||
                hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            //没有权限
            showExplainDialog();
        } else {
            shareTo();
        }
    }

    /**
     * The request code is matched in onRequestPermissionsResult; write is listed first, so it sits
     * at index 0 of the results.
     */
    private void requirePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_EXTERNAL_STORAGE);
    }

    /**
     * Declining only dismisses the dialog, ending the share flow with no request made.
     */
    void showExplainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("为什么需要读写外部存储权限");
        builder.setMessage("分享功能将整个界面生成一张图片，这张图片需要暂存于手机外部存储中，然后分享至其他应用。\n\n" +
                "如果您想继续分享，选择「同意」，将会显示权限申请的对话框。\n\n" +
                "您也可以选择「拒绝」，分享流程至此结束。");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requirePermission();
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Only grantResults[0], the write permission, decides whether sharing continues; an empty
     * result array, as when the request is interrupted, counts as denied and shows the explanation
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareTo();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this, R.style.DialogTheme);
                    builder.setTitle(R.string.dialog_permission_title);
                    builder.setMessage(R.string.dialog_permission_contents);
                    builder.setPositiveButton(R.string.dialog_permission_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
                break;

            default:
                break;
        }
    }

    private void shareTo() {
        String message = getString(R.string.toast_wait_share);
        StyleableToast.makeText(getBaseContext(), message, R.style.Toast).show();
        View firstRow = findViewById(R.id.rank_first_row);
        Bitmap firstRowBitmap = null, top30Bitmap = null, combineBitmap = null;
        try {
            firstRowBitmap = getScreenshot(firstRow);
            top30Bitmap = getTop30();
            combineBitmap = combineBitmaps(new Bitmap[]{firstRowBitmap, top30Bitmap});
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "来自「食物书」的排行信息");
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(this, combineBitmap));
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, "分享排行信息至..."));
        } catch (Exception e) {
            if (combineBitmap != null) combineBitmap.recycle();
            if (firstRowBitmap != null) firstRowBitmap.recycle();
            if (top30Bitmap != null) top30Bitmap.recycle();
            Log.e(TAG, "There's something wrong when create share intent...");
            Log.e(TAG, e.getMessage());
            StyleableToast.makeText(this,
                    getString(R.string.toast_share_failed),
                    R.style.Toast).show();
        }
    }

    /**
     * The bitmap is written to the shared image collection through MediaStore.insertImage, and the
     * returned content URI string is parsed for the share intent.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "food_rank", null);
        return Uri.parse(path);
    }

    /**
     * Draws the view at its current width and height onto a bitmap filled with a background color
     * first, so transparent parts of the view come out on that color; a view with zero width or
     * height cannot be captured this way.
     */
    private Bitmap getScreenshot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.parseColor("#fffbffff"));
        v.draw(c);
        return b;
    }

    /**
     * Stacks the bitmaps top to bottom at x 0 on a canvas as wide as the first one; for heights
     * 120 and 3000 the result is 3120 high and the second is drawn at y 120.
     */
    private Bitmap combineBitmaps(Bitmap[] bitmaps) {
        int totalHeight = 0;
        for (Bitmap bitmap : bitmaps) {
            totalHeight += bitmap.getHeight();
        }
        Bitmap combine = Bitmap.createBitmap(bitmaps[0].getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combine);
        int topPadding = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, 0, topPadding, null);
            topPadding += bitmap.getHeight();
        }
        canvas.save();
        canvas.restore();
        return combine;
    }

    /**
     * Renders rows off screen: each row gets a fresh view holder parented to the list, is bound to
     * its position, measured at the list's exact width with unspecified height, and laid out so it
     * can draw. With 50 items count becomes 30, and with 10 items it becomes 9.
     */
    private Bitmap getTop30() {
        Bitmap bitmap = null;
        int count = mRankList.getAdapter().getItemCount();
        count = count > 30 ? 30 : (count - 1);
        int measuredHeight = 0;
        RankAdapter adapter = (RankAdapter) mRankList.getAdapter();
        // Rows are bound only after collapseAll has been called on the adapter.
        adapter.collapseAll();
        for (int i = 0; i < count; i++) {
            RankAdapter.RankViewHolder holder = adapter.createViewHolder(mRankList, 0);
            adapter.onBindViewHolder(holder, i);

            holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            mRankList.getWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(),
                    holder.itemView.getMeasuredHeight());

            if (i == 0) {//首次生成
                // The target height is the first row's measured height times count, and each later
                // row is drawn at the running sum of the heights before it.
                bitmap = Bitmap.createBitmap(mRankList.getWidth(), holder.itemView.getMeasuredHeight() * count, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.parseColor("#fffbffff"));
                Paint paint = new Paint();
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                canvas.drawBitmap(drawingCache, 0, measuredHeight, paint);
                holder.itemView.setDrawingCacheEnabled(false);
                holder.itemView.destroyDrawingCache();

                measuredHeight += holder.itemView.getMeasuredHeight();
            } else {
                // Later rows use getScreenshot, and each temporary bitmap is recycled once copied
                // into the combined one.
                Bitmap viewBitmap = getScreenshot(holder.itemView);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(viewBitmap, 0f, measuredHeight, new Paint());
                measuredHeight += holder.itemView.getMeasuredHeight();
                viewBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Sets up the state chooser once with the current mState as the checked position; a click
     * passes that position and its label to changeState.
     */
    private void setupStates() {
        if (stateDone) return;
        final ChoiceView states = findViewById(R.id.rank_states);
        final String[] fields = getResources().getStringArray(R.array.rank_states);
        states.setParams(fields, true, mState, ChoiceView.Style.FILL);
        states.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = states.getCheckedPos();
                String toast = fields[pos];
                changeState(pos, toast);
            }
        });
        stateDone = true;
    }

    /**
     * Ignores a click on the state already shown; otherwise it stores the new position, shows a
     * toast with the label and refetches.
     */
    private void changeState(int state, String toast) {
        if (state == mState) return;
        mState = state;
        String msg = String.format(getString(R.string.toast_rank_state), toast);
        StyleableToast.makeText(
                getBaseContext(), msg,
                R.style.Toast).show();
        fetch();
    }

    /**
     * STATE_RAW_DRIED maps to the single string "raw;dried", which is bound as one argument to the
     * state=? selection, so it matches that exact stored value.
     */
    private String getState() {
        switch (mState) {
            case STATE_ALL:
                return null;
            case STATE_FRESH:
                return "fresh";
            case STATE_RAW_DRIED:
                return "raw;dried";
            case STATE_DRIED:
                return "dried";
            case STATE_COOKED:
                return "cooked";
            default:
                return null;
        }
    }

    /**
     * Opens the detail screen for the food code of a tapped row.
     */
    @Override
    public void showDetails(int code) {
        Intent intent = new Intent(this, DisplayActivity.class);
        intent.putExtra("cyrevex.food.nutrition.code", code);
        startActivity(intent);
    }


    /**
     * Loads one ranking off the main thread. It holds the activity only weakly, so a closed
     * activity is not kept alive, and every field is filled in doInBackground before onPostExecute
     * reads mResult.
     */
    private static class Retriever extends AsyncTask<String, Void, Integer> {

        private final int ERR = -1, OK = 1;
        private boolean isPerGram = false;
        private WeakReference<RankDetailActivity> mContextRef;
        private final String CODE = "code", NAME_ZH = "name_zh", STATE = "state", ALIAS = "alias";
        /**
         * Lookup tables keyed by food code: main categories, sub categories, aliases and item
         * names, all filled by getNames before getData reads them.
         */
        private SparseArray<String> mMain, mSub, mAlias, mItemNames;
        private ArrayList<RankItem> mResult;
        private String mColName;
        private Uri mTableUri;
        private String mState;

        Retriever(RankDetailActivity context, boolean isPerGram) {
            mContextRef = new WeakReference<>(context);
            this.isPerGram = isPerGram;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                mTableUri = Uri.parse(strings[0]);
                mColName = strings[1];
                mState = strings[2];
                mMain = new SparseArray<>();
                mSub = new SparseArray<>();
                mAlias = new SparseArray<>();
                mItemNames = new SparseArray<>();
                getNames();
                mResult = new ArrayList<>();
                getData();
                // Ordering comes from RankItem's natural order, which must be defined for this
                // sort.
                Collections.sort(mResult);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // Any failure, including a cleared activity reference, ends here, and the list
                // that fetch emptied stays empty.
                return ERR;
            }
            return OK;
        }

        /**
         * Results are delivered only when the activity still exists, is not finishing and the task
         * reported OK; otherwise they are dropped.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            RankDetailActivity context = mContextRef.get();
            if (context != null && !context.isFinishing()) {
                if (integer == OK) {
                    context.setupViews(mResult);
                }
            }
        }

        /**
         * The projection always has code, the ranked column and state. The fat table adds
         * tfa_weight, and the protein table adds protein only in per-gram amino acid mode;
         * getColumnIndex returns -1 for columns not projected, which keeps the later scaling steps
         * off.
         */
        private void getData() {
            RankDetailActivity context = mContextRef.get();
            String[] projection = new String[]{
                    CODE,
                    mColName,
                    STATE
            };
            if (mTableUri.equals(NutritionContract.FatEntry.CONTENT_URI)) {
                projection = new String[]{
                        CODE,
                        mColName,
                        "tfa_weight",
                        STATE
                };
            } else if (mTableUri.equals(NutritionContract.ProteinEntry.CONTENT_URI) && isPerGram && isAminoAcid()) {
                projection = new String[]{
                        CODE,
                        mColName,
                        "protein",
                        STATE
                };
            }
            // With no state filter both selection and its arguments are null, so every row is
            // read.
            String selection = STATE + "=?";
            String[] selectionArgs = null;
            if (mState != null) {
                selectionArgs = new String[]{mState};
            } else {
                selection = null;
            }
            Cursor cursor = context.getContentResolver().query(mTableUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                // An empty cursor skips the loop and gives an empty list.
                if (cursor.moveToFirst()) do {
                    int codeIndex = cursor.getColumnIndex(CODE);
                    int stateIndex = cursor.getColumnIndex(STATE);
                    int colIndex = cursor.getColumnIndex(mColName);
                    int tfaIndex = cursor.getColumnIndex("tfa_weight");
                    int proteinIndex = cursor.getColumnIndex("protein");
                    int code = cursor.getInt(codeIndex);
                    // For code 12034005 the main code is 12000000 and the sub code 12034000; rows
                    // whose sub category is missing from mSub are skipped.
                    int mainCode = getMainCode(code);
                    int subCode = getSubCode(code);
                    String mainCategory = mMain.get(mainCode);
                    String subCategory = mSub.get(subCode);
                    if (subCategory == null) continue;
                    String name = mItemNames.get(code);
                    String state = cursor.getString(stateIndex);
                    String alias = mAlias.get(code);
                    alias = alias == null ? "" : alias;
                    float amount = cursor.getFloat(colIndex);
                    if (proteinIndex != -1 && isAminoAcid() && isPerGram) {
                        // Per-gram mode divides the amino acid amount by the row's protein amount.
                        amount = amount / cursor.getFloat(proteinIndex);
                    }
                    if (tfaIndex != -1 && isFA()) {//脂肪酸类为tfa,其他类为总量
                        // Fatty acid values are treated as percentages of tfa_weight, so 20 with a
                        // tfa_weight of 5 becomes 1.
                        amount = amount / 100 * cursor.getFloat(tfaIndex);
                    }
                    if (shouldAmplify(mColName)) {//amplify
                        amount = amount * 1000;
                    }
                    // Drops zero, negative and NaN amounts, since NaN fails the greater-than test;
                    // a 0 divided by 0 in per-gram mode gives NaN and is skipped here.
                    if (!(amount > 0f)) continue;
                    RankItem ri = new RankItem(code, name, mainCategory, subCategory, state, alias, amount);
                    mResult.add(ri);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Reads every row of the info table once and sorts codes into the lookup tables: 5000000
         * is a main category, 5003000 a sub category and 5003017 an item. An alias is stored for
         * any code whose alias is not null.
         */
        private void getNames() {
            RankDetailActivity context = mContextRef.get();
            Uri uri = NutritionContract.InfoEntry.CONTENT_URI;
            String[] projection = new String[]{
                    CODE,
                    NAME_ZH,
                    ALIAS
            };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int codeIndex = cursor.getColumnIndex(CODE);
                int nameIndex = cursor.getColumnIndex(NAME_ZH);
                int aliasIndex = cursor.getColumnIndex(ALIAS);
                do {
                    int code = cursor.getInt(codeIndex);
                    if (isCategory(code)) {//is category
                        String name = cursor.getString(nameIndex);
                        if (isMain(code)) {
                            mMain.put(code, name);
                        } else if (isSub(code)) {
                            mSub.put(code, name);
                        }
                    } else {//is item
                        String name = cursor.getString(nameIndex);
                        mItemNames.put(code, name);
                    }
                    String alias = cursor.getString(aliasIndex);
                    if (alias != null) {
                        mAlias.put(code, alias);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        /**
         * Codes that are multiples of 1000 are categories; multiples of 1000000 are also main
         * categories.
         */
        private boolean isCategory(int code) {
            return code % 1000 == 0;
        }

        private boolean isMain(int code) {
            return code % 1000000 == 0;
        }

        private boolean isSub(int code) {
            return !isMain(code) && code % 1000 == 0;
        }

        private int getMainCode(int code) {
            return code / 1000000 * 1000000;
        }

        private int getSubCode(int code) {
            return code / 1000 * 1000;
        }

        /**
         * These four columns are multiplied by 1000 after any other scaling.
         */
        private boolean shouldAmplify(String colName) {
            return colName.equals("aa") || colName.equals("epa") || colName.equals("dha") || colName.equals("vitamin_b1");
        }

        private boolean isFA() {
            return (mColName.equals("sfa") || mColName.equals("mufa") || mColName.equals("pufa") ||
                    mColName.equals("ala") || mColName.equals("la") || mColName.equals("aa") ||
                    mColName.equals("epa") || mColName.equals("dha"));
        }

        private boolean isAminoAcid() {
            return mColName.equals("ile") || mColName.equals("leu") || mColName.equals("lys") ||
                    mColName.equals("saa") || mColName.equals("aaa") || mColName.equals("thr") ||
                    mColName.equals("trp") || mColName.equals("val") || mColName.equals("his");
        }
    }
}
