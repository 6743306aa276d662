/*
 * Wraps the contract list from JSON with its total count and passes it between components as a
 * Parcelable; each Contract in the list is written and rebuilt through Contract's own parcel code.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ContractResponse implements Parcelable {

  /**
   * 계약 list 의 개수
   */
  @SerializedName("totalCount")
  private int totalCount;

  /**
   * 계약 list
   */
  @SerializedName("list")
  private List<Contract> contracts;

  public ContractResponse() {

  }

  public List<Contract> getContracts() {
    return contracts;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setContracts(List<Contract> contracts) {
    this.contracts = contracts;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // totalCount is stored as given and is not derived from the list size.
    dest.writeInt(this.totalCount);
    // writeTypedList calls writeToParcel on every Contract; a null list is recorded so that
    // createTypedArrayList below returns null.
    dest.writeTypedList(this.contracts);
  }

  protected ContractResponse(Parcel in) {
    this.totalCount = in.readInt();
    this.contracts = in.createTypedArrayList(Contract.CREATOR);
  }

  public static final Creator<ContractResponse> CREATOR = new Creator<ContractResponse>() {
    @Override
    public ContractResponse createFromParcel(Parcel source) {
      return new ContractResponse(source);
    }

    @Override
    public ContractResponse[] newArray(int size) {
      return new ContractResponse[size];
    }
  };
}
