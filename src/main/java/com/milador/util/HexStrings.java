/*
 * Formats integers and byte arrays as lowercase hex, zero-padded on the left to the full width of
 * the type, and can lay byte arrays out in columns and rows.
 */
package com.milador.util;

public abstract class HexStrings {
    /**
     * Only pads; a string already at or beyond toLength is returned unchanged.
     */
    private static String prependZeros(String s, int toLength) {
        StringBuffer res = new StringBuffer();
        for (int i = s.length(); i < toLength; i++)
            res.append("0");
        res.append(s);
        return res.toString();
    }
    public static String longToHex(long n) {
        return prependZeros(Long.toHexString(n), 16);
    }
    public static String intToHex(int n) {
        return prependZeros(Integer.toHexString(n), 8);
    }
    public static String shortToHex(short n) {
        // Masking keeps only the value's own bits, so -1 gives "ffff" rather than the
        // sign-extended "ffffffff".
        return prependZeros(Integer.toHexString(((int) n) & 0x0000ffff), 4);
    }
    public static String byteToHex(byte n) {
        return prependZeros(Integer.toHexString(((int) n) & 0x000000ff), 2);
    }
    public static String byteArrayToHex(byte[] byteArray) {
        StringBuffer res = new StringBuffer(byteArray.length * 2);
        for (int i = 0; i < byteArray.length; i++)
            res.append(byteToHex(byteArray[i]));
        return res.toString();
    }
    public static String byteArrayToFormattedHex(byte[] byteArray,
                                                 String byteSeparator,
                                                 String columnSeparator,
                                                 int bytesPerColumn,
                                                 int columnsPerRow) {
        StringBuffer res = new StringBuffer(5000);
        for (int i = 0; i < byteArray.length; i++) {
            // A byte separator follows every byte, the last included; with 2 bytes per column and
            // 2 columns per row, index 4 gets the column separator and then the newline, so that
            // separator ends the previous row.
            if ( ((i % bytesPerColumn) == 0) && (i != 0) )
                res.append(columnSeparator);
            if ( ((i % (columnsPerRow * bytesPerColumn)) == 0) && (i != 0) )
                res.append("\n");
            res.append(byteToHex(byteArray[i])).append(byteSeparator);
        } // for (int i = 0; i < byteArray.length; i++)
        return res.toString();
    }
}
