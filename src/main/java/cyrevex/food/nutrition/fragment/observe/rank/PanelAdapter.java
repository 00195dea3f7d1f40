/*
 * Binds Panel records to rank cards, each showing a title, a row of selectable nutrient tags, a
 * result text and a details button. Tapping a tag stores it as the panel's selection and calls
 * Callback.fetch with that column and the query string for the current cooking state. The answer
 * comes back through notifyResultChanged. notifyStateChanged flags every panel, so the next bind
 * re-clicks its selected tag and fetches again. Details passes the panel's table, column, unit and
 * a built title to Callback.showDetails.
 */
package cyrevex.food.nutrition.fragment.observe.rank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

import cyrevex.food.nutrition.R;
import cyrevex.food.nutrition.fragment.nutrition.TagTextView;

class PanelAdapter extends RecyclerView.Adapter<PanelAdapter.PanelViewHolder> {
    static final int PROTEIN = 0;
    static final int LIPID = 1;
    static final int CHO = 2;
    static final int VITAMIN = 3;
    static final int ELEMENT = 4;

    /**
     * These codes follow the same 0 to 4 numbering as the compare dialog, and STATE_ALL is the
     * code for no state filter.
     */
    private final int STATE_FRESH = 1;
    private final int STATE_RAW_DRIED = 2;
    private final int STATE_DRIED = 3;
    private final int STATE_COOKED = 4;
    private final int STATE_ALL = 0;
    private Callback mCallback;
    private Context mContext;
    private ArrayList<Panel> mData;
    private int mState;

    interface Callback {
        /**
         * state is the string from getState, which is null when every state is requested.
         */
        void fetch(String uri, String col, String state, String unit);

        void showDetails(String uri, String title, String col, int state, String unit);
    }

    PanelAdapter(Callback callback, int state, ArrayList<Panel> data) {
        mData = data;
        mCallback = callback;
        mState = state;
    }

    /**
     * The result is stored in the panel so that it survives rebinding, and then only that item is
     * redrawn.
     */
    void notifyResultChanged(int position, String result) {
        mData.get(position).resultStr = result;
        notifyItemChanged(position);
    }

    /**
     * An unchanged state does nothing. Otherwise every panel is flagged, including panels not on
     * screen, so each one refetches the next time it is bound.
     */
    void notifyStateChanged(int newState) {
        if (mState != newState) {
            mState = newState;
            for (Panel p : mData) {
                p.changeState = true;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public PanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first parent's context is kept and used for building tags and loading drawables in
        // the holders.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_panel, parent, false);
        return new PanelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PanelViewHolder holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Maps the state code to the query string; code 0, all states, and any unknown code give null.
     */
    private String getState() {
        switch (mState) {
            case STATE_FRESH:
                return "fresh";
            case STATE_RAW_DRIED:
                return "raw;dried";
            case STATE_DRIED:
                return "dried";
            case STATE_COOKED:
                return "cooked";
        }
        return null;
    }

    // Each panel gets its own view type so holders with built tags are not reused across panels
    @Override
    public int getItemViewType(int position) {
        // Positions 1 to 4 map to themselves, and every other position gets PROTEIN.
        switch (position) {
            case LIPID:
                return LIPID;
            case CHO:
                return CHO;
            case VITAMIN:
                return VITAMIN;
            case ELEMENT:
                return ELEMENT;
        }
        return PROTEIN;
    }

    class PanelViewHolder extends RecyclerView.ViewHolder {
        private Panel panel;
        private TextView title;
        private TextView results;
        private AppCompatButton details;
        private FlowLayout tags;
        private TagTextView[] pool;

        PanelViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rank_title);
            tags = itemView.findViewById(R.id.rank_tags);
            details = itemView.findViewById(R.id.rank_details);
            results = itemView.findViewById(R.id.rank_result);
        }

        @Override
        public int hashCode() {
            // Ties the holder's identity to its panel's title resource, and it reads panel, which
            // is set only once setData has run.
            return panel.titleRes;
        }

        /**
         * Order matters here: the tags must exist before they are coloured, and the state-change
         * click needs both pool and a valid currSelected. initTag's first click guarantees
         * currSelected on a first bind.
         */
        void setData(Panel panel) {
            this.panel = panel;
            setupTitle();
            initTag();
            setupTag();
            // The flag is cleared before the click so that the rebinding caused by the new result
            // does not fetch again.
            if (panel.changeState) {
                panel.changeState = false;
                pool[panel.currSelected].performClick();
            }
            setupResult(panel.resultStr);
        }

        private void setupResult(String result) {
            results.setText(result);
        }

        private void setupTag() {
            // A negative selection leaves all tags unhighlighted, and then the loop below colours
            // every tag as unselected.
            if (panel.currSelected >= 0) {
                Drawable sc = mContext.getResources().getDrawable(R.drawable.tag_selected);
                TagTextView tag = pool[panel.currSelected];
                tag.setTextColor(0xFFFFFFFF);
                tag.setBackground(sc);
            }
            for (TagTextView tag : pool) {
                if (tag.getLocation() != panel.currSelected) {
                    Drawable uc = mContext.getResources().getDrawable(R.drawable.tag_background);
                    tag.setTextColor(0xFF26A69A);
                    tag.setBackground(uc);
                }
            }
            setupDetails();
        }

        private void initTag() {
            // Tags are built once per holder. A rebound holder keeps its existing tags and pool,
            // and their listeners read whichever panel was bound last.
            if (tags.getChildCount() > 0) return;
            pool = new TagTextView[panel.cols.length];
            for (int j = 0; j < panel.cols.length; j++) {
                String name = panel.names[j];
                // The tag's location is its column index j, which is why pos can index cols, units
                // and pool.
                TagTextView tag = new TagTextView(mContext, j);
                tag.setText(name);
                final int pos = tag.getLocation();
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panel.currSelected = pos;
                        String col = panel.cols[pos];
                        String unit = panel.units[pos];
                        mCallback.fetch(panel.tableUri, col, getState(), unit);
                    }
                });
                pool[j] = tag;
                tags.addView(tag);
            }
            // A panel with no selection starts on its first column, and that click also triggers
            // the first fetch.
            if (panel.currSelected < 0)
                pool[0].callOnClick();
        }

        private void setupDetails() {
            // The listener is set again on each bind so that it reads the current panel.
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        int sel = panel.currSelected;
                        String col = panel.cols[sel];
                        String unit = panel.units[sel];
                        String name = panel.names[sel];
                        // Keeps the title text before the first double tab. For a title "A\t\tB"
                        // and tag name "N", the details title becomes "A — N\t\t排行榜".
                        String ro = title.getText().toString().split("\t\t")[0];
                        String newTitle = ro + " — " + name + "\t\t排行榜";
                        mCallback.showDetails(panel.tableUri, newTitle, col, mState, unit);
                    }
                }
            });
        }

        private void setupTitle() {
            title.setText(panel.titleRes);
        }

    }

}
