/*
 * Shows one card of a chapter. It receives the resource id of a string array, waits until that id
 * is set and the view exists, then reads the array and fills the card. The items at
 * ContentsTable.idx_title, idx_brief, idx_more_title and idx_more give the title, the body, the
 * button label and the button payload. A body starting with "Requirement_" switches to one of
 * three table layouts inflated into the card's container, and any other body goes to
 * NutritionView. The button payload decides, in showDialog, whether a DialogExtra, DialogMore or
 * DialogRequirement opens as a child dialog.
 */
package cyrevex.food.nutrition.fragment.nutrition;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.database.Nutrition;
import cyrevex.food.nutrition.requirement.AminoAcidData;
import cyrevex.food.nutrition.requirement.ChoReq;
import cyrevex.food.nutrition.requirement.DialogRequirement;
import cyrevex.food.nutrition.requirement.ElementReq;
import cyrevex.food.nutrition.requirement.VitaminReq;
import cyrevex.food.nutrition.view.TableData;
import cyrevex.food.nutrition.view.TableView;

public class ContentCard extends Fragment {

    /*======= Step 1 setContents ======================================*/
    private int mArrayRes = -1;
    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so waitData
     * and every re-post of it run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Stores the string-array id; -1 is the "not yet set" marker that waitData polls on.
     * ChapterAdapter calls this from both getItem and instantiateItem, so a card rebuilt by the
     * system still gets its id.
     */
    public void setContents(int res) {
        mArrayRes = res;
    }

    /*======= Step 2: setupViews ======================================*/
    private View mRootView;

    /**
     *         inflate from a xml layout file
     *
     * @param inflater the LayoutInflater
     * @param container the parent container
     * @param savedInstanceState saved state
     * @return returns a basic View in a assigned layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nutrition_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept for setupViews and the three table builders, which all look up their views under
        // this root.
        mRootView = view;
        // Posting instead of calling setupViews directly gives the adapter's setContents a chance
        // to land first; if it still hasn't, waitData re-posts itself every 100 ms.
        mHandler.post(waitData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending poll so setupViews doesn't run against a view that has been torn down.
        mHandler.removeCallbacks(waitData);
    }

    // 等待内容资源被设置后再构建视图
    private Runnable waitData = new Runnable() {
        public void run() {
            // Polls until setContents has replaced the -1 marker, then builds the card once and
            // stops re-posting.
            if (mArrayRes == -1) mHandler.postDelayed(this, 100);
            else setupViews();
        }
    };

    private void setupViews() {
        // The array layout is [title, brief, more title, more]; a card with only two items gets no
        // extra button.
        String[] contents = getContext().getResources().getStringArray(mArrayRes);

        //层级检测
        String brief = contents[ContentsTable.idx_brief];
        // Example: a brief of "Requirement_fat" marks a table card; the prefix is stripped to
        // "fat", which selects setupLipidCard.
        boolean isSpecial = brief.startsWith("Requirement_");

        //对于全文，以detail列表显示
        //对于用于表格的标题，单独创建结构进行显示
        if (isSpecial) {
            brief = brief.replaceFirst("Requirement_", "");
            switch (brief) {
                case "protein": setupProteinCard(contents);     break;
                case "fat":     setupLipidCard(contents);       break;
                case "cho":     setupChoCard(contents);         break;
                // An unknown name after the prefix leaves the card as inflated, with nothing
                // filled in.
                default: break;
            }
        } else {
            NutritionView nutritionView = mRootView.findViewById(R.id.nutrition_card_contents);
            AppCompatButton button = mRootView.findViewById(R.id.nutrition_card_more);
            // 显示 ？ 按钮
            if (contents.length > 2) {
                // More than two items means the array must also hold index 3, since the label and
                // the payload are read together.
                button.setText(contents[ContentsTable.idx_more_title]);
                button.setVisibility(View.VISIBLE);
                // Captured for the click listener as [button label, payload]; showDialog switches
                // on the payload at index 1.
                String[] data = {contents[ContentsTable.idx_more_title], contents[ContentsTable.idx_more]};
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog(data);
                    }
                });
            } else button.setVisibility(View.GONE);
            // 设置主标题和副标题
            nutritionView.clearData();
            // clearData runs first so the view starts from empty; the third argument tells it
            // whether the extra button is present.
            nutritionView.setParams(contents[ContentsTable.idx_title], brief, contents.length > 2);
        }
    }

    /**
     *         脂类、碳水化合物、蛋白质等以表格呈现的内容，
     *         需要通过TableData，单独创建内容视图并显示
     */
    private void setupLipidCard(String[] contents) {
        TextView titleView = mRootView.findViewById(R.id.nutrition_card_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(contents[ContentsTable.idx_title]);
        FrameLayout container = mRootView.findViewById(R.id.nutrition_card_container);
        container.setVisibility(View.VISIBLE);
        // With a root and no attach flag, inflate adds the layout to container and returns
        // container itself, so the table views are found inside it.
        View inflated = LayoutInflater.from(getContext()).inflate(R.layout.nutrition_lipid, container);

        // One TableData feeds two TableViews: the axis view gets the flag true and the value view
        // gets false.
        TableData tableData = new TableData("fat");
        TableView lipidTitle = inflated.findViewById(R.id.table_axis);
        lipidTitle.setData(tableData, true);
        TableView lipidValues = inflated.findViewById(R.id.table_values);
        lipidValues.setData(tableData, false);
    }
    private void setupChoCard(String[] contents) {
        TextView titleView = mRootView.findViewById(R.id.nutrition_card_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(contents[ContentsTable.idx_title]);
        FrameLayout container = mRootView.findViewById(R.id.nutrition_card_container);
        container.setVisibility(View.VISIBLE);
        View inflated = LayoutInflater.from(getContext()).inflate(R.layout.nutrition_cho, container);
        TableView tableView = inflated.findViewById(R.id.table);
        tableView.setData(new TableData("cho"));
    }
    private void setupProteinCard(String[] contents) {
        TextView titleView = mRootView.findViewById(R.id.nutrition_card_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(contents[ContentsTable.idx_title]);
        // 显示 ？ 按钮
        if (contents.length > 2) {
            // Same button rule as the plain card, except that when the array has two items the
            // button is left as the layout defines it instead of being hidden.
            AppCompatButton button = mRootView.findViewById(R.id.nutrition_card_more);
            button.setText(contents[ContentsTable.idx_more_title]);
            button.setVisibility(View.VISIBLE);
            String[] data = {contents[ContentsTable.idx_more_title], contents[ContentsTable.idx_more]};
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(data);
                }
            });
        }
        FrameLayout container = mRootView.findViewById(R.id.nutrition_card_container);
        container.setVisibility(View.VISIBLE);
        View inflated = LayoutInflater.from(getContext()).inflate(R.layout.nutrition_protein, container);
        TableView tableView = inflated.findViewById(R.id.table);
        tableView.setData(new TableData("protein"));
    }

