/*
 * Binds each string of the given array to an inflated dog_item row, showing the row's index as a
 * number beside the string.
 */
package cyrevex.food.nutrition.display.dog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyrevex.food.nutrition.R;

public class DogStoryAdapter extends RecyclerView.Adapter{
    private String[] mStories;

    public DogStoryAdapter(String[] stories) {
        mStories =stories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dog_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
        // row's views are looked up again on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String story = mStories[ position];

        TextView tvNum = holder.itemView.findViewById(R.id.dog_no);
        TextView tvStory= holder.itemView.findViewById(R.id.dog_story);

        // Pads one-digit positions with a zero, e.g. 7 becomes "07" and 12 stays "12". Positions
        // start at 0, so the first row shows "00".
        if (position<10){
            tvNum.setText("0"+ Integer.toString(position));
        }else{
            tvNum.setText(Integer.toString(position));
        }
        tvStory.setText(story);
    }

    @Override
    public int getItemCount() {
        return mStories.length;
    }

}
