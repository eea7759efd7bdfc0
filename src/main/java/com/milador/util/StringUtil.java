package com.milador.util;

/**
 * Collection of Static Methods for String 
 * 
 * 
 */
public final class StringUtil {
	
	/**
	 * Replace the first occurance of oldValue with newValue
	 * if oldValue is null. Source string is returned.
	 * 
	 * @param oldValue
	 * @param newValue
	 * @param source
	 */
	public static String replaceFirst( String oldValue, String newValue, String source ) {
		return replaceFirst( oldValue, newValue, source, 0 );
	}
	
	
	/**
	 * Replace the first occurance of oldValue with newValue from afterIndex
	 * if oldValue is null. Source string is returned.
	 * 
	 * @param oldValue
	 * @param newValue
	 * @param source
	 */
	public static String replaceFirst( String oldValue, String newValue, String source, int afterIndex ) {
		
		// A null oldValue returns source unchanged, even when source is null, because this check
		// comes first.
		if ( oldValue == null ) return source;
		if ( source   == null ) return null;
		
        StringBuffer sb = new StringBuffer();
        		
        int index    = 0;
        int oldIndex = 0;
        
        // Only the first match at or after afterIndex is replaced. For example, replaceFirst("a",
        // "X", "banana", 2) gives "banXna", since the match at 1 is skipped.
        if (( oldIndex = source.indexOf( oldValue, afterIndex )) > -1) {
        	String before = source.substring( index, oldIndex );  //Substring before match
            sb.append(before);
            // A null newValue deletes the match instead of replacing it.
            if ( newValue != null ) sb.append( newValue );          //newValue... (to insert)
            index = oldIndex + oldValue.length();  //Position new search from match
        }
        sb.append(source.substring(index));    //Append the part of string after match
      	return sb.toString();
	}
	
	
	/**
	 * Replace all occurences of oldValue with newValue in source string
	 * 
	 * @param oldValue
	 * @param newValue
	 * @param source
	 */
	public static String replace( String oldValue, String newValue, String source ) {
		return replace( oldValue, newValue, source, 0 );
	}
	

	/**
	 * Replace all occurences of oldValue with newValue in source string
	 * from afterIndex 
	 * 
	 * @param oldValue
	 * @param newValue
	 * @param source
	 */
	public static String replace( String oldValue, String newValue, String source, int afterIndex ) {

		if ( oldValue == null ) return source;
		if ( source   == null ) return null;
		
		int index = source.indexOf( oldValue, afterIndex );
        while ( index > -1 ) {
           // Each pass starts replaceFirst at the match just found, so text before index is not
           // searched again.
           source = replaceFirst(oldValue, newValue, source, index );
           if ( newValue == null ) {
        	   // The text after a removed match now starts at index, so the search goes on there.
        	   index = source.indexOf(oldValue, index);
           } else {
        	   // The search resumes after the inserted text, so a newValue containing oldValue is
        	   // not replaced again. For example, replace("a", "aa", "aa") gives "aaaa".
        	   index = source.indexOf(oldValue, index + newValue.length());
           }
        } 
	    return source;
	} 

	/**
	 * Replace the last occurance of oldValue with newValue in source string
	 * 
	 * @param oldValue
	 * @param newValue
	 * @param source
	 */
	public static String replaceLast( String oldValue, String newValue, String source ) {
		// Starting at the last match makes replaceFirst replace that one. When oldValue is absent,
		// -1 is passed and source comes back unchanged.
		return replaceFirst( oldValue, newValue, source, source.lastIndexOf(oldValue) );
	}


	/**
	 * Returns string with first letter in uppercase and
	 * rest lowercase.
	 * @param value
	 * @return
	 */
	public static String capitalize(String value) {
		
		if ( value == null ) return null;
		// An empty string is returned as is, since substring(0,1) would throw on it.
		if ( value.length() == 0 ) return value;

		return new StringBuffer()
			.append(value.substring(0,1).toUpperCase())
			.append(value.substring(1).toLowerCase())
			.toString();
	} 
	
	/**
	 * Returns string with first letter of every word
	 * in uppercase and rest in lowercase
	 * @param value
	 * @return
	 */
	public static String capitalizeWords(String value) {

		if ( value == null ) return null;
		
		value = value.toLowerCase(); //All to lowercase

		char[] chars = value.toCharArray();
		// Starting true uppercases the first character; a space or underscore marks the next
		// character as a word start. For example, "HELLO_big world" gives "Hello_Big World".
		boolean prevWasBlank = true; //Uppercase on first letter
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < chars.length; i++) {
			if (prevWasBlank) {
				result.append( Character.toUpperCase(chars[i]) );
			} else {
				result.append( chars[i] );
			}
			prevWasBlank = (chars[i] == ' '||chars[i] == '_') ? true : false;
		}

		return result.toString();
	} 

}
