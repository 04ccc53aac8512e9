package com.apps.managers;

import c.b.f.w.a;
import c.b.f.w.c_2;

public class Cd {

    @a
    @c_2(value= "cd")
    private String cd;

    @a
    @c_2(value= "dir")
    private String dir;

    @a
    @c_2(value= "hm")
    private String hm;

    @a
    @c_2(value= "hr")
    private String hr;

    @a
    @c_2(value= "p")
    private String p;

    @a
    @c_2(value= "qpf")
    private String qpf;

    @a
    @c_2(value= "sm")
    private String sm;

    @a
    @c_2(value= "sp")
    private String sp;

    @a
    @c_2(value= "tp")
    private String tp;


    /**
     * Getters return the stored value as is; a key absent from the input leaves its field null.
     */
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
