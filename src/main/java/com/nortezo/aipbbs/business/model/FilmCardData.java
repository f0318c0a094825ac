/*
 * JSON model for one card entry. Every field is a string named after its JSON key, and there are
 * no setters, so only the parser fills it. Implementing Serializable lets an instance travel in an
 * Intent extra or a Bundle.
 */
package com.nortezo.aipbbs.business.model;

import java.io.Serializable;

/**
 * 电影卡 (seller_filmcard/index: datas.lists[])
 */
public class FilmCardData implements Serializable {

    /**
     * Flags, amounts and times all arrive as the server's text; callers must parse them before
     * doing arithmetic or comparisons.
     */
    private String id;
    private String filmsn;
    private String filmdenomination;
    private String statcancel;
    private String statsave;
    private String canceltime;
    private String savetime;
    private String member_id;
    private String member_name;
    private String creattime;
    private String filmyxq_starttime;
    private String filmyxq_endtime;

    public String getId() {
        return id;
    }

    public String getFilmsn() {
        return filmsn;
    }

    public String getFilmdenomination() {
        return filmdenomination;
    }

    public String getStatcancel() {
        return statcancel;
    }

    public String getStatsave() {
        return statsave;
    }

    public String getCanceltime() {
        return canceltime;
    }

    public String getSavetime() {
        return savetime;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getCreattime() {
        return creattime;
    }

    public String getFilmyxq_starttime() {
        return filmyxq_starttime;
    }

    public String getFilmyxq_endtime() {
        return filmyxq_endtime;
    }
}
