package com.renmelio.personal.fastread.doudou.module.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bonus pool of app/bonuspools/one: what is left in the pool and the user's bean balance. Parcelable,
 * so the make-money header can hand it to the exchange page.
 */
public class BonusPool implements Parcelable {
    public String residue_amount;
    public AccountInfo account_info;

    public static class AccountInfo {
        public String beans_balance;
    }

    public BonusPool() {
    }

    protected BonusPool(Parcel in) {
        residue_amount = in.readString();
        if (in.readByte() != 0) {
            account_info = new AccountInfo();
            account_info.beans_balance = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(residue_amount);
        dest.writeByte((byte) (account_info != null ? 1 : 0));
        if (account_info != null) {
            dest.writeString(account_info.beans_balance);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BonusPool> CREATOR = new Creator<BonusPool>() {
        @Override
        public BonusPool createFromParcel(Parcel in) {
            return new BonusPool(in);
        }

        @Override
        public BonusPool[] newArray(int size) {
            return new BonusPool[size];
        }
    };
}
