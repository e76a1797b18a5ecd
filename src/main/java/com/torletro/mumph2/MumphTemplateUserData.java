/*
 * Carries the back and text colors that MumphTemplate shares with every layer before rendering.
 */
package com.torletro.mumph2;

public class MumphTemplateUserData {
	public int m_backColor;
	public int m_textColor;
	
	public MumphTemplateUserData()
	{
	}
}
