/*
 * Shows saved recipes as expandable cards in a RecyclerView, with one blank row after the last
 * card. Binding a card first asks the recipe to compute its values from the shared stats and item
 * maps, then fills a brief header, a description and three tables: ingredients, categories and
 * selected nutrients. Card buttons pass work back through the Callback. Share captures the card as
 * a bitmap, edit and insight hand over the recipe, and delete goes through one reused confirmation
 * dialog that also removes the recipe from the list passed in. The context for strings and the
 * dialog is taken from the first parent seen in onCreateViewHolder.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.fragment.Constants;
import cyrevex.food.nutrition.view.UserRequirementView;

class MealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so a confirmed delete removes from the caller's list. Its size also
     * decides which position is the blank row.
     */
    private ArrayList<Recipe> mData;
    /**
     * Passed unchanged, along with mItems, to Recipe.calcValues on every bind.
     */
    private SparseArray<HashMap<String, float[]>> mStats;
    /**
     * Food names keyed by item id, read only by getFoodName.
     */
    private SparseArray<String> mNames;
    private SparseArray<HashMap<String, Float>> mItems;
    /**
     * Created lazily on the first delete and reused for later ones.
     */
    private AlertDialog mDelConfirm;
    private Context mContext;
    private Callback mCallback;

    MealAdapter(ArrayList<Recipe> mData,
                SparseArray<HashMap<String, float[]>> mStats,
                SparseArray<HashMap<String, Float>> mItems,
                SparseArray<String> mNames,
                Callback callback) {
        this.mData = mData;
        this.mStats = mStats;
        this.mNames = mNames;
        this.mItems = mItems;
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // setupDesc and showDelConfirm read mContext, and they only run for holders made here,
        // after it has been set.
        if (mContext == null)
            mContext = parent.getContext();
        // View type -1 marks the trailing blank row. An empty list still gets this row.
        if (viewType == -1) {
            View face2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank_item, parent, false);
            return new RecyclerView.ViewHolder(face2) {};
        }
        View face1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_item, parent, false);
        return new MealViewHolder(face1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position equal to mData.size() is the blank row, which is not a MealViewHolder. With
        // 3 recipes, positions 0 to 2 bind and position 3 is skipped.
        if (position != mData.size())
            ((MealViewHolder) holder).setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // One extra row for the blank item, so an empty list still reports 1.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each recipe position gets its own view type, so a holder is only reused at the same
        // position. The blank row has its own type, so a card left by a deletion never serves it.
        return position == mData.size() ? -1 : position;
    }

    class MealViewHolder extends RecyclerView.ViewHolder {
        private View general, details, buttons;
        private ImageView icon;
        private TextView name, brief, desc;
        private ImageButton showMore, share, edit, delete, insight;
        private UserRequirementView statTable, inTable, catTable;
        /**
         * Tracks whether the details panel is visible. It is flipped on each showMore click.
         */
        private boolean showDetails;

        private Recipe mRecipe;

        MealViewHolder(@NonNull View itemView) {
            super(itemView);

            general = itemView.findViewById(R.id.meal_brief);
            icon = itemView.findViewById(R.id.meal_icon);
            name = itemView.findViewById(R.id.meal_name);
            brief = itemView.findViewById(R.id.meal_date);
            showMore = itemView.findViewById(R.id.meal_more);

            details = itemView.findViewById(R.id.meal_details);
            desc = itemView.findViewById(R.id.meal_desc);
            statTable = itemView.findViewById(R.id.meal_stat);
            inTable = itemView.findViewById(R.id.meal_ingredient);
            catTable = itemView.findViewById(R.id.meal_category);

            share = itemView.findViewById(R.id.meal_share_bt);
            edit = itemView.findViewById(R.id.meal_edit_bt);
            delete = itemView.findViewById(R.id.meal_delete_bt);
            insight = itemView.findViewById(R.id.meal_insight_bt);
            buttons = itemView.findViewById(R.id.meal_buttons);

            // Starting from the layout's own visibility makes the first toggle go the right way.
            showDetails = details.getVisibility() == View.VISIBLE;
        }

        void setData(Recipe mRecipe) {
            this.mRecipe = mRecipe;
            // calcValues runs before the setup steps, which read computed values such as
            // getColValue and getDisplayData.
            mRecipe.calcValues(mStats, mItems);
            setupBrief();
            setupDetails();
        }

        private void setupBrief() {
            name.setText(mRecipe.name);
            // An icon of 0 is treated as unset. The default is written back into the recipe, so
            // later binds see it too.
            if (mRecipe.icon == 0)
                mRecipe.icon = R.mipmap.meal_default;
            icon.setImageResource(mRecipe.icon);

            final String weight = Integer.toString(mRecipe.weight) + "g";
            // The cast truncates rather than rounds, so 512.8 is shown as "512kcal".
            final String kcal = Integer.toString((int) mRecipe.getColValue("energy_kcal")) + "kcal";
            // Produces a line such as date, two tabs, "512kcal", two tabs, "300g".
            final String brief = mRecipe.formattedDate + "\t\t" + kcal + "\t\t" + weight;
            MealViewHolder.this.brief.setText(brief);

            general.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header runs the same toggle as the showMore button, so both
                    // share one showDetails flag.
                    showMore.performClick();
                }
            });

            showMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showDetails)
                        details.setVisibility(View.GONE);
                    else
                        details.setVisibility(View.VISIBLE);
                    showDetails = !showDetails;
                }
            });
        }

        private void setupDetails() {
            setupDesc();
            setupTables();
            setupReacts();
        }

        private void setupReacts() {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.showToast();
                    // hide the buttons while the item is captured, then show them again
                    buttons.setVisibility(View.INVISIBLE);
                    // This Handler uses the click thread's looper. The capture runs at 100 ms,
                    // giving the card time to redraw without the buttons, and the restore at 200
                    // ms follows it in the same queue.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap shotBitmap = getScreenshot(itemView);
                            mCallback.share(shotBitmap);
                        }
                    }, 100);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttons.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.edit(mRecipe);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so it stays
                    // correct after earlier rows were removed.
                    int pos = getAdapterPosition();
                    showDelConfirm(pos);
                }
            });

            insight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.insight(mRecipe);
                }
            });
        }

        private void setupTables() {
            setupIngredientsTab();
            setupCategoryTab();
            setupStatisticsTab();
        }

        private void setupStatisticsTab() {
            final HashMap<String, Float> estValues = mRecipe.getDisplayData();
            // Table rows appear in this order. "score" is not looked up through Nutrition.getName
            // and gets a fixed label instead.
            final String[] nutrients = new String[] {
                    "protein", "score",
                    "fat", "sfa_weight",
                    "la_weight", "cho",
                    "dietary_fiber",
            };
            final String[] names = new String[nutrients.length];
            final String[] values = new String[nutrients.length];

            for (int i = 0; i < nutrients.length; i++) {
                String key = nutrients[i];
                if (key.equals("score"))
                    names[i] = "蛋白质评分";
                else
                    names[i] = Nutrition.getName(key);

                // Estimated values are marked with a leading asterisk on their name.
                if (mRecipe.isEstValue(key))
                    names[i] = "*" + names[i];

                Float estValue = estValues.get(key);
                // Formats to one decimal plus the unit, so 12.345 becomes "12.3" followed by the
                // unit's showName. A missing key formats as "null".
                values[i] = String.format("%.1f", estValue) + Nutrition.getUnit(key).showName;
            }

            statTable.setData("部分营养素含量", names, values);
        }

        private void setupCategoryTab() {
            final SparseIntArray categories = mRecipe.getCatStat();
            final int length = categories.size();
            // With no categories, setData is never called and the table keeps whatever the layout
            // gave it.
            if (length == 0)
                return;
            final String[] names = new String[length];
            final String[] weights = new String[length];

            for (int i = 0; i < categories.size(); i++) {
                final int catId = categories.keyAt(i);
                final int weight = categories.get(catId);
                // catId is used as an index into CAT_NAME, so every category id must lie within
                // that array.
                names[i] = Constants.CAT_NAME[catId];
                weights[i] = weight + "g";
            }

            catTable.setData("类别统计", names, weights);
        }

        private void setupIngredientsTab() {
            final SparseIntArray list = mRecipe.list;
            final int length = list.size();
            if (length == 0)
                return;

            final String[] names = new String[length];
            final String[] weights = new String[length];

            for (int i = 0; i < list.size(); i++) {
                // SparseIntArray keeps its keys sorted, so ingredient rows come out in ascending
                // item id order.
                final int itemId = list.keyAt(i);
                final int weight = list.get(itemId);
                names[i] = getFoodName(itemId);
                weights[i] = weight + "g";
            }

            inTable.setData("食材一览", names, weights);
        }

        private void setupDesc() {
            String star = mContext.getString(R.string.meal_star_desc);
            String lackAminoAcids = mRecipe.getLackAminoAcids();
            // An empty string means no amino acids are lacking, and the description is then just
            // the star text.
            if (!lackAminoAcids.equals("")) {
                lackAminoAcids = "* 缺乏氨基酸种类：" + lackAminoAcids;
                star += "\n" + lackAminoAcids;
            }
            desc.setText(star);
        }

        /**
         * Uses the same formatting and asterisk rule as the statistics table, but joins name and
         * value into one "name：value" string.
         */
        private String getValueStr(String nutrient, HashMap<String,Float> estValues) {
            final Float value = estValues.get(nutrient);
            final String valueStr = String.format("%.1f", value) +
                    Nutrition.getUnit(nutrient).showName;
            String name = Nutrition.getName(nutrient);

            if (mRecipe.isEstValue(nutrient))
                name = "*" + name;

            return name + "：" + valueStr;
        }
    }

    private void showDelConfirm(final int pos) {
        // A second tap while the dialog is open is ignored, so it is never shown twice.
        if (mDelConfirm != null && mDelConfirm.isShowing())
            return;
        if (mDelConfirm == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
            builder.setTitle(R.string.dialog_recipe_del_title);
            builder.setMessage(R.string.dialog_meal_del_contents);
            builder.setNegativeButton(R.string.dialog_recipe_del_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDelConfirm = builder.create();
        }

        String delButtonText = mContext.getString(R.string.dialog_recipe_del_confirm);

        // The positive button is set again on every call so its listener captures the current pos.
        // Setting a button with the same id replaces the previous listener.
        mDelConfirm.setButton(
                AlertDialog.BUTTON_POSITIVE,
                delButtonText,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback removes the stored record first. The list removal and
                // notifyItemRemoved then keep the item count in step, and the blank row moves up
                // by one.
                Recipe recipe = mData.get(pos);
                mCallback.delete(recipe);
                mData.remove(pos);
                notifyItemRemoved(pos);
            }
        });
        mDelConfirm.show();
    }

    private Bitmap getScreenshot(View v){
        // The bitmap matches the view's size at 4 bytes per pixel, so a 1080×600 card takes about
        // 2.6 MB.
        Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The background is filled before drawing, so transparent parts of the card get a solid
        // color in the shared image.
        c.drawColor(Color.parseColor("#ffe0f2f1"));
        v.draw(c);
        return b;
    }

    /**
     * Normalizes category-style names. For example, a name ending in "及制品" has that text removed
     * and "类" appended if it is not already there.
     */
    private String getFoodName(int itemId) {
        String foodName = mNames.get(itemId);
        // Ids that are multiples of 1000, such as 3000, get "类" appended unless the name already
        // ends with it or contains "其他".
        if (itemId % 1000 == 0) {
            if (!(foodName.endsWith("类") || foodName.contains("其他")))
                foodName += "类";
        }
        if (foodName.endsWith("及其他")) {
            // replace removes every occurrence of the suffix, not only the trailing one.
            foodName = foodName.replace("及其他", "");
            if (!foodName.endsWith("类"))
                foodName += "类";
        }
        if (foodName.endsWith("及制品")) {
            foodName = foodName.replace("及制品", "");
            if (!foodName.endsWith("类"))
                foodName += "类";
        }
        if (foodName.endsWith("及其制品")) {
            foodName = foodName.replace("及其制品", "");
            if (!foodName.endsWith("类"))
                foodName += "类";
        }
        return foodName;
    }

    /**
     * Implemented by the host. On share, showToast is called before share, and delete is called
     * before the recipe leaves the adapter's list.
     */
    interface Callback {
        void share(Bitmap bitmap);
        void edit(Recipe recipe);
        void delete(Recipe recipe);
        void showToast();
        void insight(Recipe recipe);
    }
}
