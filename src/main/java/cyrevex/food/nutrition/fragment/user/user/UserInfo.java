/*
 * Holds one user's profile (name, sex, age, level, icon, prime flag, pregnancy and lactation
 * state) plus self-defined energy and macronutrient targets. It converts in two ways: to an
 * Android Parcel through writeToParcel and the Parcel constructor, and to a comma-joined
 * preference string through parseToPreferenceString and parseToUserInfo. Setters return this so
 * calls can chain. Neither form carries the self-defined targets or mSelfDefined, so those keep
 * their defaults after a round trip.
 */
package cyrevex.food.nutrition.fragment.user.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    public int mKey;
    public String mUserName;
    public boolean mIsPrime = false,
            mIsFemale = false;
    public int
            mLevel = 0;
    public int mAge = -1;
    /**
     * Positions of each value in the comma-separated string; they must match the order
     * parseToPreferenceString writes.
     */
    public static final int
            IDX_KEY = 0,
            IDX_NAME = 1,
            IDX_SEX = 2,
            IDX_AGE = 3,
            IDX_LEVEL = 4,
            IDX_ICON = 5,
            IDX_PRIME = 6,
            IDX_PREGNANT = 7,
            IDX_STAGE = 8,
            IDX_LACTATION = 9;

    public int mSelfEnergy = 0;
    public int mSelfProtein = 0;
    public int mSelfFat = 0;
    public int mSelfCHO = 0;

    public boolean mSelfDefined = false;

    public int mIconRes;
    public boolean mIsPregnant = false;
    public boolean mIsLactation = false;

    public int mPregnantStage = -1;

    public UserInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, with booleans stored as one
     * byte each; any change to one method must be mirrored in the other.
     */
    public UserInfo(Parcel in) {
        mKey = in.readInt();
        mUserName = in.readString();
        mIsFemale = in.readByte() != 0;
        mAge = in.readInt();
        mLevel = in.readInt();
        mIconRes = in.readInt();
        mIsPrime = in.readByte() != 0;
        mIsPregnant = in.readByte() != 0;
        mPregnantStage = in.readInt();
        mIsLactation = in.readByte() != 0;
    }

    public UserInfo setKey(int key) {
        mKey = key;
        return this;
    }

    /**
     * The age check uses the current mAge, so setAge must run first; for example, with age 55,
     * setPregnant(true) leaves false, while the default age of -1 lets true through.
     */
    public UserInfo setPregnant(boolean isPregnant) {
        mIsPregnant = isPregnant;
        if (mAge > 50) {
            mIsPregnant = false;
        }
        return this;
    }

    public UserInfo setAge(int age) {
        mAge = age;
        return this;
    }

    public UserInfo setName(String name) {
        mUserName = name;
        return this;
    }

    public UserInfo setIsPrime(boolean isPrime) {
        mIsPrime = isPrime;
        return this;
    }

    public UserInfo setIconRes(int iconRes) {
        mIconRes = iconRes;
        return this;
    }

    public UserInfo setSex(boolean isFemale) {
        mIsFemale = isFemale;
        return this;
    }

    public UserInfo setALevel(int level) {
        mLevel = level;
        return this;
    }

    /**
     * Same age guard as setPregnant, with the same dependence on setAge being called first.
     */
    public UserInfo setLactation(boolean isLactation) {
        mIsLactation = isLactation;
        if (mAge > 50) {
            mIsLactation = false;
        }
        return this;
    }

    public UserInfo setPregnantStage(int stage) {
        mPregnantStage = stage;
        return this;
    }

    UserInfo setSelfDefined(boolean defined) {
        this.mSelfDefined = defined;
        return this;
    }

    UserInfo setEnergyKcal(int mSelfEnergy) {
        this.mSelfEnergy = mSelfEnergy;
        return this;
    }

    UserInfo setProtein(int mSelfProtein) {
        this.mSelfProtein = mSelfProtein;
        return this;
    }

    UserInfo setFat(int mSelfFat) {
        this.mSelfFat = mSelfFat;
        return this;
    }

    UserInfo setCHO(int mSelfCHO) {
        this.mSelfCHO = mSelfCHO;
        return this;
    }

    /**
     * Joins ten values in IDX order; for example key 3, name Ann, female, age 30, level 1, icon 7,
     * not prime, not pregnant, stage -1, not lactating gives
     * "3,Ann,true,30,1,7,false,false,-1,false".
     */
    public String parseToPreferenceString() {
        return mKey + "," + mUserName + "," +
                mIsFemale + "," + mAge + "," +
                mLevel + "," + mIconRes + "," +
                mIsPrime + "," + mIsPregnant + "," + mPregnantStage + "," + mIsLactation;
    }

    /**
     * Overwrites this object rather than building a new one. Integer fields throw
     * NumberFormatException on bad text, and fewer than ten fields throws an index exception;
     * Boolean.parseBoolean gives false for anything but "true", ignoring case. setAge runs before
     * setPregnant and setLactation, so their age guard sees the parsed age.
     */
    public UserInfo parseToUserInfo(String string) {
        String[] fileds = string.split(",");
        setKey(Integer.parseInt(fileds[IDX_KEY]))
                .setName(fileds[IDX_NAME]).setSex(Boolean.parseBoolean(fileds[IDX_SEX]))
                .setAge(Integer.parseInt(fileds[IDX_AGE])).setALevel(Integer.parseInt(fileds[IDX_LEVEL]))
                .setIconRes(Integer.parseInt(fileds[IDX_ICON])).setIsPrime(Boolean.parseBoolean(fileds[IDX_PRIME]))
                .setPregnant(Boolean.parseBoolean(fileds[IDX_PREGNANT])).setPregnantStage(Integer.parseInt(fileds[IDX_STAGE]))
                .setLactation(Boolean.parseBoolean(fileds[IDX_LACTATION]));
        return this;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mKey);
        dest.writeString(mUserName);
        dest.writeByte((byte) (mIsFemale ? 1 : 0));
        dest.writeInt(mAge);
        dest.writeInt(mLevel);
        dest.writeInt(mIconRes);
        dest.writeByte((byte) (mIsPrime ? 1 : 0));
        dest.writeByte((byte) (mIsPregnant ? 1 : 0));
        dest.writeInt(mPregnantStage);
        dest.writeByte((byte) (mIsLactation ? 1 : 0));
    }
}
