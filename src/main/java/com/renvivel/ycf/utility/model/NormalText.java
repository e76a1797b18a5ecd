/*
 * Model of one text kept in several languages, one ModelX.ValueElement per language field, with
 * each field bound to an XML element by @XmlElement. The field names are three-letter codes and
 * are used as they stand.
 */
package com.renvivel.ycf.utility.model;

import com.renvivel.model.ModelX;

@SuppressWarnings({"unused", "squid:S00100"})
public class NormalText extends ModelX {
    // The field order here carries no meaning; each field is found by its own element name.
    @XmlElement
    public ModelX.ValueElement cht;
    @XmlElement
    public ModelX.ValueElement def;
    @XmlElement
    public ModelX.ValueElement kor;
    @XmlElement
    public ModelX.ValueElement jpn;
    @XmlElement
    public ModelX.ValueElement idn;
    @XmlElement
    public ModelX.ValueElement ita;
    @XmlElement
    public ModelX.ValueElement tur;
    @XmlElement
    public ModelX.ValueElement chs;
    @XmlElement
    public ModelX.ValueElement deu;
    @XmlElement
    public ModelX.ValueElement enu;
    @XmlElement
    public ModelX.ValueElement prt;
    @XmlElement
    public ModelX.ValueElement tha;
    @XmlElement
    public ModelX.ValueElement rus;
    @XmlElement
    public ModelX.ValueElement nld;
    @XmlElement
    public ModelX.ValueElement esp;
    @XmlElement
    public ModelX.ValueElement mys;
    @XmlElement
    public ModelX.ValueElement fra;

}
