/*
 * One entry of the sound file list, mapped by Gson from JSON keys a to d; size is a decimal
 * string, and fileName with hash decide whether a file is downloaded again.
 */
package info.zenberex.fwe.kamiaiEn;

import com.google.gson.annotations.SerializedName;

public class SoundFileInfo {
    @SerializedName("b")
    public String fileName;
    @SerializedName("d")
    public String hash;
    @SerializedName("c")
    public String size;
    @SerializedName("a")
    public String url;
}
