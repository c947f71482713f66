/*
 * Holds the results of one speed test (transfer figures, latency and jitter, server and network
 * strings, an antenna id, location and roaming) in nullable wrapper fields with plain getters and
 * setters. The class implements Parcelable so records can travel inside Android Parcels.
 * writeToParcel and the private Parcel constructor have to write and read the same seventeen
 * values in the same order, and CREATOR is how Android calls that constructor. Within that order,
 * tests comes before idantenna, which differs from the field order.
 */
package com.veldato.signals.database.greendao;

import android.os.Parcel;
import android.os.Parcelable;

public class Speedtesthistory implements Parcelable {

    private Long id;
    private Long date;
    private Long download;
    private Long upload;
    private Integer latency;
    private Integer jitter;
    private String testserver;
    private String iptest;
    private String hostname;
    private String type;
    private String network;
    private Long idantenna;
    private String tests;
    private Double latitud;
    private Double longitud;
    private Boolean roaming;
    private Float accuracy;

    /**
     * Leaves every field null until the setters or another constructor fill them.
     */
    public Speedtesthistory() {
    }

    /**
     * Sets only the id, and every other field stays null.
     */
    public Speedtesthistory(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow field order, with idantenna before tests, while the parcel methods
     * write and read tests first.
     */
    public Speedtesthistory(Long id, Long date, Long download, Long upload, Integer latency, Integer jitter, String testserver, String iptest, String hostname, String type, String network, Long idantenna, String tests, Double latitud, Double longitud, Boolean roaming, Float accuracy) {
        this.id = id;
        this.date = date;
        this.download = download;
        this.upload = upload;
        this.latency = latency;
        this.jitter = jitter;
        this.testserver = testserver;
        this.iptest = iptest;
        this.hostname = hostname;
        this.type = type;
        this.network = network;
        this.idantenna = idantenna;
        this.tests = tests;
        this.latitud = latitud;
        this.longitud = longitud;
        this.roaming = roaming;
        this.accuracy = accuracy;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getDownload() {
        return download;
    }

    public void setDownload(Long download) {
        this.download = download;
    }

    public Long getUpload() {
        return upload;
    }

    public void setUpload(Long upload) {
        this.upload = upload;
    }

    public Integer getLatency() {
        return latency;
    }

    public void setLatency(Integer latency) {
        this.latency = latency;
    }

    public Integer getJitter() {
        return jitter;
    }

    public void setJitter(Integer jitter) {
        this.jitter = jitter;
    }

    public String getTestserver() {
        return testserver;
    }

    public void setTestserver(String testserver) {
        this.testserver = testserver;
    }

    public String getIptest() {
        return iptest;
    }

    public void setIptest(String iptest) {
        this.iptest = iptest;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public Long getIdantenna() {
        return idantenna;
    }

    public void setIdantenna(Long idantenna) {
        this.idantenna = idantenna;
    }

    public String getTests() {
        return tests;
    }

    public void setTests(String tests) {
        this.tests = tests;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public Boolean getRoaming() {
        return roaming;
    }

    public void setRoaming(Boolean roaming) {
        this.roaming = roaming;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcels carry no field names, so each value's position in this sequence is the only
        // thing that tells the reading constructor which field it belongs to.
        parcel.writeLong(id);
        parcel.writeLong(date);
        parcel.writeLong(download);
        parcel.writeLong(upload);
        parcel.writeInt(latency);
        parcel.writeInt(jitter);
        parcel.writeString(testserver);
        parcel.writeString(iptest);
        parcel.writeString(hostname);
        parcel.writeString(type);
        parcel.writeString(network);
        // tests is written before idantenna here and read in the same order at the matching place
        // in the Parcel constructor; moving one side alone would shift every value after it.
        parcel.writeString(tests);
        parcel.writeLong(idantenna);
        parcel.writeDouble(latitud);
        parcel.writeDouble(longitud);
        // Parcel has no boolean writer used here, so roaming goes out as the int 1 or 0.
        parcel.writeInt(roaming ? 1 : 0);
        parcel.writeFloat(accuracy);
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so the
     * name cannot change.
     */
    public static final Parcelable.Creator<Speedtesthistory> CREATOR = new Parcelable.Creator<Speedtesthistory>() {
        @Override
        public Speedtesthistory createFromParcel(Parcel parcel) {
            return new Speedtesthistory(parcel);
        }

        @Override
        public Speedtesthistory[] newArray(int i) {
            // Returns an array of the given size with all slots null, which Parcel fills when
            // reading arrays of this type.
            return new Speedtesthistory[i];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel wrote them, and each primitive is boxed into
     * its wrapper field, so an object rebuilt here has every numeric field set.
     */
    private Speedtesthistory(Parcel in) {
        this.id = in.readLong();
        this.date = in.readLong();
        this.download = in.readLong();
        this.upload = in.readLong();
        this.latency = in.readInt();
        this.jitter = in.readInt();
        this.testserver = in.readString();
        this.iptest = in.readString();
        this.hostname = in.readString();
        this.type = in.readString();
        this.network = in.readString();
        this.tests = in.readString();
        this.idantenna = in.readLong();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        // Any non-zero int becomes true, matching the 1/0 written for roaming.
        this.roaming = in.readInt() != 0;
        this.accuracy = in.readFloat();
    }
}
