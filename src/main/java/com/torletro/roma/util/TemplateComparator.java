package com.torletro.roma.util;

import com.torletro.roma.entity.Template;

import java.util.Comparator;

public class TemplateComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {

		return compareCategory((Template) first, (Template) second);
	}

	public int compareCategory(Template first, Template second) {
		// Only when both categories are shorter than two characters are they compared as integers;
		// otherwise the shorter category sorts first.
		if(first.getCategory().length() < 2 && second.getCategory().length() < 2) 
			return Integer.valueOf(first.getCategory()).compareTo(Integer.valueOf(second.getCategory()));
		
		return Integer.compare(first.getCategory().length(), second.getCategory().length());
	}
}
