package com.renvivel.ycf.utility.model;

import com.renvivel.model.ModelX;

/**
 * Fields start as null.
 */
@SuppressWarnings({"unused", "squid:S00100"})
public class NormalText extends ModelX {
    @ElementField
    public ModelX.ValueElement cht;
    @ElementField
    public ModelX.ValueElement def;
    @ElementField
    public ModelX.ValueElement kor;
    @ElementField
    public ModelX.ValueElement jpn;
    @ElementField
    public ModelX.ValueElement idn;
    @ElementField
    public ModelX.ValueElement ita;
    @ElementField
    public ModelX.ValueElement tur;
    @ElementField
    public ModelX.ValueElement chs;
    @ElementField
    public ModelX.ValueElement deu;
    @ElementField
    public ModelX.ValueElement enu;
    @ElementField
    public ModelX.ValueElement prt;
    @ElementField
    public ModelX.ValueElement tha;
    @ElementField
    public ModelX.ValueElement rus;
    @ElementField
    public ModelX.ValueElement nld;
    @ElementField
    public ModelX.ValueElement esp;
    @ElementField
    public ModelX.ValueElement mys;
    @ElementField
    public ModelX.ValueElement fra;

}
