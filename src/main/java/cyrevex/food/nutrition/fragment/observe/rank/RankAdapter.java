/*
 * Shows a ranked list of foods in a RecyclerView: one row per RankItem, then a single trailing
 * blank row that displays placeholder text when the list is empty. Tapping a food row expands it,
 * enlarging the text and icon and revealing the extra text and a details button. The tap also
 * collapses the previously expanded row, so at most one RankItem has showDetails set at a time.
 * The details button reports the row's food code to the RankCallback after a short delay. The
 * adapter keeps the caller's list itself, not a copy, so any later change to that list must be
 * followed by matching notify calls.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.Constants;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {

    private Context mContext;
    private ArrayList<RankItem> mData;
    private RankCallback mCallback;

    /**
     * View types: food rows use rank_item, and the trailing row uses blank_item.
     */
    private final int FOOD = 0;
    private final int NULL = 1;

    /**
     * Unit label appended after the score in every food row. It is set once when each holder is
     * created, because it is the same for all rows.
     */
    private String mUnit;

    RankAdapter(ArrayList<RankItem> datas, String unit, RankCallback callback) {
        mData = datas;
        mCallback = callback;
        mUnit = unit;
    }

    /**
     * The size is read before clearing so the removal notice covers every old row; the trailing
     * blank row stays, now at position 0, and is bound again to show the empty-list text.
     */
    void clearData() {
        int size = mData.size();
        mData.clear();
        notifyItemRangeRemoved(0, size);
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are foods. The one extra position, equal to the size, is
        // the blank row.
        if (position < mData.size()) return FOOD;
        return NULL;
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Taken from the first parent and reused. select and unSelect read resources through it,
        // which works because a holder is always created before it is bound.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        if (viewType == FOOD) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.rank_item, parent, false);
            return new RankViewHolder(view, false);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.blank_item, parent, false);
            return new RankViewHolder(view, true);
        }
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {

        // The blank row. setData returns at once for a null item, because this holder never looked
        // up the food views.
        if (position == mData.size()) {
            holder.setData(null, -1);
            // With no foods, the blank row shows the empty-list text. Otherwise it is cleared,
            // since a recycled blank view may still hold that text.
            if (mData.size() == 0) {
                ((TextView) holder.itemView).setText(R.string.blank_item);
            } else {
                ((TextView) holder.itemView).setText("");
            }
        } else {
            holder.setData(mData.get(position), position);
        }

    }

    @Override
    public int getItemCount() {
        // Always one more than the data size, so even an empty list shows the blank row.
        return mData.size() + 1;
    }

    /**
     * Stops at the first expanded item. That is enough because the click handler keeps at most one
     * item expanded.
     */
    void collapseAll() {
        int pos = 0;
        for (RankItem item : mData) {
            if (item.showDetails) {
                item.showDetails = false;
                notifyItemChanged(pos);
                break;
            }
            ++pos;
        }
    }

    class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView mainInfo;
        private ImageView icon;
        private TextView extraInfo;
        private ImageButton details;

        RankViewHolder(View itemView, boolean blank) {

            super(itemView);

            // Blank holders skip the lookups, leaving the food view fields null.
            if (blank)
                return;

            ((TextView) itemView.findViewById(R.id.rank_item_unit)).setText(" " + mUnit);

            mainInfo = itemView.findViewById(R.id.rank_item_main_info);
            icon = itemView.findViewById(R.id.rank_item_icon);
            extraInfo = itemView.findViewById(R.id.rank_item_extra);
            details = itemView.findViewById(R.id.rank_item_details);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int thisPos = getAdapterPosition();
                    // A row being removed or not yet laid out has no position.
                    if (thisPos == RecyclerView.NO_POSITION) return;
                    int pos = getLastSelectPos();
                    // pos equals thisPos when the tapped row is already expanded. It then stays
                    // expanded: a tap never collapses its own row.
                    if (pos >= 0 && (pos != thisPos)) {
                        mData.get(pos).showDetails = false;
                        notifyItemChanged(pos);
                    }

                    mData.get(thisPos).showDetails = true;
                    notifyItemChanged(thisPos);
                }
            });
        }

        /**
         * Linear scan for the expanded item; returns -1 when none is expanded.
         */
        private int getLastSelectPos() {
            int pos = 0;
            for (RankItem item : mData) {
                if (item.showDetails) {
                    return pos;
                }
                ++pos;
            }
            return -1;
        }

        void setData(RankItem item, int position) {

            if (item == null)
                return;

            // getAdapterPosition gives -1 when the holder has no position yet, making curPos 0, so
            // the rank falls back to the bound position plus one. For example, a row bound at
            // position 4 shows No.5 either way.
            int curPos = getAdapterPosition() + 1;
            // Score is rounded to one decimal in the default locale, e.g. 12.345 shows as 12.3.
            String info = "No." + (curPos == 0 ? position + 1 : curPos) +
                    "\t\t" + item.name + "\t\t" + String.format("%.1f", item.score);
            mainInfo.setText(info);
            extraInfo.setText(item.extra);

            // Integer division drops the low digits: a code of 12345678 gives mainCode 12000000
            // and subCode 12345000, which together pick the icon.
            final int itemCode = item.code;
            final int mainCode = getMainCode(itemCode);
            int subCode = getSubCode(itemCode);

            int img = Constants.getFoodRes(mainCode, subCode);
            icon.setImageResource(img);

            // The listener is replaced on every bind, so a recycled view reports the code of the
            // item it now shows.
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // postDelayed runs the callback on the UI thread 150 ms after the tap.
                    details.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.showDetails(itemCode);
                        }
                    }, 150);
                }
            });

            if (item.showDetails) {
                select();
            } else {
                unSelect();
            }
        }

        private void select() {

            // Both select and unSelect set every size and visibility, so a recycled view never
            // keeps another row's look. A one_dp of 2 px gives a 86 px icon here and 60 px when
            // collapsed.
            int dp = mContext.getResources().getDimensionPixelOffset(R.dimen.one_dp);
            mainInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = lp.height = 43 * dp;
            icon.setLayoutParams(lp);

            extraInfo.setVisibility(View.VISIBLE);
            details.setVisibility(View.VISIBLE);
        }

        private void unSelect() {

            int dp = mContext.getResources().getDimensionPixelOffset(R.dimen.one_dp);
            mainInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = lp.height = 30 * dp;
            icon.setLayoutParams(lp);

            extraInfo.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
        }

        private int getMainCode(int code) {
            // Keeps only the millions part of the code, e.g. 12345678 becomes 12000000.
            return code / 1000000 * 1000000;
        }

        private int getSubCode(int code) {
            // Keeps the code down to thousands, e.g. 12345678 becomes 12345000.
            return code / 1000 * 1000;
        }
    }
}
