package com.torletro.roma.util;

import com.torletro.roma.entity.Template;

import java.util.Comparator;

public class TemplateComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {

		return compareCategory((Template) arg0, (Template) arg1);
	}

	public int compareCategory(Template arg0, Template arg1) {
		// Only when both categories are shorter than two characters are they compared as integers;
		// otherwise the shorter category sorts first.
		if(arg0.getCategory().length() < 2 && arg1.getCategory().length() < 2) 
			return Integer.valueOf(arg0.getCategory()).compareTo(Integer.valueOf(arg1.getCategory()));
		
		return Integer.compare(arg0.getCategory().length(), arg1.getCategory().length());
	}
}
