/*
 * Holds the top-level configuration that Gson fills from JSON: the package, the brand, the config
 * version and update location strings, and the branding values nested in Data. Every JSON key
 * other than "package" matches its field name.
 */
package com.bralevo.installer.app.json;

import com.google.gson.annotations.SerializedName;

public class Config {

    /**
     * Gson reads the JSON key "package" into this field because package is a Java keyword. There
     * is no setter, so only deserialization sets it.
     */
    @SerializedName("package")
    private String packageName;
    private Data data;
    private String brand;
    private String configVersion;
    private String updateURL;
    private String updateConfigFile;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getUpdateConfigFile() {
        return updateConfigFile;
    }

    public void setUpdateConfigFile(String updateConfigFile) {
        this.updateConfigFile = updateConfigFile;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * String fields are printed in quotes, while data is printed through Data.toString.
     */
    @Override
    public String toString() {
        return "Config{" +
                "packageName='" + packageName + '\'' +
                ", data=" + data +
                ", brand='" + brand + '\'' +
                ", configVersion='" + configVersion + '\'' +
                ", updateURL='" + updateURL + '\'' +
                ", updateConfigFile='" + updateConfigFile + '\'' +
                '}';
    }
}
