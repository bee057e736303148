package com.ralretia.util;

/*
 * The list that the Utilities.sort(DOWArray ...) forms take: a DOWList.
 */
public class DOWArray extends DOWList
{
}
