/*
 * Carries payment request fields and makes them Parcelable, so they can be rebuilt on the other
 * side of a Bundle. writeToParcel and the Parcel constructor must handle the fields in the same
 * sequence, because a Parcel stores values without names. That sequence is eight strings, then the
 * roleLevel int, then extraParam. CREATOR is the static entry point Android uses to rebuild an
 * instance from a parcel.
 */
package com.brinefen.sdk.imp.middle.data;

import android.os.Parcel;
import android.os.Parcelable;

//游戏支付信息，随 Bundle 传给支付界面
public class PayInfo implements Parcelable {

    /**
     * String fields default to empty. A null stored through a setter survives the parcel round
     * trip as null, since writeString and readString both accept null.
     */
    private String cpOrderId = "";
    private String amount = "";
    private String productId = "";
    private String productName = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private int roleLevel;
    private String extraParam = "";

    public PayInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later value shifts into the wrong field.
     */
    protected PayInfo(Parcel in) {
        cpOrderId = in.readString();
        amount = in.readString();
        productId = in.readString();
        productName = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        // The only int. Reading it with readString instead would misalign extraParam.
        roleLevel = in.readInt();
        extraParam = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpOrderId);
        dest.writeString(amount);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeString(extraParam);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            // Array factory that Parcelable requires for typed arrays; its elements start as null.
            return new PayInfo[size];
        }
    };

    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getExtraParam() { return extraParam; }
    public void setExtraParam(String extraParam) { this.extraParam = extraParam; }
}
