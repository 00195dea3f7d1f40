/*
 * Binds search results to rows showing an icon for the row kind, the Chinese name, and a state
 * label followed by any alias. Tapping a row passes the item at the holder's current position to
 * the callback, which both search dialogs implement. At most 20 items are shown.
 */
package cyrevex.food.nutrition.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyrevex.food.nutrition.R;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultVH> {
    private ArrayList<ItemInfo> mData;
    /**
     * Taken from the first parent seen in onCreateViewHolder; getState relies on it, which works
     * because binding always follows holder creation.
     */
    private Context mContext;
    private FoodSearchCallback mCallback;

    ResultAdapter(ArrayList<ItemInfo> data, FoodSearchCallback callback) {
        mData = data;
        mCallback = callback;
    }

    @Override
    public ResultVH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_item, parent, false);
        return new ResultVH(view, viewType);
    }

    @Override
    public void onBindViewHolder(ResultVH resultVH, int i) {
        resultVH.setData(mData.get(i));
    }

    @Override
    public int getItemCount() {
        // Caps the list at 20 rows; the compare dialog can pass more when history pushes its list
        // past 20.
        return mData.size() < 20 ? mData.size() : 20;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only recycled for the same position,
        // and type records that position.
        return position;
    }

    /**
     * Maps a stored state to display text: null or empty gives the category label, and three known
     * values give their own labels. Any other value gives the dried label.
     */
    private String getState(String state) {
        if (state == null || state.equals("")) {
            return mContext.getString(R.string.category_data);
        }
        if (state.equals("fresh")) {
            return mContext.getString(R.string.display_state_fresh);
        }
        if (state.equals("raw;dried")) {
            return mContext.getString(R.string.display_state_raw_dried);
        }
        if (state.equals("cooked")) {
            return mContext.getString(R.string.display_state_cooked);
        }
        return mContext.getString(R.string.display_state_dried);
    }

    class ResultVH extends RecyclerView.ViewHolder {

        private int type;

        ResultVH(View itemView, int type) {
            super(itemView);
            this.type = type;
        }

        void setData(ItemInfo info) {
            ImageView typeView = itemView.findViewById(R.id.result_icon);
            TextView name = itemView.findViewById(R.id.result_name);
            TextView stateAndAlias = itemView.findViewById(R.id.result_details);

            if (info.itemType == ItemInfo.RANDOM) {
                typeView.setImageResource(R.drawable.ic_random);
            } else if (info.itemType == ItemInfo.HISTORY) {
                typeView.setImageResource(R.drawable.ic_history);
            } else {
                typeView.setImageResource(R.drawable.ic_search);
            }
            name.setText(info.zhName);
            // The alias, when present, follows the state label after two tabs.
            String state = info.state==null?"":getState(info.state);
            String alias = info.alias==null?"":info.alias;
            if (!alias.equals("")) {
                state += "\t\t" + alias;
            }
            stateAndAlias.setText(state);

            // The listener is replaced on every bind and looks up the item by the holder's current
            // adapter position, not the index it was bound with.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A row whose list is being replaced has no position any more.
                    if (position == RecyclerView.NO_POSITION) return;
                    mCallback.onSelectFood(mData.get(position));
                }
            });
        }
    }
}
