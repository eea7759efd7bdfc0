/*
 * Places each component at a fixed position taken from its FixConstraints, sizing it from the
 * constraint's width and height or, where either is -1, from the component's own preferred or
 * minimum size. Components are registered only through the constraint-taking addLayoutComponent.
 * The preferred and minimum size methods return the bounding box, measured from the container
 * origin, of all registered components. Layout never looks at the container's actual size.
 */
package com.milador.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Hashtable;
import java.util.Iterator;

public class FixLayout implements LayoutManager2
{
    /**
     * Maps each registered Component to its FixConstraints; all three sizing methods iterate this
     * map, so a component added without a constraint is never placed.
     */
    protected Hashtable constraints = new Hashtable();

    public void addLayoutComponent(String name, Component comp)
    {
        // The string-keyed add is rejected outright, so every component must be added with a
        // FixConstraints object.
        throw new IllegalArgumentException();
    }

    public void removeLayoutComponent(Component comp)
    {
        constraints.remove(comp);
    }

    /**
     * Extent is the largest x+width and y+height over all components. Example: x=10 with width -1
     * and a preferred width of 50 gives 60. The parent argument is not consulted.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        int maxWidth = 0;
        int maxHeight = 0;

        Iterator iter = constraints.keySet().iterator();
        while (iter.hasNext())
        {
            Component component = (Component) iter.next();
            FixConstraints fixConstraint = (FixConstraints) constraints.get(component);

            Dimension size = component.getPreferredSize();

            // -1 means: use the component's own size
            int width = fixConstraint.getWidth();
            if (width == -1)
                width = size.width;

            int height = fixConstraint.getHeight();
            if (height == -1)
                height = size.height;

            if (fixConstraint.x + width > maxWidth)
                maxWidth = fixConstraint.x + width;

            if (fixConstraint.y + height > maxHeight)
                maxHeight = fixConstraint.y + height;
        }

        return new Dimension(maxWidth, maxHeight);
    }

    /**
     * Same bounding-box computation as the preferred size, but a -1 dimension falls back to the
     * component's minimum size.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        int maxWidth = 0;
        int maxHeight = 0;

        Iterator iter = constraints.keySet().iterator();
        while (iter.hasNext())
        {
            Component component = (Component) iter.next();
            FixConstraints fixConstraint = (FixConstraints) constraints.get(component);

            Dimension size = component.getMinimumSize();

            int width = fixConstraint.getWidth();
            if (width == -1)
                width = size.width;

            int height = fixConstraint.getHeight();
            if (height == -1)
                height = size.height;

            if (fixConstraint.x + width > maxWidth)
                maxWidth = fixConstraint.x + width;

            if (fixConstraint.y + height > maxHeight)
                maxHeight = fixConstraint.y + height;
        }

        return new Dimension(maxWidth, maxHeight);
    }

    /**
     * Bounds come straight from the constraints, so resizing the container moves or stretches
     * nothing.
     */
    public void layoutContainer(Container parent)
    {
        Iterator iter = constraints.keySet().iterator();
        while (iter.hasNext())
        {
            Component component = (Component) iter.next();
            FixConstraints fixConstraint = (FixConstraints) constraints.get(component);

            Dimension size = component.getPreferredSize();

            int width = fixConstraint.getWidth();
            if (width == -1)
                width = size.width;

            int height = fixConstraint.getHeight();
            if (height == -1)
                height = size.height;

            component.setBounds(fixConstraint.x, fixConstraint.y, width, height);
        }
    }

    /**
     * A null constraint also fails the instanceof test. Adding the same component again replaces
     * its earlier constraint.
     */
    public void addLayoutComponent(Component component, Object constraint)
    {
        if (!(constraint instanceof FixConstraints))
            throw new IllegalArgumentException();

        constraints.put(component, constraint);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0f;
    }

    /**
     * Sizes are recomputed on every call and nothing is cached, so there is nothing to clear.
     */
    public void invalidateLayout(Container target)
    {
    }
}
