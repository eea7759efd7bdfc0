package com.milador.util.db;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Base class for stepping through a <code>ResultSet</code> and converting
 * the contents into XML-format. For example, the SQL query
 * <p/>
 * SELECT col1, col2, col3 FROM table
 * <p/>
 * could be traversed using an instance of this class called inspector.
 * The applicable logic would then be
 * <p/>
 * while(rs.next()) {
 * inspector.printItems(rs);
 * }
 * <p/>
 *
 * The corresponging XML data for the row would be:
 * <p/>
 * <row type="database">
 *     <col1 value='Contents of column col1'/>
 *     <col2 value='Contents of column col2'/>
 *     <col3 value='Contents of column col3'/>
 * </row>
 * <p/>
 *
 * A prefix can be put before each printed line by calling
 * <code>printItems(String s, ResultSet rs)</code>.
 * <p/>
 * The tag begin-element and end-element is up to the user to supply.
 * <p/>
 * By default no translations are made. By calling {@link #setStrategy}
 * the inspector can be configured to make a field value translation on the
 * fly.
 * <p/>
 */
public abstract class DbInspector {

    /**
     * Target for the XML-formatted db data.
     */
    protected final PrintStream out;
    /**
     * Keys are lowercased, so column lookup is case-insensitive.
     */
    private HashMap strategyMapper = new HashMap();

    /**
     * Creates a new DbInpsector and lets it write to the specified channel.
     *
     * @param out the target for the DB data to be converted
     */
    protected DbInspector(OutputStream out) {
        this.out = new PrintStream(out);
    }

    /**
     * A strategy is used to convert data in a specified column to
     * a certain value.
     *
     * @param column column name for which data will be translated
     * @param strategy an encapsulation of the necessary translation logic
     */
    public void setStrategy(String column, Strategy strategy) {
        // The first strategy for a column wins. The rejection notice is printed to the same stream
        // as the XML.
        synchronized (strategyMapper) {
            if (strategyMapper.containsKey(column.toLowerCase())) {
                out.println("Strategy for column <" + column + "> already set. New strategy rejected.");
                return;
            }
            strategyMapper.put(column.toLowerCase(), strategy);
        }
    }

    /**
     * Extracts all the items from a particular row in the <code>ResultSet</code>.
     *
     * @param rs the source from which the table will be generated.
     * @throws java.sql.SQLException - if a database error occurs
     */
    public void printItems(ResultSet rs) throws SQLException {
        ResultSetMetaData rsm = rs.getMetaData();
        // JDBC columns are numbered from 1.
        for (int i = 1; i <= rsm.getColumnCount(); i++) {
            // A SQL NULL arrives as null and is printed as value='null'.
            translate(rsm.getColumnName(i), rs.getString(i));
        }
    }

    /**
     * Extracts all the items from a particular row in the <code>ResultSet</code>.
     * Each printed line is prefixed with <code>indent</code>
     *
     * @param indent the prefix put before each printed field
     * @param rs     the source from which the table will be generated.
     * @throws java.sql.SQLException - if a database error occurs
     */
    public void printItems(String indent, ResultSet rs) throws SQLException {
        ResultSetMetaData rsm = rs.getMetaData();
        for (int i = 1; i <= rsm.getColumnCount(); i++) {
            translate(indent, rsm.getColumnName(i), rs.getString(i));
        }
    }

    /**
     * Performs translation on data and prints to stream the affected field value.
     *
     * @param column RDBS column name
     * @param data RDBS field value
     */
    private void translate(String column, String data) {
        Strategy strategy = (Strategy) strategyMapper.get(column.toLowerCase());
        if (strategy != null) {
            // The strategy may receive null.
            data = strategy.translate(data);
        }
        // The lowercased column name is used as the tag name without escaping.
        out.println("    <" + column.toLowerCase() + " value='" + normalize(data) + "'/>");
    }

    /**
     * Performs translation on data and prints to stream the affected field value.
     *
     * @param column RDBS column name
     * @param data RDBS field value
     */
    private void translate(String indent, String column, String data) {
        Strategy strategy = (Strategy) strategyMapper.get(column.toLowerCase());
        if (strategy != null) {
            data = strategy.translate(data);
        }
        out.println(indent + "    <" + column.toLowerCase() + " value='" + normalize(data) + "'/>");
    }

    /**
     * Normalizes the given text by changing reserved characters to XML entities.
     *
     * @param string the text to normalize.
     * @return a String object.
     */
    private String normalize(String string) {
        if (string != null) {
            StringBuffer stringBuffer = new StringBuffer();
            // Empty input is returned as is.
            if (string.length() <= 0) {
                return string;
            }
            for (int i = 0; i < string.length(); i++) {
                char character = string.charAt(i);
                switch (character) {
                    case '<' :
                        // Special character
                        stringBuffer.append("&lt;");
                        break;
                    case '>' :
                        // Special character
                        stringBuffer.append("&gt;");
                        break;
                    case '&' :
                        // Special character
                        stringBuffer.append("&amp;");
                        break;
                    case '"' :
                        // Special character
                        stringBuffer.append("&quot;");
                        break;
                    // Escaped because the value is written inside single quotes.
                    case '\'' :
                        // Special character
                        stringBuffer.append("&apos;");
                        break;
                    case '\r' :
                    case '\n' :
                        stringBuffer.append("&#");
                        // '\n' becomes "&#10;" and '\r' becomes "&#13;", so XML attribute
                        // normalization does not turn line breaks into spaces.
                        stringBuffer.append(Integer.toString(character));
                        stringBuffer.append(';');
                        break;

                    // Tabs and other control characters pass through unchanged.
                    default :
                        // Other characters, including low ones, are passed through unchanged
                        stringBuffer.append(character);
                        break;
                }
            }
            return stringBuffer.toString();
        }
        return string;
    }

    /**
     * Class for imposing purposeful information filtering and/or transformation. Instances of
     * this class should be registered with the inspector to take effect.
     *
     * @see DbInspector#setStrategy
     */
    public static interface Strategy {

        /**
         * Performence specific data translation.
         *
         * @param dbData the data on which to execute the transformation
         * @return the user specific translation of <code>dbData</code>
         */
        String translate(String dbData);
    }
}
