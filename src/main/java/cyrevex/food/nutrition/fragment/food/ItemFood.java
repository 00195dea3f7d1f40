/*
 * Holds one food item's code, name, alias and state, and can be written to and rebuilt from a
 * Parcel. equals and hashCode let items be compared and kept in hash-based collections.
 */
package cyrevex.food.nutrition.fragment.food;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemFood implements Parcelable {
    private int code;
    private String name;
    private String state;
    private String alias;

    public ItemFood(int code, String name, String alias, String state) {
        this.code = code;
        this.name = name;
        this.alias = alias;
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ItemFood)) {
            return false;
        }
        ItemFood it = (ItemFood) obj;
        // Two items are equal when code, name and alias match. name must be non-null, because
        // equals is called on it.
        return (it.getCode() == this.code && name.equals(it.getName()) && alias.equals(it.getAlias()));
    }

    @Override
    public int hashCode() {
        return getCode() * 31 + getName().hashCode() * 17 + getAlias().hashCode() * 11 + getState().hashCode();
    }

    /**
     * Reads the fields in the order writeToParcel writes them: code, name, alias, state. Changing
     * one order without the other mixes up the strings.
     */
    protected ItemFood(Parcel in) {
        code = in.readInt();
        name = in.readString();
        alias = in.readString();
        state = in.readString();
    }

    public static final Parcelable.Creator<ItemFood> CREATOR = new Parcelable.Creator<ItemFood>() {
        @Override
        public ItemFood createFromParcel(Parcel in) {
            return new ItemFood(in);
        }

        @Override
        public ItemFood[] newArray(int size) {
            return new ItemFood[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(name);
        parcel.writeString(alias);
        parcel.writeString(state);
    }

    int getCode() {
        return code;
    }

    String getAlias() {
        return alias;
    }

    String getName() {
        return name;
    }

    String getState() {
        return state;
    }
}
