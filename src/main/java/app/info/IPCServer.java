/*
 * Gson-mapped holder for a device id and a matching device id, read and written under the JSON
 * names devId and matchDevId.
 */
package app.info;

import com.google.gson.annotations.SerializedName;

public class IPCServer {

    @SerializedName("devId")
    public String devId;

    @SerializedName("matchDevId")
    public String matchDevId;

}
