/*
 * Shows the recipe's ingredients as rows, followed by one extra trailing row that asks to add an
 * ingredient. Each ingredient row edits its Ingredient in place: plus or minus steps the weight by
 * 10 g, a delete control asks for confirmation, and tapping the weight asks for a typed value.
 * Each change is reported through Callback, keyed by code, so the host can update its recipe. The
 * adapter keeps the caller's list object, and the caller appends new entries to it directly, while
 * a confirmed delete removes the row here before calling Callback.del.
 */
package cyrevex.food.nutrition.fragment.user.combine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cyrevex.food.nutrition.R;

class CreateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Callback mCallback;
    private ArrayList<Ingredient> mData;
    /**
     * Taken from the first parent seen in onCreateViewHolder, so showDelConfirm only works after
     * at least one row has been created.
     */
    private Context mContext;
    /**
     * Built on the first delete request and reused; its positive button is set again on every
     * request so it acts on the latest code.
     */
    private AlertDialog mDelConfirm;

    /**
     * View types: every position below the list size is an ingredient row, and the single position
     * equal to the size is the add row.
     */
    private final int FOOD = 0;
    private final int NULL = 1;

    /**
     * Host hooks, each keyed by the ingredient code: add asks for a new ingredient, del follows a
     * confirmed removal, weightEdit asks for a typed weight, and update carries the new weight
     * after a plus or minus tap.
     */
    interface Callback {

        void add();

        void del(int code);

        void weightEdit(int code);

        void update(int code, int amount);

    }

    CreateAdapter(ArrayList<Ingredient> dataset, Callback callback) {
        mData = dataset;
        mCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 ingredients, positions 0 to 2 are FOOD and position 3 is NULL.
        return position < mData.size() ? FOOD : NULL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) mContext = parent.getContext();
        if (viewType == NULL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item_add_one, parent, false);
            return new NullHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item, parent, false);
        return new FoodViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row needs no binding; its click listener is set once in the NullHolder
        // constructor.
        if (holder instanceof FoodViewHolder) {
            FoodViewHolder foodViewHolder = (FoodViewHolder) holder;
            Ingredient ingredient = mData.get(position);
            foodViewHolder.setData(ingredient);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list so the add row stays last; an empty list still shows the add row.
        return mData.size() + 1;
    }

    private void showDelConfirm(final int code, String name) {
        if (mDelConfirm == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
            builder.setTitle(R.string.dialog_recipe_del_title);
            builder.setNegativeButton(R.string.dialog_recipe_del_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDelConfirm = builder.create();
        }
        // A second tap while the dialog is open is ignored, so the open dialog keeps its message
        // and action.
        if (mDelConfirm.isShowing()) return;
        String content = mContext.getString(R.string.dialog_recipe_del_contents);
        content = String.format(content, name);
        mDelConfirm.setMessage(content);
        String confirm = mContext.getString(R.string.dialog_recipe_del_confirm);
        // setButton replaces the previous positive action, so the captured code is that of the row
        // that asked this time.
        mDelConfirm.setButton(DialogInterface.BUTTON_POSITIVE, confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is removed locally first, then the host is told so it can drop the
                // ingredient from its recipe.
                delItem(code);
                mCallback.del(code);
                dialog.dismiss();
            }
        });
        mDelConfirm.show();
    }

    /**
     * Linear search for the first entry with this code.
     */
    private void delItem(int code) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).code == code) {
                index = i;
                break;
            }
        }
        mData.remove(index);
        notifyItemRemoved(index);
        // The rows below move up and show new sequence numbers.
        notifyItemRangeChanged(index, mData.size() - index);
    }

    /**
     * Called by the host after the weight dialog; sets the weight on the shared entry and redraws
     * only that row, and an unknown code changes nothing.
     */
    void changeWeight(int code, int weight) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            Ingredient entry = mData.get(i);
            if (entry.code == code) {
                index = i;
                entry.weight = weight;
                break;
            }
        }
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    private class FoodViewHolder extends RecyclerView.ViewHolder {

        private AppCompatButton del;
        private ImageButton add, minus, rmv;
        private Ingredient ingredient;
        private TextView index, name, weight;
        private ImageView icon;

        FoodViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * A recycled holder is rebound here: views are looked up again and listeners replaced on
         * every bind, and the listeners read the field ingredient, so they act on the entry bound
         * last.
         */
        void setData(Ingredient entry) {
            ingredient = entry;
            setupViews();
            setupContents();
            setupReact();
        }

        private void setupReact() {
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int code = ingredient.code;
                    // Caps growth: from 2490 g a tap gives 2500 g, and any tap at 2500 g or more
                    // is ignored.
                    if (ingredient.weight >= 2500) return;
                    int amount = ingredient.weight + 10;
                    // The shared Ingredient is changed directly, so the host list already holds
                    // the new weight; update is still sent for the host's recipe.
                    ingredient.weight += 10;
                    mCallback.update(code, amount);
                    notifyItemChanged(getAdapterPosition());
                }
            });
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int code = ingredient.code;
                    // No lower bound here; setupContents hides this button at 10 g or less and
                    // shows remove instead, so a tap at 20 g gives 10 g and the next step is a
                    // delete request.
                    int amount = ingredient.weight - 10;
                    ingredient.weight -= 10;
                    mCallback.update(code, amount);
                    notifyItemChanged(getAdapterPosition());
                }
            });
            rmv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int code = ingredient.code;
                    String name = ingredient.name;
                    showDelConfirm(code, name);
                }
            });
            // The remove icon and this delete button open the same confirmation.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int code = ingredient.code;
                    String name = ingredient.name;
                    showDelConfirm(code, name);
                }
            });
            weight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int code = ingredient.code;
                    mCallback.weightEdit(code);
                }
            });
        }

        private void setupContents() {
            // The displayed number is one-based and zero-padded below 10: adapter position 4 gives
            // 5, and 0 + "5" becomes "05", while position 11 gives "12".
            int position = getAdapterPosition() + 1;
            String number = position < 10 ? 0 + Integer.toString(position) : Integer.toString(position);
            index.setText(number);
            icon.setImageResource(ingredient.iconRes);
            name.setText(ingredient.name);
            String w = Integer.toString(ingredient.weight) + "g";
            weight.setText(w);
            if (ingredient.weight <= 10) {
                minus.setVisibility(View.GONE);
                rmv.setVisibility(View.VISIBLE);
            } else {
                minus.setVisibility(View.VISIBLE);
                rmv.setVisibility(View.GONE);
            }
        }

        private void setupViews() {
            index = itemView.findViewById(R.id.combine_item_index);
            icon = itemView.findViewById(R.id.combine_item_icon);
            name = itemView.findViewById(R.id.combine_item_text);
            add = itemView.findViewById(R.id.combine_item_add);
            rmv = itemView.findViewById(R.id.combine_item_remove);
            minus = itemView.findViewById(R.id.combine_item_minus);
            weight = itemView.findViewById(R.id.combine_item_amount);
            del = itemView.findViewById(R.id.combine_item_del);
        }
    }

    private class NullHolder extends RecyclerView.ViewHolder {

        NullHolder(@NonNull View itemView) {
            super(itemView);
            // The listener is fixed at creation since this row has no data to bind.
            itemView.findViewById(R.id.useful).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.add();
                }
            });
        }

    }

}
