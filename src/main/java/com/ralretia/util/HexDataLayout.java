package com.ralretia.util;

public class HexDataLayout {
	public static final int DATA_COLUMN_SIZE = 8;
	
	/**
	 * formatData returns a user string containing the hex dump (In an almost
	 * X02 style of the data). Note that the data is printed on several lines and
	 * that all xL,tc,xU group of 8 bytes is printed below and after (comment)
	 * x0,x1,x2,x3,x4,x5,x6,x7 group of 8 bytes. For example,
	 * <p>
	 * x0,x1,x2,x3,x4,x5,x6,x7 // comment
	 */
	static public String formatData(byte data) {
		byte array[] = new byte[1];
		array[0] = data;
		return formatData(array);
	}

	/**
	 * formatData returns a user string containing the hex dump (In an almost
	 * X02 style of the data). Note that the data is printed on several lines and
	 * that all xL,tc,xU group of 8 bytes is printed below and after (comment)
	 * x0,x1,x2,x3,x4,x5,x6,x7 group of 8 bytes. For example,
	 * <p>
	 * x0,x1,x2,x3,x4,x5,x6,x7 // comment
	 */
	static public String formatData(byte data[]) {
		return formatData(data, 0, data.length);
	}

	/**
	 * formatData returns a user string containing the hex dump (In an almost
	 * X02 style of the data). Note that the data is printed on several lines and
	 * that all xL,tc,xU group of 8 bytes is printed below and after (comment)
	 * x0,x1,x2,x3,x4,x5,x6,x7 group of 8 bytes. For example,
	 * <p>
	 * x0,x1,x2,x3,x4,x5,x6,x7 // comment
	 * 
	 *  You can pass an additional first line that is printed as a title.
	 */
	static public String formatData(String firstLine, byte data[]) {
		return formatData(firstLine, data, 0, data.length);
	}

	/**
	 * formatData returns a user string containing the hex dump (In an almost
	 * X02 style of the data). Note that the data is printed on several lines and
	 * that all xL,tc,xU group of 8 bytes is printed below and after (comment)
	 * x0,x1,x2,x3,x4,x5,x6,x7 group of 8 bytes. For example,
	 * <p>
	 * x0,x1,x2,x3,x4,x5,x6,x7 // comment
	 * 
	 * You can limit the data to dump with the <tt>offset</tt> and <tt>length</tt>
	 * parameters. 
	 */
	static public String formatData(byte data[], int offset, int length) {
		return Utilities.getFormatedBytes(data, offset, length, DATA_COLUMN_SIZE);
	}

	/**
	 * formatData returns a user string containing the hex dump (In an almost
	 * X02 style of the data). Note that the data is printed on several lines and
	 * that all xL,tc,xU group of 8 bytes is printed below and after (comment)
	 * x0,x1,x2,x3,x4,x5,x6,x7 group of 8 bytes. For example,
	 * <p>
	 * x0,x1,x2,x3,x4,x5,x6,x7 // comment
	 * 
	 * You can limit the data to dump with the <tt>offset</tt> and <tt>length</tt>
	 * parameters.
	 * 
	 * You can pass an additional first line that is printed as a title.
	 */
	static public String formatData(String firstLine, byte data[], int offset, int length) {
		return Utilities.getFormatedBytes(firstLine, data, offset, length, DATA_COLUMN_SIZE);
	}
	

	
}
