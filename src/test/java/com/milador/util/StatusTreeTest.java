/*
 * Builds a two-level status tree and formats it three ways: as plain text, as text with
 * descriptions and types, and as XML. Each form is compared whole, so indentation and line endings
 * are checked exactly. A second XML case checks escaping, and the last check shows that a plain
 * value cannot take children.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Status trees and their text and XML forms.
 */
class StatusTreeTest
{
	@Test
	void treeFormatsAsTextAndXml()
	{
		StatusQueryable.StatusNode root = new StatusQueryable.StatusNode("server", "the server");
		// addValue returns the node, so calls chain. The four-argument form takes the name,
		// description, value and type.
		root.addValue("port", "8500").addItem(new StatusQueryable.StatusNode("pool", "db").addValue("size", "size now", "4", "int"));

		// Each level indents three more spaces, and CRLF line breaks are used throughout.
		assertEquals("[server]\r\n   port = 8500\r\n   [pool]\r\n      size = 4\r\n\r\n\r\n",
			new StatusNodeTextFormatter().format(root));
		// Descriptions follow node names in quotes, and the type is shown in parentheses before
		// the value. A value added without a type shows "()".
		assertEquals("[server] 'the server'\r\n   port = ()8500 \r\n   [pool] 'db'\r\n      size = (int)4 size now\r\n\r\n\r\n",
			new StatusNodeTextFormatter(true, true).format(root));
		// An item is indented one level deeper than its node: 6 spaces under the root, 9 under
		// pool.
		assertEquals("<statusnode name=\"server\" description=\"the server\">\r\n"
			+ "      <statusitem name=\"port\" type=\"\" value=\"8500\" description=\"\" />\r\n"
			+ "   <statusnode name=\"pool\" description=\"db\">\r\n"
			+ "         <statusitem name=\"size\" type=\"int\" value=\"4\" description=\"size now\" />\r\n"
			+ "   </statusnode>\r\n</statusnode>\r\n", new StatusNodeXMLFormatter().format(root));
		// The characters &, <, > and " are escaped in names, descriptions and values.
		assertEquals("<statusnode name=\"a&amp;b\" description=\"&lt;x&gt;\">\r\n"
			+ "      <statusitem name=\"q\" type=\"\" value=\"say &quot;hi&quot;\" description=\"\" />\r\n</statusnode>\r\n",
			new StatusNodeXMLFormatter().format(new StatusQueryable.StatusNode("a&b", "<x>").addValue("q", "say \"hi\"")));
		// A StatusValue is a leaf, so adding a value to it throws.
		assertThrows(StatusQueryable.CompositeOperationOnlyException.class,
			() -> new StatusQueryable.StatusValue("a", "1").addValue("b", "2"));
	}
}
