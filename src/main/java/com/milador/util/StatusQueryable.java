/*
 * Describes a status tree that objects fill in through addStatus. StatusItem is the shared base;
 * StatusNode holds an ordered list of child items, and StatusValue is a leaf with a value and a
 * type. The add methods work only on nodes: on a leaf they throw CompositeOperationOnlyException.
 * Formatting uses double dispatch: a formatter asks each item to accept it, and the item calls the
 * format overload for its own class.
 */
package com.milador.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * An interface common for all objects from which status information can be
 * retrieved.
 */
public interface StatusQueryable {
    /**
     * Implementers add their own items or child nodes to the node they are given.
     */
    public void addStatus(StatusNode node);

    public static class CompositeOperationOnlyException extends RuntimeException {
        public CompositeOperationOnlyException(String msg) {
            super(msg);
        }

        public CompositeOperationOnlyException() {
            super();
        }
    }

    public static abstract class StatusItem {
        public final String name;
        public final String description;

        protected StatusItem(String name, String description) {
            this.name = name;
            this.description = description;
        }

        /**
         * Defaults for leaves; StatusNode overrides all three add methods, so only a leaf reaches
         * these throws.
         */
        public StatusNode addItem(StatusItem item) {
            throw new CompositeOperationOnlyException(
                "addItem() not valid on objects of class '" + getClass() + "'");
        }

        public StatusNode addValue(String name, String description,
                                   String value, String type) {
            throw new CompositeOperationOnlyException(
                "addValue() not valid on objects of class '" + getClass() + "'");
        }

        public StatusNode addValue(String name, String value) {
            throw new CompositeOperationOnlyException(
                "addValue() not valid on objects of class '" + getClass() + "'");
        }

        /**
         * Leaves report no children through an empty iterator.
         */
        public Iterator getItems() {
            return Arrays.asList(new StatusNode[0]).iterator();
        }

        /**
         * Package-private, so only formatters in this package can drive the visit.
         */
        abstract void acceptPrintVisitor(StatusNodeFormatter formatter,
                                         StringBuffer out, int indent);
    }

    public static final class StatusNode extends StatusItem {
        private final Vector items = new Vector();

        public StatusNode(String name, String description) {
            super(name, description);
        }

        public StatusNode addItem(StatusItem item) {
            items.add(item);
            // Returning this allows chaining, e.g. node.addValue("a", "1").addValue("b", "2") adds
            // two values in that order.
            return this;
        }

        public StatusNode addValue(String name, String description,
                                   String value, String type) {
            addItem(new StatusValue(name, description, value, type));
            return this;
        }

        public StatusNode addValue(String name, String value) {
            // The short form stores empty strings for description and type rather than null.
            addItem(new StatusValue(name, "", value, ""));
            return this;
        }

        public Iterator getItems() {
            // The iterator cannot remove items; calling remove throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(items).iterator();
        }

        void acceptPrintVisitor(StatusNodeFormatter formatter,
                                StringBuffer out, int indent) {
            // Passing this, statically a StatusNode, picks the node overload of format;
            // StatusValue does the same for values.
            formatter.format(this, out, indent);
        }
    }

    public static final class StatusValue extends StatusItem {
        public final String value;
        public final String type;

        public StatusValue(String name, String description, String value,
                           String type) {
            super(name, description);
            this.type = type;
            this.value = value;
        }

        public StatusValue(String name, String value) {
            // As in StatusNode.addValue(name, value), the missing description and type become
            // empty strings.
            super(name, "");
            type = "";
            this.value = value;
        }

        void acceptPrintVisitor(StatusNodeFormatter formatter,
                                StringBuffer out, int indent) {
            formatter.format(this, out, indent);
        }
    }
}
