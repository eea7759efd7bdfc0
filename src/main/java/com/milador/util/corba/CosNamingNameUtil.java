/*
 * Converts between slash-separated paths and CosNaming name-component arrays.
 */
package com.milador.util.corba;

import java.util.StringTokenizer;

import org.omg.CosNaming.NameComponent;

public class CosNamingNameUtil {

   /**
    * Splits on slashes and skips empty segments; only the last component gets the kind, so "a/b/c"
    * with kind k gives a, b and c with kind k. A name without segments, such as "" or "/", throws
    * ArrayIndexOutOfBoundsException.
    */
   public static final NameComponent[] createCompositeName(String name, String kind) {

      StringTokenizer tok = new StringTokenizer(name, "/");
      int cnt = 0;
      NameComponent[] aName = new NameComponent[tok.countTokens()];
      while (tok.hasMoreElements()) {
         aName[cnt] = new NameComponent();
         aName[cnt].id = tok.nextToken();
         // only the last component gets the given kind
         aName[cnt].kind = "";
         cnt++;
      }

      aName[cnt-1].kind = kind;
      return aName;
   }

   /**
    * Joins the ids with slashes and ignores kinds; root adds a leading slash, as in /a/b.
    */
   public static final String nameComponentArrayToString(NameComponent[] ncomps, boolean root) {
      StringBuffer res = new StringBuffer();

      if (root) {
         res.append('/');
      }

      res.append(ncomps[0].id);
      for (int i=1; i < ncomps.length; i++) {
         res.append('/');
         res.append(ncomps[i].id);
      }
      return res.toString();
   }
}
