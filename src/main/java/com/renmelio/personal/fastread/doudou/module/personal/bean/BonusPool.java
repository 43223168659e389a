/*
 * Extends the earn module's bonus bean with Parcelable support so the pool can travel in an
 * intent. Only residue_amount and account_info.beans_balance cross the parcel; any other inherited
 * field arrives at its default.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.renmelio.earn.fastread.doudou.module.makemoney.bean.MakeMoneyBonusBean;

/**
 * The earn tab's bonus pool (app/bonuspools/one) as the exchange page takes it: Parcelable, carrying
 * what is left in the pool and the user's bean balance.
 */
public class BonusPool extends MakeMoneyBonusBean implements Parcelable {

    public BonusPool() {
    }

    protected BonusPool(Parcel in) {
        residue_amount = in.readString();
        // A presence byte written in writeToParcel decides whether account_info is rebuilt, so a
        // null account_info stays null; reads must follow the write order exactly.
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
