/*
 * Carries the withdrawn amount from the apply response to the result page through an intent,
 * parcelling its single field.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of app/extract/apply: the amount withdrawn, in fen. Parcelable for the result page.
 */
public class WithdrawResult implements Parcelable {
    public String rmb;

    public WithdrawResult() {
    }

    /**
     * Reads rmb in the same position writeToParcel wrote it; a null rmb survives the trip as null.
     */
    protected WithdrawResult(Parcel in) {
        rmb = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rmb);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WithdrawResult> CREATOR = new Creator<WithdrawResult>() {
        @Override
        public WithdrawResult createFromParcel(Parcel in) {
            return new WithdrawResult(in);
        }

        @Override
        public WithdrawResult[] newArray(int size) {
            return new WithdrawResult[size];
        }
    };
}
