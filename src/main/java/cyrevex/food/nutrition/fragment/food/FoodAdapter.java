/*
 * Binds CategoryFood groups and their ItemFood children to the rows of an expandable list. Group
 * rows show an icon, a name and an arrow button that opens or closes the group. Child rows show
 * the name, a state label and the alias. Tapping a child passes its food code to the
 * FoodChosenCallback given at construction; FoodPage passes itself and opens the detail screen.
 */
package cyrevex.food.nutrition.fragment.food;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

import cyrevex.food.nutrition.R;

public class FoodAdapter extends ExpandableRecyclerViewAdapter<FoodAdapter.CategoryViewHolder, FoodAdapter.ItemViewHolder> {
    /**
     * Receives display(code) from child row clicks.
     */
    private FoodChosenCallback mCallback;
    FoodAdapter(List<CategoryFood> groups, FoodChosenCallback fc){
        super(groups);
        mCallback = fc;
    }
    @Override
    public CategoryViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching the row, because RecyclerView adds it to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_item, parent,false);
        return new ItemViewHolder(view);
    }// 下级的创建和根别的一样

    @Override
    public void onBindGroupViewHolder(CategoryViewHolder holder, int flatPosition, ExpandableGroup group) {
        CategoryFood cat = (CategoryFood) group;
        holder.setIcon(cat.getIconRes());
        holder.setName(cat.getName());
        // The details button is hidden on every group row, so group rows offer no details action.
        holder.hideDetails();
    }// 根的内容
    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        CategoryFood category = (CategoryFood) group;
        ItemFood item = category.getItems().get(childIndex);
        holder.setName(item.getName());
        holder.setAlias(item.getState(),item.getAlias());
        // Each bind sets a fresh click listener, so a recycled holder opens the item it now shows
        // rather than the one it showed before.
        holder.setupReact(item.getCode());
    }

    class CategoryViewHolder extends GroupViewHolder {
        private ImageButton details;
        private ImageButton more;
        /**
         * Mirrors the arrow state as last set by expand or collapse; the more button reads it
         * right after forwarding the click to the row.
         */
        private boolean expanded = false;

        CategoryViewHolder(View itemView) {
            super(itemView);
            setupButtons();
        }

        private void setupButtons(){
            details = itemView.findViewById(R.id.food_category_details);
            more = itemView.findViewById(R.id.food_category_more);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the row's own click first, so tapping the button acts like
                    // tapping the row. The arrow then keeps the state that click left.
                    itemView.performClick();
                    if (expanded){
                        expand();
                    }else {
                        collapse();
                    }
                }
            });
        }

        void setupReact(final int code){
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.display(code);
                }
            });
        }

        void setIcon(int img_res){
            ImageView icon = itemView.findViewById(R.id.food_category_icon);
            icon.setImageResource(img_res);
        }

        void setName(String name){
            TextView text = itemView.findViewById(R.id.food_category_name);
            text.setText(name);
        }

        void hideDetails(){
            details.setVisibility(View.INVISIBLE);
        }

        @Override
        public void expand() {
            super.expand();
            rotateButton(180);
            expanded = true;
        }

        @Override
        public void collapse() {
            super.collapse();
            rotateButton(0);
            expanded = false;
        }

        private void rotateButton(float rotation){
            // Turns to the angle of the group's state, 180 open and 0 closed, however often the
            // library calls expand or collapse for the same state.
            more.animate().rotation(rotation).setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }
    class ItemViewHolder extends ChildViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }

        void setupReact(final int code){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.display(code);
                }
            });
        }

        void setName(String name){
            TextView text = itemView.findViewById(R.id.food_item_name);
            text.setText(name);
        }
        /**
         * Picks the label by exact string match, so a state of "raw;dried" must match as a whole.
         * Any other state, including unknown ones, gets the cooked-product label. A non-empty
         * alias is appended after two tabs; for example, state dried with alias X shows 熟、干, two
         * tabs, then X. Both arguments must be non-null.
         */
        void setAlias(String state,String alias){
            TextView text = itemView.findViewById(R.id.food_item_alias);
            String text_to_set;
            if (state.equals("fresh")){
                text_to_set = "生、鲜";
            }else if (state.equals("raw;dried")){
                text_to_set = "生、干";
            }else if (state.equals("dried")){
                text_to_set = "熟、干";
            }else {
                text_to_set = "烹制品";
            }
            if (!alias.equals("")) text_to_set = text_to_set+"\t\t"+alias;
            text.setText(text_to_set);
        }
    }
}
