package com.milador.util.db;

import org.w3c.tools.crypt.Md5;

/**
 * Quick and dirty utility for taking passwords to obscene unreadability.
 * {@link Cruncher#crunch} can be used without even having to have an instance around.
 */
public class Cruncher {
    /**
     * Given a password (or other piece of data) it will be transformed into an Md5-hash
     * and the first 20 elements of that hash will be returned. If this results in a string
     * beginning with a digit, the digit is replaced with an 'x'.
     * @param data part of password
     * @return crunched data
     */
    public static final String crunch(String data) {
        String res = null;
        try {
            Md5 algorithm = new Md5(data);
            algorithm.getDigest();
            // Always 20 characters. A digest shorter than that throws and is rethrown below.
            res = algorithm.getStringDigest().substring(0, 20);
            // Ensures the result starts with a letter, e.g. "3f…" becomes "xf…".
            if (Character.isDigit(res.charAt(0))) {
                res = "x" + res.substring(1);
            }
        } catch (Exception e) {
            // Only the message of the original exception is kept, not the exception itself.
            throw new RuntimeException("Error crunching data: " + e);
        }
        return res;
    }

    public static final void main(String args[]) {
        if (args.length != 1) {
            System.err.println("usage: java -jar Cruncher password");
            System.exit(1);
        }
        System.out.println(crunch(args[0]));
    }
}
