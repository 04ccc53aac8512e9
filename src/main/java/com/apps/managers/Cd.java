/*
 * Holds one entry of nine string values that Gson reads from, or writes to, a JSON object whose
 * keys match the field names exactly. Datum keeps a list of these entries under its "cds" key.
 */
package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cd {

    /**
     * Each field is typed String, so a numeric-looking JSON value arrives as text and any
     * conversion is left to callers. A key absent from the JSON leaves its field null.
     */
    @Expose
    @SerializedName(value= "cd")
    private String cd;

    @Expose
    @SerializedName(value= "dir")
    private String dir;

    @Expose
    @SerializedName(value= "hm")
    private String hm;

    @Expose
    @SerializedName(value= "hr")
    private String hr;

    @Expose
    @SerializedName(value= "p")
    private String p;

    @Expose
    @SerializedName(value= "qpf")
    private String qpf;

    @Expose
    @SerializedName(value= "sm")
    private String sm;

    @Expose
    @SerializedName(value= "sp")
    private String sp;

    @Expose
    @SerializedName(value= "tp")
    private String tp;


    public String getCd() {
        return cd;
    }

    public String getDir() {
        return dir;
    }

    public String getHm() {
        return hm;
    }

    public String getHr() {
        return hr;
    }

    public String getP() {
        return p;
    }

    public String getQpf() {
        return qpf;
    }

    public String getSm() {
        return sm;
    }

    public String getSp() {
        return sp;
    }

    public String getTp() {
        return tp;
    }

    /**
     * The setters store the given reference as is. They accept null and do no checks, trimming or
     * format validation.
     */
    public void setCd(String cd) {
        this.cd = cd;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setHm(String hm) {
        this.hm = hm;
    }

    public void setHr(String hr) {
        this.hr = hr;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setQpf(String qpf) {
        this.qpf = qpf;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

}