    private void showDialog(String[] data) {
        // data[1] is the payload string from the card array, not a title; its prefix picks the
        // dialog.
        String title = data[1];
        if (title.startsWith("Extra")) {
            //附加数据表格
            DialogExtra dialog = new DialogExtra();
            dialog.setData(data);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Each dialog goes on the child back stack, so back dismisses it and returns to the
            // card.
            transaction.addToBackStack(null);
            dialog.show(transaction, "dialog extra");
        } else if (title.startsWith("Requirement")) {
            // Example: "Requirement_dietary_fiber" becomes "dietary_fiber", which gets a fixed
            // explanation from R.string.cho_fiber_explain instead of a table.
            title = title.replaceFirst("Requirement_", "");
            if (title.equals("dietary_fiber")) {
                String desc = "膳食纤维 摄入量说明";
                String info = getString(R.string.cho_fiber_explain);
                String[] explain = new String[]{desc, info};
                DialogMore dialog = new DialogMore();
                dialog.setContents(explain);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                dialog.show(transaction, "dialog more");
                // Returning here keeps the generic requirement lookup from also running for fiber.
                return;
            }
            setupRequirementDialog(title);
        } else {
            //如果是其他附加说明等
            DialogMore dialog = new DialogMore();
            // Any other payload is passed on as-is, so DialogMore gets [button label, text].
            dialog.setContents(data);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            dialog.show(transaction, "dialog more");
        }

    }

    private void setupRequirementDialog(String title) {
        // Stays null when no branch finds data, and then no dialog is shown.
        TableData data = null;
        String desc = "";
        if (title.equals("brain")) {
            String[][] titles = ChoReq.getGlucoseTitles();
            String[][] contents = ChoReq.getGlucoseValues();
            data = new TableData(titles, contents);
            desc = "脑中葡萄糖消耗 估计值";
        } else if (title.equals("amino")) {
            String[][] titles = AminoAcidData.getAminoAcidAllTitles();
            String[][] contents = AminoAcidData.getAminoAcidAllValues();
            data = new TableData(titles, contents);
            desc = "必需氨基酸 每日平均需要量";
        } else {
            // Other names go through both lookups; when both return a match, the element table
            // replaces the vitamin one because it is assigned last.
            desc = Nutrition.getName(title) + " 参考摄入量";
            VitaminReq vitaminReq = VitaminReq.getVitaminByName(title);
            if (vitaminReq != null)
                data = new TableData(vitaminReq);
            ElementReq elementReq = ElementReq.getElementByName(title);
            if (elementReq != null)
                data = new TableData(elementReq);
        }

        if (data != null) {
            DialogRequirement dialog = new DialogRequirement();
            dialog.setData(data, desc, title);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            dialog.show(transaction, "requirement");
        }
    }

}
