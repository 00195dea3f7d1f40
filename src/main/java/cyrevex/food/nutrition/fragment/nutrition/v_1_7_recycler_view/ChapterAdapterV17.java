/*
 * Binds chapter rows to an expandable list. Each row shows a numbered title and, when expanded, a
 * contents panel holding either a table chart or text with optional images. Tapping the title
 * flips the row's selected flag in the shared data list and rebinds the row, and setData then
 * expands or collapses it from that flag. The optional button either starts in-app payment through
 * the callback, opens a web page, or goes to showDialog. showDialog picks a dialog fragment from
 * the prefix of the button's contents and shows it through the given fragment manager on the back
 * stack.
 */
package cyrevex.food.nutrition.fragment.nutrition.v_1_7_recycler_view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.donate.PurchaseCallback;
import cyrevex.food.nutrition.fragment.nutrition.DialogExtra;
import cyrevex.food.nutrition.fragment.nutrition.DialogMore;
import cyrevex.food.nutrition.requirement.AminoAcidData;
import cyrevex.food.nutrition.requirement.ChoReq;
import cyrevex.food.nutrition.requirement.DialogRequirement;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.VitaminReq;
import cyrevex.food.nutrition.view.TableData;
import cyrevex.food.nutrition.view.TableView;

public class ChapterAdapterV17 extends RecyclerView.Adapter<ChapterAdapterV17.ChapterViewHolder> {

    /**
     * Shared with ChapterFragmentV17, whose moveTo sets selected on an entry and notifies the
     * adapter. Rows are read by index, so entry i is row i.
     */
    List<ChapterDataV17> mData;

    private final FragmentManager mFManager;
    /**
     * Taken from the first parent in onCreateViewHolder. setData's link button and showDialog's
     * fiber string depend on it, which works because a holder is always created before it is
     * bound.
     */
    private Context mContext;
    private final PurchaseCallback mCallback;

