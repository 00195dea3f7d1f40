package cyrevex.food.nutrition.display.dog;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class DogAdapter extends FragmentPagerAdapter {


    public DogAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built per call, with its position set before it is attached.
        DogFragment fragment = new DogFragment();
        fragment.setPos(position);

        return fragment;
    }

    /**
     * A page that the system restores is not built by getItem, so its position is handed on here.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        DogFragment fragment = (DogFragment) super.instantiateItem(container, position);
        fragment.setPos(position);
        return fragment;
    }

    /**
     * Only position 0 is ever requested, so only the first entry of why_not_eat_dog is shown.
     */
    @Override
    public int getCount() {
        return 1;
    }
}