    ChapterAdapterV17(List<ChapterDataV17> data, FragmentManager fm, PurchaseCallback activity) {
        mData = data;
        mFManager = fm;
        mCallback = activity;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.v_1_7_nutrition_item, parent, false);
        // viewType here is the row position, because getItemViewType returns it.
        return new ChapterViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        holder.setData(mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText, contentsText;
        private final ImageView arrowIcon;
        private final Button moreButton;
        private final View contentsPanel, bottomBar, leftBar;
        private final FrameLayout chartContainer;
        /**
         * The next two views are only ever made visible by setupRegular, never hidden again. This
         * relies on each holder serving a single position (see getItemViewType).
         */
        private final View helloWorld;
        private final ImageView agent47;

        ChapterViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            View titlePanel = itemView.findViewById(R.id.nutrition_sub_title_panel);
            titleText = titlePanel.findViewById(R.id.nutrition_sub_title_text);
            arrowIcon = titlePanel.findViewById(R.id.nutrition_sub_title_icon);

            contentsPanel = itemView.findViewById(R.id.nutrition_sub_contents_panel);
            contentsText = contentsPanel.findViewById(R.id.nutrition_contents_text);
            moreButton = contentsPanel.findViewById(R.id.nutrition_contents_button);
            chartContainer = contentsPanel.findViewById(R.id.nutrition_chart_container);
            leftBar = itemView.findViewById(R.id.left_bar);
            bottomBar = itemView.findViewById(R.id.bottom_bar);

            helloWorld = contentsPanel.findViewById(R.id.hello_world);
            agent47 = contentsPanel.findViewById(R.id.agent47);
            titlePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the adapter position at click time, so the toggle hits the row
                    // currently shown. notifyItemChanged leads to onBindViewHolder, whose setData
                    // expands or collapses the row from the new flag.
                    int position = getAdapterPosition();
                    mData.get(position).selected = !mData.get(position).selected;
                    notifyItemChanged(position);
                }
            });
        }

        void setData(ChapterDataV17 data, int position) {
            // Numbering is one-based: position 0 with title "Fat" shows "1. Fat".
            String title = (position + 1) + ". " + data.title;
            titleText.setText(title);
            switch (data.viewType) {
                case PROTEIN:
                    setupProtein();
                    break;
                case LIPID:
                    setupLipid();
                    break;
                case CHO:
                    setupCHO();
                    break;
                case REGULAR:
                default:
                    setupRegular(data);
            }

            // Nothing resets the button when hasButton is false. Per-position view types keep
            // another row's button state from reaching this holder.
            if (data.hasButton) {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setText(data.buttonTitle);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title is compared with two exact literals. The first starts payment
                        // through the activity callback, and the second hands a fixed web address
                        // to ACTION_VIEW. Any other title opens a dialog built from the title and
                        // buttonContents.
                        if (data.buttonTitle.equals("两块钱")) {
                            mCallback.startInAppPay();
                        } else if (data.buttonTitle.equals("打开链接")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.huawei.com/consumer/cn/doc/HMSCore-Guides/sdk-data-security-0000001050044906"));
                            mContext.startActivity(intent);
                        } else {
                            // showDialog reads index 1, buttonContents, to choose the dialog;
                            // index 0 is the title.
                            String[] contents = new String[]{data.buttonTitle, data.buttonContents};
                            showDialog(contents);
                        }
                    }
                });
            }

            if (data.selected) {
                expand();
            } else {
                collapse();
            }
        }

        private void setupProtein() {
            chartContainer.setVisibility(View.VISIBLE);
            // The protein table is looked up inside chartContainer as it stands, while the lipid
            // and CHO tables are inflated into it.
            View chart = chartContainer.findViewById(R.id.protein_table);
            ((TableView) chart).setData(new TableData("protein"));
        }

        private void setupLipid() {
            chartContainer.setVisibility(View.VISIBLE);
            // Inflating with chartContainer as root attaches the layout and returns the container,
            // so the tables are found through it. A row bound again keeps the tables it has.
            View tables = chartContainer.findViewById(R.id.table_values) != null ? chartContainer
                    : LayoutInflater.from(mContext).inflate(R.layout.nutrition_lipid, chartContainer);
            TableData data = new TableData("fat");
            ((TableView) tables.findViewById(R.id.table_axis)).setData(data, true);
            ((TableView) tables.findViewById(R.id.table_values)).setData(data, false);
        }

        private void setupCHO() {
            chartContainer.setVisibility(View.VISIBLE);
            // Attached to chartContainer the same way as the lipid tables, and only once.
            View chart = chartContainer.findViewById(R.id.table) != null ? chartContainer
                    : LayoutInflater.from(mContext).inflate(R.layout.nutrition_cho, chartContainer);
            ((TableView) chart.findViewById(R.id.table)).setData(new TableData("cho"));
        }

        private void setupRegular(ChapterDataV17 data) {
            contentsText.setVisibility(View.VISIBLE);
            contentsText.setText(data.contents);
            // Substring matches on the title decide which extra image appears, and both checks can
            // apply to one title.
            if (data.title.contains("v1.7x 更新")) {
                helloWorld.setVisibility(View.VISIBLE);
            }
            if (data.title.contains("捐赠")) {
                agent47.setVisibility(View.VISIBLE);
                // A Handler created here uses the binding thread's looper, the main thread, so the
                // animation starts on the UI thread 100 ms after binding.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // If the drawable is not an AnimationDrawable, the cast throws; a null
                        // drawable makes start() throw. Either way the error is logged and the
                        // image stays still.
                        try {
                            AnimationDrawable anim = (AnimationDrawable) agent47.getDrawable();
                            anim.start();
                        } catch (Exception e) {
                            Log.e("agent 47", e.toString());
                        }
                    }
                };
                handler.postDelayed(runnable, 100);
            }
        }

        private void expand() {
            leftBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            contentsPanel.setVisibility(View.VISIBLE);
            arrowIcon.setImageResource(R.drawable.title_up);
        }

        /**
         * GONE rather than INVISIBLE, so a collapsed row takes up only its title's height.
         */
        private void collapse() {
            leftBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            contentsPanel.setVisibility(View.GONE);
            arrowIcon.setImageResource(R.drawable.title_down);
        }
    }

    /**
     * The id is just the index, so it follows position rather than content.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same row.
     * This is why the setup methods can change visibility without ever undoing it.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * contents[0] is the button title and contents[1] its contents, and the prefix of contents[1]
     * picks the dialog. Every branch begins a transaction on mFManager and adds it to the back
     * stack. DialogFragment.show then commits it, so Back dismisses the dialog.
     */
    private void showDialog(String[] contents) {
        String name = contents[1];
        if (name.startsWith("Extra")) {
            DialogExtra dialogExtra = new DialogExtra();
            dialogExtra.setData(contents);
            FragmentTransaction transaction = mFManager.beginTransaction();
            transaction.addToBackStack(null);
            dialogExtra.show(transaction, "dialog extra");
        } else if (name.startsWith("Requirement")) {
            // Example: Requirement_brain becomes brain. Only the first occurrence is removed.
            name = name.replaceFirst("Requirement_", "");
            if (name.equals("dietary_fiber")) {
                // dietary_fiber gets a text dialog with a fixed title and a string resource
                // instead of a table.
                String[] title = new String[]{"膳食纤维 摄入量说明", mContext.getString(R.string.cho_fiber_explain)};
                DialogMore dialogMore = new DialogMore();
                dialogMore.setContents(title);
                FragmentTransaction transaction = mFManager.beginTransaction();
                transaction.addToBackStack(null);
                dialogMore.show(transaction, "dialog more");
            } else {
                setupRequirementDialog(name);
            }
        } else {
            DialogMore dialogMore = new DialogMore();
            dialogMore.setContents(contents);
            FragmentTransaction transaction = mFManager.beginTransaction();
            transaction.addToBackStack(null);
            dialogMore.show(transaction, "dialog more");
        }
    }

    /**
     * Builds a table for the requirement name and shows a dialog only when a table was found. For
     * an unmatched name data stays null and nothing appears.
     */
    private void setupRequirementDialog(String name) {
        TableData data = null;
        String title = null;
        if (name.equals("brain")) {
            String[][] titles = ChoReq.getGlucoseTitles();
            String[][] values = ChoReq.getGlucoseValues();
            data = new TableData(titles, values);
            title = "脑中葡萄糖消耗 估计值";
        } else if (name.equals("amino")) {
            String[][] titles = AminoAcidData.getAminoAcidAllTitles();
            String[][] values = AminoAcidData.getAminoAcidAllValues();
            data = new TableData(titles, values);
            title = "必需氨基酸 每日平均需要量";
        } else {
            // Both lookups run, and an element entry replaces a vitamin entry if both match.
            // Nutrition.getName supplies the displayed name.
            title = Nutrition.getName(name) + " 参考摄入量";
            VitaminReq vitaminReq = VitaminReq.getVitaminByName(name);
            if (vitaminReq != null) {
                data = new TableData(vitaminReq);
            }
            ElementReq elementReq = ElementReq.getElementByName(name);
            if (elementReq != null) {
                data = new TableData(elementReq);
            }
        }
        if (data != null) {
            DialogRequirement requirement = new DialogRequirement();
            requirement.setData(data, title, name);
            FragmentTransaction transaction = mFManager.beginTransaction();
            transaction.addToBackStack(null);
            requirement.show(transaction, "requirement");
        }
    }
}
